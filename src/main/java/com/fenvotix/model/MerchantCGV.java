/*
 * Carries a merchant's terms-of-sale title and body, plus the status code and reason phrase of the
 * call that fetched them.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Terms of sale of a merchant (Search/Nav/Merchant/CGV), with the status of the call.
 */
public class MerchantCGV implements Serializable {

	private static final long serialVersionUID = 8660479412718394426L;

	@Expose
	private String title;

	@Expose
	private String body;

	/**
	 * Only the boolean constructor sets this; the no-argument constructor leaves it false.
	 */
	private boolean emptyObject = false;

	/**
	 * Reads 0 until setStatusCode runs, and reasonPhrase stays null until its setter runs.
	 */
	private int statusCode;

	private String reasonPhrase;

	public MerchantCGV() {
	}

	public MerchantCGV(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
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
