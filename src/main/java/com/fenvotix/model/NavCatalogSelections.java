/*
 * Wraps the list of catalog selections with the status code and reason phrase of the call, and a
 * flag for an empty answer.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The catalog selections from Search/Nav/CatalogSelection, with the status of the call.
 */
public class NavCatalogSelections implements Serializable {

	private static final long serialVersionUID = -3309217743527790284L;

	/**
	 * With Gson's default naming, the JSON key has to match this field name exactly, so renaming
	 * the field to camel case would leave it null after parsing.
	 */
	@Expose
	private List<NavCatalogSelection> catalog_selections;

	/**
	 * Set only through the boolean constructor; otherwise false.
	 */
	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public NavCatalogSelections() {
	}

	public NavCatalogSelections(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<NavCatalogSelection> getCatalog_selections() {
		return catalog_selections;
	}

	public void setCatalog_selections(List<NavCatalogSelection> catalog_selections) {
		this.catalog_selections = catalog_selections;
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
