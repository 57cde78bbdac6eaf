package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A message or problem on a cart line or a carrier: a code, and data whose shape depends on the
 * code (a map of prices, a count, or lists of strings).
 */
public class Message implements Serializable {

	private static final long serialVersionUID = -2687263255011718633L;

	@Expose
	private String code;

	@Expose
	private Object data;

	public String getCode() {
		return code;
	}

	/**
	 * Gson reads a bare number as a Double; the callers cast such data (a minimum amount or
	 * quantity) to Integer, so a number is handed out as an Integer. Maps and lists are handed out
	 * as read.
	 */
	public Object getData() {
		if (data instanceof Number) {
			return ((Number) data).intValue();
		}
		return data;
	}
}
