/*
 * Wraps the list of current deals with the status code and reason phrase of the call, and an
 * empty-answer flag set only by the boolean constructor.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The current deals of DEALS offers/Android, with the status of the call.
 */
public class Anicos implements Serializable {

	private static final long serialVersionUID = 4222061168449295017L;

	/**
	 * Account keeps an Anicos through setAnicos, and Account.deconnectUser leaves it in place on
	 * sign-out.
	 */
	@Expose
	private List<Anico> offers;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Anicos() {
	}

	public Anicos(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Anico> getOffers() {
		return offers;
	}

	public void setOffers(List<Anico> offers) {
		this.offers = offers;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
