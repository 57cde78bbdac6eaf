package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A merchant facet of a product search (the "merchants" array of Search/Product), with the number
 * of matching products. The merchant of an offer is com.fenvotix.model.offer.Merchant.
 */
public class Merchant implements Serializable {

	private static final long serialVersionUID = -2260311467019651723L;

	@Expose
	private int id;

	@Expose
	private String label;

	@Expose
	private String count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
