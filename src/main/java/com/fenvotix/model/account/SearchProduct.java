/*
 * Holds one page of product search results along with the refinement data that came with it:
 * counts, brand, facet and merchant lists, price bounds and four flag filters. Every field is
 * plain state reached through a getter and setter pair, and the class never links one field to
 * another. Fields marked @Expose take part in Gson conversion when Gson is set to use only exposed
 * fields. Under that setting products is left out, so the product list has to be filled in code
 * through setProducts. clone gives a shallow copy, and toString prints every field except
 * refinement_mobile.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;
import com.fenvotix.model.Brand;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.Facet;
import com.fenvotix.model.Merchant;

import java.io.Serializable;
import java.util.List;

public class SearchProduct implements Serializable, Cloneable{

	/**
	 * Fixed id for Java serialization; changing it makes instances serialized under the current
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = -6853417389315230763L;
	
	@Expose
	private String img_url;
	
	@Expose
	private String site_url;
	
	@Expose
	private int page_number;
	
	@Expose
	private int page_count;
	
	@Expose
	private int universe_count;
	
	@Expose
	private int area_count;
	
	@Expose
	private int category_count;
	
	@Expose
	private int count;
	
	@Expose
	private List<Brand> brands;
	
	@Expose
	private List<Facet> facets;
	
	@Expose
	private List<Merchant> merchants;
	
	@Expose
	private int min_price;
	
	@Expose
	private int max_price;
	
	@Expose
	private Boolean has_3x;
	
	@Expose
	private Boolean has_flash;
	
	@Expose
	private Boolean has_sales;
	
	@Expose
	private Boolean in_stock;
	
	private List<BrandProduct> products;
	
	@Expose
	private String refinement_mobile;

	/** ----------------------- Getters & Setters -----------------------**/
	
	public String getRefinementMobile() {
		return refinement_mobile;
	}

	public void setRefinementMobile(String refinement_mobile) {
		this.refinement_mobile = refinement_mobile;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getSite_url() {
		return site_url;
	}

	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}

	public int getPage_number() {
		return page_number;
	}

	public void setPage_number(int page_number) {
		this.page_number = page_number;
	}

	public int getPage_count() {
		return page_count;
	}

	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}

	public int getUniverse_count() {
		return universe_count;
	}

	public void setUniverse_count(int universe_count) {
		this.universe_count = universe_count;
	}

	public int getArea_count() {
		return area_count;
	}

	public void setArea_count(int area_count) {
		this.area_count = area_count;
	}

	public int getCategory_count() {
		return category_count;
	}

	public void setCategory_count(int category_count) {
		this.category_count = category_count;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<BrandProduct> getProducts() {
		return products;
	}

	public void setProducts(List<BrandProduct> products) {
		this.products = products;
	}
	/**
	 * Static accessor for the serialization id; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<Brand> getBrands() {
		return brands;
	}

	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}

	public List<Facet> getFacets() {
		return facets;
	}

	public void setFacets(List<Facet> facets) {
		this.facets = facets;
	}

	public List<Merchant> getMerchants() {
		return merchants;
	}

	public void setMerchants(List<Merchant> merchants) {
		this.merchants = merchants;
	}

	public int getMin_price() {
		return min_price;
	}

	public void setMin_price(int min_price) {
		this.min_price = min_price;
	}

	public int getMax_price() {
		return max_price;
	}

	public void setMax_price(int max_price) {
		this.max_price = max_price;
	}

	/**
	 * Returns the wrapper, which may be null; unboxing it straight into a boolean then throws
	 * NullPointerException, and the same holds for the other three flag getters.
	 */
	public Boolean isHas_3x() {
		return has_3x;
	}

	public void setHas_3x(boolean has_3x) {
		this.has_3x = has_3x;
	}

	public Boolean isHas_flash() {
		return has_flash;
	}

	public void setHas_flash(boolean has_flash) {
		this.has_flash = has_flash;
	}

	public Boolean isHas_sales() {
		return has_sales;
	}

	public void setHas_sales(boolean has_sales) {
		this.has_sales = has_sales;
	}

	public Boolean isIn_stock() {
		return in_stock;
	}

	public void setIn_stock(boolean in_stock) {
		this.in_stock = in_stock;
	}
	
	/**
	 * Object.clone copies fields one by one, so the clone shares the same brands, facets,
	 * merchants and products lists, and a change to a list through either object shows in both.
	 * The class implements Cloneable, so super.clone does not throw here.
	 */
	@Override
	public SearchProduct clone() throws CloneNotSupportedException {
		return (SearchProduct) super.clone();
	}

	@Override
	public String toString() {
		// Lists are printed through their own toString, and refinement_mobile is not part of the
		// output.
		return "SearchProduct [img_url=" + img_url + ", site_url=" + site_url
				+ ", page_number=" + page_number + ", page_count=" + page_count
				+ ", universe_count=" + universe_count + ", area_count="
				+ area_count + ", category_count=" + category_count
				+ ", count=" + count + ", brands=" + brands + ", facets="
				+ facets + ", merchants=" + merchants + ", min_price="
				+ min_price + ", max_price=" + max_price + ", has_3x=" + has_3x
				+ ", has_flash=" + has_flash + ", has_sales=" + has_sales
				+ ", in_stock=" + in_stock + ", products=" + products + "]";
	}
}
