/*
 * Holds the shipping mode name and the forecast delivery date for one shipping entry; both are
 * persisted in the ShippingObject table through ActiveAndroid and marked for Gson.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name="ShippingObject")
public class ShippingObject extends Model implements Serializable {

	private static final long serialVersionUID = 6259889448444773509L;

	@Column(name="shipping_mode_name")
	@Expose 
	private String shipping_mode_name;
	
	/**
	 * Kept as the raw string received. No date parsing happens here, so callers format or compare
	 * it themselves.
	 */
	@Expose
	@Column(name="delivery_date_prevision")
	private String delivery_date_prevision;
	
	public String getShipping_mode_name() {
		return shipping_mode_name;
	}
	public void setShipping_mode_name(String shipping_mode_name) {
		this.shipping_mode_name = shipping_mode_name;
	}
	public String getDelivery_date_prevision() {
		return delivery_date_prevision;
	}
	public void setDelivery_date_prevision(String delivery_date_prevision) {
		this.delivery_date_prevision = delivery_date_prevision;
	}
	
}
