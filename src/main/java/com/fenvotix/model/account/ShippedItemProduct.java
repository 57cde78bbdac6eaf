/*
 * Holds the reference, title and quantity of one product in a parcel of an order. Gson fills the
 * exposed fields, and callers read them back through the getters and setters.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A product of a shipped or not shipped parcel of an order.
 */
public class ShippedItemProduct implements Serializable {

	private static final long serialVersionUID = 189155598745519280L;

	@Expose
	private String product_reference;

	@Expose
	private String product_title;

	/**
	 * The quantity stays a String as read, so a caller that needs a number must parse it itself.
	 */
	@Expose
	private String product_quantity;

	public String getProduct_reference() {
		return product_reference;
	}

	public void setProduct_reference(String product_reference) {
		this.product_reference = product_reference;
	}

	public String getProduct_title() {
		return product_title;
	}

	public void setProduct_title(String product_title) {
		this.product_title = product_title;
	}

	public String getProduct_quantity() {
		return product_quantity;
	}

	public void setProduct_quantity(String product_quantity) {
		this.product_quantity = product_quantity;
	}
}
