/*
 * Wraps the customer's newsletter list with an empty-answer flag and the status code and reason
 * phrase of the call.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The newsletters of the customer (Account/Newsletter), with the status of the call.
 */
public class NewsLetters implements Serializable {

	private static final long serialVersionUID = -4246123609069247951L;

	/**
	 * Account.setNewsletters takes the bare list, so callers pass getNewsletters rather than this
	 * wrapper, and Account.deconnectUser sets Account's copy back to null on sign-out.
	 */
	@Expose
	private List<NewsLetter> newsletters;

	/**
	 * Fixed by the chosen constructor; the no-argument one leaves it false.
	 */
	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public NewsLetters() {
	}

	public NewsLetters(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<NewsLetter> getNewsletters() {
		return newsletters;
	}

	public void setNewsletters(List<NewsLetter> newsletters) {
		this.newsletters = newsletters;
	}

	public boolean isEmptyObject() {
		return emptyObject;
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
