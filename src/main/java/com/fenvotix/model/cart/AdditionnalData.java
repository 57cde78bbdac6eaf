package com.fenvotix.model.cart;

import java.io.Serializable;

/**
 * Answer of a POST to Cart/AdditionnalData: only the status of the call is kept.
 */
public class AdditionnalData implements Serializable {

	private static final long serialVersionUID = 2257754166850683280L;

	private int statusCode;

	private String reasonPhrase;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
