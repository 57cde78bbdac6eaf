package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The additional data of a cart (Cart/AdditionalData), read by Gson.
 */
public class AdditionalData implements Serializable {

	private static final long serialVersionUID = -1571325788844392665L;

	@Expose
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}
}
