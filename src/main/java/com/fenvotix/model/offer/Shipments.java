package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The shipping options of an offer (Offer/Shipment), with the status of the call.
 */
public class Shipments implements Serializable {

	private static final long serialVersionUID = -309440573233934685L;

	@Expose
	private List<Shipment> shipments;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Shipments() {
	}

	public Shipments(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Shipment> getShipments() {
		return shipments;
	}

	public void setShipments(List<Shipment> shipments) {
		this.shipments = shipments;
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
