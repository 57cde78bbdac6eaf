package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One shipping option of an offer (an entry of Offer/Shipment).
 */
public class Shipment implements Serializable {

	private static final long serialVersionUID = 3714665101028545994L;

	/** offer reference */
	@Expose
	private String offer;

	@Expose
	private long delay;

	@Expose
	private String title;

	@Expose
	private double price;

	public void setOffer(String offer) {
		this.offer = offer;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
