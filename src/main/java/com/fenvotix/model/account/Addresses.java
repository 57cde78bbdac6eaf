/*
 * Wraps the customer's address list with a flag for an empty answer and the status code and reason
 * phrase of the call.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The addresses of the customer (Account/Address), with the status of the call.
 */
public class Addresses implements Serializable {

	private static final long serialVersionUID = 983185480414504407L;

	/**
	 * Account.addAddresses merges such a list into the session, replacing a known address that has
	 * the same address_id; a null list adds nothing.
	 */
	@Expose
	private List<Address> addresses;

	/**
	 * Fixed by the chosen constructor and read back by isEmptyObject.
	 */
	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Addresses() {
	}

	public Addresses(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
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

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
