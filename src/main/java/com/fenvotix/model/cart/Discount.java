package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The first discount of a cart (Cart/Discount), read by Gson, with the status of the call.
 */
public class Discount implements Serializable {

	private static final long serialVersionUID = 1612291022842829812L;

	/** coupon code */
	@Expose
	private String code;

	private int statusCode;

	private String reasonPhrase;

	public String getCode() {
		return code;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
