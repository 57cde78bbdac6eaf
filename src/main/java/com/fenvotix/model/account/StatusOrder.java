package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One status step of an order (the "status" of Account/Order/id), read by Gson.
 */
public class StatusOrder implements Serializable {

	private static final long serialVersionUID = -4138717442644964599L;

	@Expose
	private String title;

	@Expose
	private String description;

	/** status code, e.g. "statusXP" */
	@Expose
	private String status;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}
}
