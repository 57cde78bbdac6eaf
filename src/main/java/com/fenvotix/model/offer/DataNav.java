package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A universe, area or category ({id, label}) of a product.
 */
public class DataNav implements Serializable {

	private static final long serialVersionUID = 1139311216596847353L;

	@Expose
	private int id;

	@Expose
	private String label;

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
}
