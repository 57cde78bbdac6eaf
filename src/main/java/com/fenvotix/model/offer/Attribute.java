/*
 * Holds one id, label and value triple that describes an offer. The id is reached through
 * getAttritube_id and setAttritube_id rather than through accessors named after the field.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One attribute of an offer ({id, label, value}), filled by OfferMappingObject.
 */
public class Attribute implements Serializable {

	private static final long serialVersionUID = -4478660494749800538L;

	/**
	 * Kept as a String, unlike the int ids of DataNav.
	 */
	@Expose
	private String id;

	@Expose
	private String label;

	@Expose
	private String value;

	public String getAttritube_id() {
		return id;
	}

	public void setAttritube_id(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
