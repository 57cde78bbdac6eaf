/*
 * Wraps the review list of an offer with the status code and reason phrase of the call that
 * fetched it. Gson fills only the exposed list.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The reviews of an offer (Offer/Review), with the status of the call.
 */
public class Reviews implements Serializable {

	private static final long serialVersionUID = 3204772785506770481L;

	@Expose
	private List<Review> reviews;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Reviews() {
	}

	/**
	 * Marks a placeholder as empty. The list stays null until setReviews is called.
	 */
	public Reviews(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Review> getReviews() {
		return reviews;
	}

	public void setReviews(List<Review> reviews) {
		this.reviews = reviews;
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
