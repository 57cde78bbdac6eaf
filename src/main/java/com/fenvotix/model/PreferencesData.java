/*
 * Pairs one preference item with its list of products. The nested Item names either a brand or a
 * place in the universe, area and category tree, and derives a display title from the most
 * specific level present.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;
import com.fenvotix.model.UniverseAreaCategory.Data;

import java.io.Serializable;
import java.util.List;

public class PreferencesData implements Serializable {

	private static final long serialVersionUID = -8626695570409106487L;

	@Expose
	private Item item;
	
	@Expose
	private List<BrandProduct> products;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public List<BrandProduct> getProducts() {
		return products;
	}

	public void setProducts(List<BrandProduct> products) {
		this.products = products;
	}
	
	/**
	 * Non-static inner class: Java serialization of an Item also writes its enclosing
	 * PreferencesData, products included.
	 */
	public class Item implements Serializable {

		private static final long serialVersionUID = 3429389464011921212L;

		@Expose
		private String brand_name;
		
		@Expose
		private Data universe;
		
		@Expose
		private Data area;
		
		@Expose
		private Data category;
		
		@Expose
		private String title;

		public String getBrand_name() {
			return brand_name;
		}

		public void setBrand_name(String brand_name) {
			this.brand_name= brand_name;
		}

		public Data getUniverse() {
			return universe;
		}

		public void setUniverse(Data universe) {
			this.universe = universe;
		}

		public Data getArea() {
			return area;
		}

		public void setArea(Data area) {
			this.area = area;
		}

		public Data getCategory() {
			return category;
		}

		public void setCategory(Data category) {
			this.category = category;
		}

		/**
		 * Picks the category label if a category is set, else the area label, else the universe
		 * label, else an empty string. The title field is not read here. Example: with category
		 * null and area set, the area's label is returned.
		 */
		public String getTitle() {
			String titlePreference = "";
			if(category != null) titlePreference = category.getLabel();
			else if(area != null) titlePreference = area.getLabel();
			else if (universe != null) titlePreference = universe.getLabel();
			return titlePreference;
		}	
	}
}
