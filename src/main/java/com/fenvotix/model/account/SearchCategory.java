package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A category the customer follows on the home screen: its name and the search that lists its
 * products. The counterpart of SearchBrand for categories.
 */
@Table(name = "SearchCategory")
public class SearchCategory extends Model implements Serializable {

	private static final long serialVersionUID = 6583360420947470196L;

	@Column(name = "categoryName")
	@Expose
	private String categoryName;

	@Column(name = "searchParam")
	@Expose
	private SearchParam searchParam;

	private String site_url;

	private String img_url;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public SearchParam getSearchParam() {
		return searchParam;
	}

	public void setSearchParam(SearchParam searchParam) {
		this.searchParam = searchParam;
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
