/*
 * Represents a user's named wishlist with its items, dates, privacy, owner and default markers,
 * stored in the Wishlist table through ActiveAndroid and filled by Gson for the exposed fields. It
 * also carries a status code, a reason phrase and an emptyObject marker. These three have neither
 * @Column nor @Expose, so they live only in memory and in Java serialization. getItemById finds an
 * item by its offer reference, and compareTo orders wishlists by name regardless of case, so a
 * list of them can be sorted with Collections.sort.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name="Wishlist")
public class Wishlist extends Model implements Serializable, Comparable {
	
	private static final long serialVersionUID = 6530458290936024742L;
	
	@Column(name="created_date")
	@Expose
	private CreatedDate created_date;
	
	@Column(name="items")
	@Expose
	private List<WishlistItem> items;
	
	@Column(name="last_modified_date")
	@Expose
	private CreatedDate last_modified_date;
	
	@Column(name="name")
	@Expose
	private String name;
	
	@Column(name="privacy")
	@Expose
	private String privacy;
	
	@Column(name="user_id")
	@Expose
	private String user_id;
	
	@Column(name="wishlist_id")
	@Expose
	private String wishlist_id;
	
	/**
	 * default is a Java keyword, so both the field and its column take a trailing underscore, and
	 * the accessors are named getDefault and setDefault.
	 */
	@Column(name="default_")
	@Expose
	private String default_;
	
	@Column(name="is_default")
	@Expose
	private String is_default;

	@Column(name="img_url")
	@Expose
	private String img_url;

	/**
	 * Starts false and changes only through the Wishlist(boolean) constructor; there is no setter,
	 * so the value is fixed once the object is built.
	 */
	private boolean emptyObject = false;
	
	private int statusCode;
	
	private String reasonPhrase;

	
	/** -------------------------- Constructors -------------------------- **/
	public Wishlist() {}
	
	/**
	 * Sets only emptyObject; every other field keeps its default of null or zero.
	 */
	public Wishlist(boolean val) {
		emptyObject = val;
	}
	
	/** -------------------------- Getters & Setters -------------------------- **/
	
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
 	
	public boolean isEmptyObject() {
		return emptyObject;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
	
	public String getWishlist_id() {
		return wishlist_id;
	}
	
	public void setWishlist_id(String id) {
		this.wishlist_id = id;
	}
	
	public String getDefault() {
		return default_;
	}
	
	public void setDefault(String default_) {
		this.default_ = default_;
	}
	
	public CreatedDate getCreated_date() {
		return created_date;
	}
	
	public void setCreated_date(CreatedDate created_date) {
		this.created_date = created_date;
	}
	
	public List<WishlistItem> getItems() {
		return items;
	}
		
	public void setItems(List<WishlistItem> items) {
		this.items = items;
	}
	
	public CreatedDate getLast_modified_date() {
		return last_modified_date;
	}
	
	public void setLast_modified_date(CreatedDate last_modified_date) {
		this.last_modified_date = last_modified_date;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPrivacy() {
		return privacy;
	}
	
	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}
	
	public String getUser_id() {
		return user_id;
	}
	
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	@Override
	public String toString() {
		return "Wishlist [created_date=" + created_date + ", items=" + items
				+ ", last_modified_date=" + last_modified_date + ", name="
				+ name + ", privacy=" + privacy + ", user_id=" + user_id
				+ ", wishlist_id=" + wishlist_id + ", default_=" + default_
				+ ", is_default=" + is_default + ", img_url=" + img_url
				+ ", emptyObject=" + emptyObject + ", statusCode=" + statusCode
				+ ", reasonPhrase=" + reasonPhrase + "]";
	}
	
	/** -------------------------- Public Methods -------------------------- **/
	
	public WishlistItem getItemById(String id) {
		// Walks items in order and returns the first one whose offer reference equals id. It
		// returns null when items is null or empty, or when nothing matches. Example: with offer
		// references "A" and "B", getItemById("B") returns the second item.
		WishlistItem ret = null;
		if(items == null || items.isEmpty())
			return null;
		for(int i = 0 ; i < items.size() ; i++) {
			WishlistItem item = items.get(i);
			// equals is called on each item's offer reference, so every item reached must have a
			// non-null one or a NullPointerException follows; a null id just matches nothing.
			if(item.getOffer_reference().equals(id)) {	
				ret = item;
				break;
			}
		}
		return ret;
	}

	@Override
	public int compareTo(Object another) {
		// Compares lower-cased names, so "apple" sorts before "Banana", while a plain compareTo
		// would put "Banana" first because uppercase letters come before lowercase ones. Both
		// names must be non-null and the argument must be a Wishlist; otherwise a
		// NullPointerException or ClassCastException is thrown.
		return this.getName().toLowerCase().compareTo(((Wishlist) another).getName().toLowerCase());
	}
	
	
}
