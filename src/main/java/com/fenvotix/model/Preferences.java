/*
 * Groups preference lists read from JSON: brands, categories and flash-sale categories, each a
 * list of PreferencesData entries that pair an item with its products.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Preferences implements Serializable {

	private static final long serialVersionUID = 6017482808026643873L;
	
	/**
	 * The lists stay null when the matching JSON key is absent, since nothing here initialises
	 * them.
	 */
	@Expose
	private List<PreferencesData> brands;
	
	@Expose
	private List<PreferencesData> categories;
	
	@Expose
	private List<PreferencesData> flashsales_categories;
	
	public List<PreferencesData> getBrands() {
		return brands;
	}

	public void setBrands(List<PreferencesData> brands) {
		this.brands = brands;
	}

	public List<PreferencesData> getCategories() {
		return categories;
	}

	public void setCategories(List<PreferencesData> categories) {
		this.categories = categories;
	}

	public List<PreferencesData> getFlashsales_categories() {
		return flashsales_categories;
	}

	public void setFlashsales_categories(
			List<PreferencesData> flashsales_categories) {
		this.flashsales_categories = flashsales_categories;
	}
}
