/*
 * Serializable holder for a user's wishlists in a map keyed by string, plus one separate wishlist,
 * a count kept as text, and a status code with its reason phrase. Only the boolean constructor
 * sets emptyObject; the no-argument constructor leaves it false. There is no setter, so the flag
 * cannot change after construction.
 */
package com.fenvotix.model.account;

import java.io.Serializable;
import java.util.Map;

public class AccountWishlist implements Serializable {
	
	private static final long serialVersionUID = -9005778240352154394L;
	
	private Map<String, Wishlist> lists;
	private String user_id;
    private String count;
    private Wishlist wishlist;
    
    private boolean emptyObject;
    
    private int statusCode;
    private String reasonPhrase;
    
	public Map<String, Wishlist> getLists() {
		return lists;
	}
	public void setLists(Map<String, Wishlist> lists) {
		this.lists = lists;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public AccountWishlist(boolean b) {
		super();
		this.emptyObject = b;
	}
	public AccountWishlist(){}
	
	public boolean isEmptyObject() {
		return emptyObject;
	}
	
	/**
	 * Alias of getLists and setLists: both pairs read and write the same lists field, so a value
	 * set through one is seen through the other.
	 */
	public Map<String, Wishlist> getWishlists()
	{
		return lists;
	}
	
	public void setWishlists(Map<String, Wishlist> wishlists)
	{
		this.lists = wishlists;
	}
	
	public Wishlist getWishlist()
	{
		return wishlist;
	}
	
	public void setWishlist(Wishlist wishlist)
	{
		this.wishlist = wishlist;
	}
	
	 public int getStatusCode() {
	        return statusCode;
	    }

	 public void setStatusCode(int statusCode) {
	        this.statusCode = statusCode;
	    }

	 public String getReasonPhrase() {
	        return reasonPhrase;
	    }

	 public void setReasonPhrase(String reasonPhrase) {
	        this.reasonPhrase = reasonPhrase;
	    }
	 @Override
	public String toString() {
		return "AccountWishlist [lists=" + lists + ", user_id=" + user_id
				+ ", count=" + count + ", wishlist=" + wishlist
				+ ", emptyObject=" + emptyObject + ", statusCode=" + statusCode
				+ ", reasonPhrase=" + reasonPhrase + "]";
	}
	
}
