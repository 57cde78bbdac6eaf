/*
 * Wraps a list of CartCarrier entries with a count, a response status, a reason phrase and an
 * empty marker, and finds a carrier by id. Only the list is @Expose. The count is stored as given
 * and is never derived from the list size.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CartCarriers implements Serializable {
	private static final long serialVersionUID = 4655012472920955952L;
	@Expose
	private List<CartCarrier> items;
	private int statusCode;
	private int count;
	private String reasonPhrase;
	private boolean emptyObject;

	public CartCarriers(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public CartCarriers() {

	}

	public List<CartCarrier> getCarriers() {
		return items;
	}

	public void setCarriers(List<CartCarrier> items) {
		this.items = items;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
	
	public boolean isEmptyObject() {
		return emptyObject;
	}

	@Override
	public String toString() {
		return "CartCarriers [carriers=" + items + ", statusCode="
				+ statusCode + ", reasonPhrase=" + reasonPhrase
				+ ", emptyObject=" + emptyObject + "]";
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Scans the list in order and returns the first carrier whose id matches, so with duplicate
	 * ids the earliest wins. It returns null when nothing matches, e.g. ids [3, 7] with id 5 gives
	 * null.
	 */
	public CartCarrier findCarrierById(int id) {
		for (int index = 0; index < items.size(); ++index) {
			CartCarrier buffer = items.get(index);
			if (buffer.getId() == id)
				return buffer;
		}
		return null;
	}

}
