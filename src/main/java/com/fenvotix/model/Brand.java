package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A brand facet of a product search (the "brands" array of Search/Product). Not the ROM brand of
 * com.orange.android.brand.Brand.
 */
public class Brand implements Serializable {

	private static final long serialVersionUID = 5128874215095093271L;

	@Expose
	private String id;

	@Expose
	private String label;

	@Expose
	private String count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
