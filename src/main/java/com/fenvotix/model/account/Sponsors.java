/*
 * Carries only the outcome of the sponsor call. The status code and reason phrase are set through
 * setters, and the empty flag only through the second constructor.
 */
package com.fenvotix.model.account;

import java.io.Serializable;

/**
 * Answer of Account/Sponsor: only the status of the call is kept.
 */
public class Sponsors implements Serializable {

	private static final long serialVersionUID = 216188038293672974L;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Sponsors() {
	}

	public Sponsors(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
