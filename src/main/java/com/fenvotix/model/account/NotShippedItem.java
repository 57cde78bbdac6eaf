/*
 * Wraps a list of ShippedItemProduct objects under the exposed key items, with a getter and setter
 * that pass the same list reference through unchanged.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class NotShippedItem implements Serializable{
	
	private static final long serialVersionUID = -1376747119063057969L;
	@Expose
	private List<ShippedItemProduct> items;

	public List<ShippedItemProduct> getItems() {
		return items;
	}

	public void setItems(List<ShippedItemProduct> items) {
		this.items = items;
	}
	
}
