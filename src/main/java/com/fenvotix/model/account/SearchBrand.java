/*
 * Pairs a brand name with its search parameters in table SearchBrand. The site and image URLs are
 * neither stored nor exposed, so only setter calls give them values.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "SearchBrand")
public class SearchBrand extends Model implements Serializable {

	private static final long serialVersionUID = -2641825016393704360L;

	@Column(name = "brandName")
	@Expose
	private String brandName;

	@Column(name = "searchParam")
	@Expose
	private SearchParam searchParam;

	/**
	 * This stays null after loading from the table or from JSON until setSite_url is called;
	 * img_url behaves the same way.
	 */
	private String site_url;

	private String img_url;

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public SearchParam getSearchParam() {
		return searchParam;
	}

	public void setSearchParam(SearchParam searchParam) {
		this.searchParam = searchParam;
	}

	public String getSite_url() {
		return site_url;
	}

	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

}
