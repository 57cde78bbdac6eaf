/*
 * Holds the five lists of an autocomplete answer: keywords, brands, search history, categories and
 * products. Each field stays null until its setter runs, and each setter keeps the caller's list
 * itself rather than a copy, so later changes to that list show through the getter.
 */
package com.fenvotix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of Search/Autocomplete, filled by SearchMappingObjectUtil.setAutoCompleteResult.
 */
public class AutoCompleteResult implements Serializable {

	/**
	 * Lets instances written with Java serialization read back after other fields change; a
	 * different value makes reading older streams fail.
	 */
	private static final long serialVersionUID = -4129985306417512377L;

	private List<String> keywords;

	private List<String> brands;

	private List<String> history;

	private List<UniverseAreaCategory> categories;

	private List<AutoCompleteProduct> products;

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public List<String> getBrands() {
		return brands;
	}

	public void setBrands(List<String> brands) {
		this.brands = brands;
	}

	public List<String> getHistory() {
		return history;
	}

	public void setHistory(List<String> history) {
		this.history = history;
	}

	public List<UniverseAreaCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<UniverseAreaCategory> categories) {
		this.categories = categories;
	}

	public List<AutoCompleteProduct> getProducts() {
		return products;
	}

	public void setProducts(List<AutoCompleteProduct> products) {
		this.products = products;
	}
}
