/*
 * Holds one customer review of an offer: author, rating, title, text and date, each with a getter
 * and a setter.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One customer review of an offer.
 */
public class Review implements Serializable {

	private static final long serialVersionUID = -1012261929069792990L;

	@Expose
	private String author;

	/**
	 * An int, so a review without a rating reads as 0. No range is enforced here.
	 */
	@Expose
	private int rating;

	@Expose
	private String title;

	@Expose
	private String text;

	/** timestamp */
	@Expose
	private long date;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the date as the raw long that was stored, with no conversion.
	 */
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
