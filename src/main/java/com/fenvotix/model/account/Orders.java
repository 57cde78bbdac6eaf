package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The orders of the customer (Account/Order). When the answer holds a single order
 * instead of a list, it is kept in singleOrder.
 */
public class Orders implements Serializable {

	private static final long serialVersionUID = -3526149429262175656L;

	@Expose
	private String count;

	@Expose
	private List<Order> orders;

	private Order singleOrder;

	private boolean emptyObject = false;

	private int statusCode;

	public void setCount(String count) {
		this.count = count;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public void setSingleOrder(Order singleOrder) {
		this.singleOrder = singleOrder;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
