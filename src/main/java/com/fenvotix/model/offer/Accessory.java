/*
 * Holds one accessory of an offer: links, references, title, brand, small image, its universe,
 * area and category, its merchant, tax and price. Only offer_reference, title, img_s and price
 * have getters. The other fields are set here and travel with the object when it is serialized,
 * either by Gson through @Expose or by Java serialization.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One accessory of an offer, filled by OfferMappingObject.
 */
public class Accessory implements Serializable {

	private static final long serialVersionUID = 553357979223395909L;

	@Expose
	private String site_url;

	@Expose
	private String img_url;

	@Expose
	private String offer_reference;

	@Expose
	private String product_reference;

	@Expose
	private String title;

	@Expose
	private String brand;

	@Expose
	private String img_s;

	/**
	 * Universe, area and category are each a DataNav holding an int id and a label, so a level
	 * that was never set reads as null, not as id 0.
	 */
	@Expose
	private DataNav universe;

	@Expose
	private DataNav area;

	@Expose
	private DataNav category;

	@Expose
	private Merchant merchant;

	/**
	 * Tax and price are doubles that default to 0.0, so an accessory whose price was never set
	 * reads as costing 0.0.
	 */
	@Expose
	private double tax;

	@Expose
	private double price;

	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public void setProduct_reference(String product_reference) {
		this.product_reference = product_reference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getImg_s() {
		return img_s;
	}

	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}

	public void setUniverse(DataNav universe) {
		this.universe = universe;
	}

	public void setArea(DataNav area) {
		this.area = area;
	}

	public void setCategory(DataNav category) {
		this.category = category;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
