package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Contient les donnee de la selection des menu deroulants du catalogue.
 *
 */
public class NavCatalogSelection implements Serializable {

	/**
	 * Nav must also be Serializable whenever universe or area is set, or serializing this object
	 * fails.
	 */
	private static final long serialVersionUID = 7954722890377909862L;

	@Expose
	private Nav universe;
	
	@Expose
	private Nav area;
	
	public Nav getUniverse() {
		return universe;
	}

	public void setUniverse(Nav universe) {
		this.universe = universe;
	}

	public Nav getArea() {
		return area;
	}

	public void setArea(Nav area) {
		this.area = area;
	}
}
