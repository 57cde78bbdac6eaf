/*
 * Wraps the service items offered for an offer with the status of the call. The list is stored in
 * a field named items but is reached through getServices and setServices.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The services that can be added to an offer (Offer/Service, "items"), with the status of
 * the call.
 */
public class Service implements Serializable {

	private static final long serialVersionUID = 704731546603639805L;

	/**
	 * Gson matches the field name items in the answer, so renaming the field would leave the list
	 * null.
	 */
	@Expose
	private List<ServiceItem> items;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Service() {
	}

	public Service(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<ServiceItem> getServices() {
		return items;
	}

	public void setServices(List<ServiceItem> items) {
		this.items = items;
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
