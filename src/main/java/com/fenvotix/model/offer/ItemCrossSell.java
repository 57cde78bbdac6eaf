/*
 * Holds the fields every cross-sell item shares. Each field is both an ActiveAndroid column and a
 * Gson-exposed field, so the same object can be saved to the database and written to or read from
 * JSON. The fields have setters only.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A cross-sell item of an offer or a cart line: the common part of OfferCrossSell
 * (type "product") and ServiceCrossSell (type "service").
 */
public abstract class ItemCrossSell extends Model implements Serializable {

	private static final long serialVersionUID = 178105908459195192L;

	@Column(name = "img_url")
	@Expose
	private String img_url;

	@Column(name = "reference")
	@Expose
	private String reference;

	@Column(name = "cart_id")
	@Expose
	private String cart_id;

	@Column(name = "title")
	@Expose
	private String title;

	/**
	 * Price and tax are primitive doubles, so an item saved or read without them holds 0.0, never
	 * null.
	 */
	@Column(name = "price")
	@Expose
	private double price;

	@Column(name = "tax")
	@Expose
	private double tax;

	@Column(name = "img_s")
	@Expose
	private String img_s;

	@Column(name = "brand")
	@Expose
	private String brand;

	/** "product" or "service" */
	@Column(name = "type")
	@Expose
	private String type;

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Sets the value kept in the type column. The value is not checked, so anything other than
	 * product or service is stored as given.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
