/*
 * Extends BrandProduct with a wishlist item id, plus the same in-memory status code, reason phrase
 * and emptyObject marker that Wishlist carries; only wishlist_item_id is marked @Expose here.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;
import com.fenvotix.model.BrandProduct;

import java.io.Serializable;

public class WishlistItem extends BrandProduct implements Serializable {

	private static final long serialVersionUID = -7507126252158066854L;
	
	@Expose
	private String wishlist_item_id;
	
	private int statusCode;
	
	private String reasonPhrase;
	
	/**
	 * Set only by the boolean constructor, and this class has no getter for it.
	 */
	private boolean emptyObject = false;
	
	/** -------------------------- Constructor -------------------------- **/
	public WishlistItem() {
		
	}
	
	public WishlistItem(boolean val) {
		emptyObject = val;
	}

	/**
	 * -------------------------- Getters & Setters --------------------------
	 **/
	
	public String getWishlist_item_id() {
		return wishlist_item_id;
	}

	public void setWishlist_item_id(String wishlist_item_id) {
		this.wishlist_item_id = wishlist_item_id;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getReasonPhrase() {
		return reasonPhrase;
	}

	@Override
	public String toString() {
		// Returns whatever BrandProduct's toString produces; none of the fields added in this
		// class are appended.
		return super.toString();
	}
	
	
	
	
}
