/*
 * Serializable holder with a single Gson-exposed string and its getter and setter; unlike the
 * other offer models shown, it has no ActiveAndroid table mapping.
 */
package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Complement implements Serializable {

	@Expose private String constructorSheet;//: URL de la fiche constructeur (ou NULL).

	
	public Complement() {
	}

	public String getConstructorSheet() {
		return constructorSheet;
	}

	public void setConstructorSheet(String constructorSheet) {
		this.constructorSheet = constructorSheet;
	}
	
	

}
