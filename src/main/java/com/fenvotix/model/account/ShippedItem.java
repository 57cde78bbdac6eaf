/*
 * Stores one shipment of an order: the products in it, the shipping mode and the parcel's
 * dispatch, delivery and tracking details. As an ActiveAndroid Model, each annotated field maps to
 * a column of the ShippedItem table. Every field is also marked @Expose for Gson, and each one is
 * read and written only through its own getter and setter pair.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name="ShippedItem")
public class ShippedItem extends Model implements Serializable {

	private static final long serialVersionUID = -3456180779903409730L;
	
	@Expose
    @Column(name="products")
    private List<ShippedItemProduct> products;
	
	@Expose
	@Column(name="shipping_mode_name")
	private String shipping_mode_name;
	
	/**
	 * Kept as the raw string received. No date parsing happens in this class, so any formatting,
	 * ordering or comparison of the expedition, delivery and tracking dates is left to callers.
	 */
	@Expose 
	@Column(name="parcel_expedition_date")
	private String parcel_expedition_date;
	
	@Expose 
	@Column(name="parcel_delivery_date")
	private String parcel_delivery_date;
	
	@Expose
	@Column(name="parcel_tracking_last_modified")
	private String parcel_tracking_last_modified;
	
	@Expose 
	@Column(name="parcel_tracking_url")
	private String parcel_tracking_url;
	
	/* -------------------------- Getters & Setters -------------------------------*/
	
	public List<ShippedItemProduct> getProducts() {
		return products;
	}
	public void setProducts(List<ShippedItemProduct> products) {
		this.products = products;
	}
	public String getShipping_mode_name() {
		return shipping_mode_name;
	}
	public void setShipping_mode_name(String shipping_mode_name) {
		this.shipping_mode_name = shipping_mode_name;
	}
	public String getParcel_expedition_date() {
		return parcel_expedition_date;
	}
	public void setParcel_expedition_date(String parcel_expedition_date) {
		this.parcel_expedition_date = parcel_expedition_date;
	}
	public String getParcel_delivery_date() {
		return parcel_delivery_date;
	}
	public void setParcel_delivery_date(String parcel_delivery_date) {
		this.parcel_delivery_date = parcel_delivery_date;
	}
	public String getParcel_tracking_last_modified() {
		return parcel_tracking_last_modified;
	}
	public void setParcel_tracking_last_modified(
			String parcel_tracking_last_modified) {
		this.parcel_tracking_last_modified = parcel_tracking_last_modified;
	}
	public String getParcel_tracking_url() {
		return parcel_tracking_url;
	}
	public void setParcel_tracking_url(String parcel_tracking_url) {
		this.parcel_tracking_url = parcel_tracking_url;
	}

	
}
