/*
 * Holds a cart's line list with its token, counts and image URL, both as an ActiveAndroid model in
 * table CartDetails and as exposed Gson fields, and derives totals and lookups from the lines.
 * Lines whose merchant offer id is "rdc-104" form the contrat OR group: some methods filter,
 * count, sum and join ids for that group, while getTotalPrice, getDeliveryAddressId and
 * getFirstStoreId scan every line in list order. Each derived value is recomputed on every call.
 */
package com.fenvotix.model.cart;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "CartDetails")
public class CartDetails extends Model implements Serializable {
	private static final long serialVersionUID = 3027552367274594290L;
	@Column(name = "cart_token")
	@Expose
	private String cart_token;
	/**
	 * count and product_count are stored as given; nothing here recomputes them from items.
	 */
	@Column(name = "count")
	@Expose
	private int count;
	@Column(name = "img_url")
	@Expose
	private String img_url;

	@Column(name = "items")
	@Expose
	private List<CartDetail> items;
	@Column(name = "product_count")
	@Expose
	private int product_count;

	private int statusCode;
	private String reasonPhrase;
	private boolean emptyObject;

	/**
	 * With true the list stays null, so setItems must run before any scanning method. With false,
	 * or through the no-argument constructor, the list starts empty.
	 */
	public CartDetails(boolean emptyObject) {
		this.emptyObject = emptyObject;
		if (!this.emptyObject) {
			this.items = new ArrayList<CartDetail>();
		}
	}

	public CartDetails() {
		this.items = new ArrayList<CartDetail>();
	}

	public String getCart_token() {
		return cart_token;
	}

	public void setCart_token(String cart_token) {
		this.cart_token = cart_token;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public List<CartDetail> getItems() {
		return items;
	}

	public void setItems(List<CartDetail> items) {
		this.items = items;
	}

	public int getProduct_count() {
		return product_count;
	}

	public void setProduct_count(int product_count) {
		this.product_count = product_count;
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

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public void setEmptyObject(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	/**
	 * Returns the first nonzero shipping address id in list order, e.g. lines with 0, 42, 17 give
	 * 42. Returns 0 for an empty list or when every line has 0.
	 */
	public int getDeliveryAddressId() {
		for (int i = 0; i < items.size(); i++) {
			CartDetail buffer = items.get(i);
			if (buffer.getUser_address_shipping_id() != 0)
				return buffer.getUser_address_shipping_id();
		}
		return 0;
	}

	/**
	 * Same scan for store_id: the first nonzero value, otherwise 0.
	 */
	public int getFirstStoreId() {
		for (int i = 0; i < items.size(); i++) {
			if (this.items.get(i).getStore_id() != 0)
				return this.items.get(i).getStore_id();
		}
		return 0;
	}

	@Override
	public String toString() {
		return "CartDetails [cart_token=" + cart_token + ", count=" + count
				+ ", img_url=" + img_url + ", items=" + items + ", statusCode="
				+ statusCode + ", reasonPhrase=" + reasonPhrase
				+ ", emptyObject=" + emptyObject + "]";
	}

	/**
	 * Sums price times quantity over every line, contrat OR lines included, e.g. 10.0×2 + 5.5×1
	 * gives 25.5. Returns 0.0 for an empty list.
	 */
	public double getTotalPrice() {
		double totalPrice = 0.0;
		for (int i = 0; i < items.size(); i++) {
			totalPrice += (items.get(i).getPrice() * items.get(i).getQuantity());
		}
		return totalPrice;
	}

	// Items whose merchant offer is "rdc-104" are contrat OR items
	public List<CartDetail> getItemsWithoutContratOR() {
		List<CartDetail> result = new ArrayList<CartDetail>();
		for (int i = 0; i < this.items.size(); i++) {
			CartDetail buffer = this.items.get(i);
			if (!buffer.getMerchant_offer_id().equals("rdc-104")) {
				result.add(buffer);
			}
		}
		return result;
	}
	
	/**
	 * Adds up quantities rather than counting lines, e.g. two non-rdc-104 lines with quantities 2
	 * and 3 give 5.
	 */
	public int getItemNumberWithoutContratOR() {
		int result = 0;
		List<CartDetail> items = this.getItemsWithoutContratOR();
		for(int i=0;i<items.size();i++){
		 	result+=items.get(i).getQuantity();
		 }
		return result;
	}

	/**
	 * Uses the opposite test to getItemsWithoutContratOR, so between them the two lists hold each
	 * line once.
	 */
	private List<CartDetail> getItemsWithContratOR() {
		List<CartDetail> result = new ArrayList<CartDetail>();
		for (int i = 0; i < this.items.size(); i++) {
			CartDetail buffer = this.items.get(i);
			if (buffer.getMerchant_offer_id().equals("rdc-104")) {
				result.add(buffer);
			}
		}
		return result;
	}

	// Joins the contrat OR item ids with "&id_list[]=" for use as a query list
	public String getContratOrIdList() {
		String result = "";
		List<CartDetail> list = getItemsWithContratOR();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// The separator goes after every id but the last, e.g. ids 11, 12, 13 give
			// "11&id_list[]=12&id_list[]=13". The result has no leading key or &, and it is an
			// empty string when there are no rdc-104 lines.
			if (i < size - 1) {
				result += list.get(i).getId() + "&id_list[]=";
			} else {
				result += list.get(i).getId();
			}
		}
		return result;
	}

	/**
	 * Same price times quantity sum as getTotalPrice, but only over rdc-104 lines; returns 0.0
	 * when there are none.
	 */
	public double getContratOrTotalAmount() {
		double result = 0.0;
		for (int i = 0; i < items.size(); i++) {
			CartDetail buffer = items.get(i);
			if(buffer.getMerchant_offer_id().equals("rdc-104")){
				result += buffer.getPrice()*buffer.getQuantity();
			}			
		}
		return result;
	}
}
