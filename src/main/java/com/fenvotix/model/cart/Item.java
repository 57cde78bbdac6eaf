package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One code/value entry of the additional data of a cart.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 731241642586166176L;

	/** e.g. "payment_method" */
	@Expose
	private String code;

	@Expose
	private String value;

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
