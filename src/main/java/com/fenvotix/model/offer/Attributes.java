/*
 * Wraps the attribute list of an offer with the status code and reason phrase of the call. The
 * list, status and reason can only be set here, and the empty flag only through the second
 * constructor.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The attributes of an offer (Offer/Attribute), with the status of the call.
 */
public class Attributes implements Serializable {

	private static final long serialVersionUID = 773687209217472831L;

	@Expose
	private List<Attribute> attributes;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Attributes() {
	}

	public Attributes(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
}
