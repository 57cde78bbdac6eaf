package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The detail lines of an order (Account/Order/Detail answers an array of them), with the
 * status of the call.
 */
public class OrderDetail implements Serializable {

	private static final long serialVersionUID = 726354333192362505L;

	@Expose
	private List<Detail> items;

	private boolean emptyObject = false;

	private int statusCode;

	public OrderDetail() {
	}

	public OrderDetail(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public List<Detail> getItems() {
		return items;
	}

	public void setItems(List<Detail> items) {
		this.items = items;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
