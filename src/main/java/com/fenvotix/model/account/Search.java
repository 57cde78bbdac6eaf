/*
 * Holds a count and a list of search parameters, persisted in table Search with only the list
 * stored as a column.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "Search")
public class Search extends Model implements Serializable {

	private static final long serialVersionUID = -4194406871566797501L;

	@Expose
	private int count;

	@Column(name = "searches")
	@Expose
	private ArrayList<SearchParam> searches;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<SearchParam> getSearches() {
		return searches;
	}

	public void setSearches(ArrayList<SearchParam> searches) {
		this.searches = searches;
	}

}
