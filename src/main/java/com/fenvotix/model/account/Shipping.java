/*
 * Groups one merchant's shipping for an order: the store name, the planned shipping mode in a
 * ShippingObject, and the lists of items already shipped and not yet shipped. As an ActiveAndroid
 * Model, each of the four fields maps to a column of the Shipping table, and all of them are
 * marked @Expose for Gson.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name="Shipping")
public class Shipping extends Model implements Serializable {

	private static final long serialVersionUID = -6316262175160528787L;
	
	
	/**
	 * Stored in the store_name column, so database queries must use that name rather than
	 * merchant_name.
	 */
	@Expose
	@Column(name="store_name")
	private String merchant_name;
	

	@Expose
	@Column(name="shipping")
	private ShippingObject shipping;
	
	
	@Expose
	@Column(name="shipped")
	private List<ShippedItem> shipped;
	
	@Expose
	@Column(name="not_shipped")
	private List<NotShippedItem> not_shipped;
	
	
	/* -------------------------- Getters & Setters -------------------------------*/
	
	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String store_name) {
		this.merchant_name = store_name;
	}
	
	public ShippingObject getShipping() {
		return shipping;
	}

	public void setShipping(ShippingObject shipping) {
		this.shipping = shipping;
	}

	public List<ShippedItem> getShipped() {
		return shipped;
	}

	public void setShipped(List<ShippedItem> shipped) {
		this.shipped = shipped;
	}
	
	public List<NotShippedItem> getNot_shipped() {
		return not_shipped;
	}

	public void setNot_shipped(List<NotShippedItem> not_shipped) {
		this.not_shipped = not_shipped;
	}
	
	

}
