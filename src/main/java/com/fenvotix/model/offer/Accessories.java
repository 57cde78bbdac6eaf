/*
 * Groups the accessories of an offer with the status code and reason phrase of the call that
 * fetched them. Gson fills only the exposed list, and the status fields are set by hand.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The accessories of an offer (Offer/Accessory), with the status of the call.
 */
public class Accessories implements Serializable {

	private static final long serialVersionUID = -49396345093248989L;

	@Expose
	private List<Accessory> accessories;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Accessories() {
	}

	/**
	 * Marks a placeholder as empty while the list stays null.
	 */
	public Accessories(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Accessory> getAccessories() {
		return accessories;
	}

	public void setAccessories(List<Accessory> accessories) {
		this.accessories = accessories;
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
