/*
 * Wraps the shipping list of an order with the status code and reason phrase of the call that
 * fetched it. Gson fills only the exposed list, and the status fields are set by hand.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The shippings of an order (Account/Order/Shipping), with the status of the call.
 */
public class Shippings implements Serializable {

	private static final long serialVersionUID = 2033659676861914222L;

	@Expose
	private List<Shipping> shippings;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Shippings() {
	}

	/**
	 * Builds a placeholder marked empty. The list stays null, so callers of getShippings must
	 * allow for null.
	 */
	public Shippings(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Shipping> getShippings() {
		return shippings;
	}

	public void setShippings(List<Shipping> shippings) {
		this.shippings = shippings;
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
