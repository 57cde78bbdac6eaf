package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of a navigation level (universe, area or category) from Search/Nav/*.
 */
public class Nav implements Serializable {

	private static final long serialVersionUID = 2318456690915724370L;

	@Expose
	private long id;

	@Expose
	private String label;

	/** number of products under this entry */
	@Expose
	private int count;

	public Nav() {
	}

	public Nav(long id, String label, int count) {
		this.id = id;
		this.label = label;
		this.count = count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
