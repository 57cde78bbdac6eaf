/*
 * Holds one search autocompletion suggestion as read from JSON: a title, an offer reference and a
 * small image value, with getters and setters.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Classe pour geder l'information recoit du web service de auto completion de recherche
 *
 */

public class AutoCompleteProduct implements Serializable {
	private static final long serialVersionUID = 8649700554421586004L;

	@Expose
	private String title;
	
	@Expose
	private String offer_reference;
	
	@Expose 
	private String img_s;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	
	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public String getImg_s() {
		return img_s;
	}

	/**
	 * The capital S in this setter's name does not affect Gson, which fills the fields directly.
	 */
	public void setImg_S(String img_s) {
		this.img_s = img_s;
	}

	
	
		
}
