/*
 * Wraps a list of shipped items as an ActiveAndroid model bound to the ShippedObject table.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name="ShippedObject")
public class ShippedObject extends Model implements Serializable {

	private static final long serialVersionUID = 1562351509433536973L;
	
	@Expose
	private List<ShippedItem> items;

	public List<ShippedItem> getItems() {
		return items;
	}

	public void setItems(List<ShippedItem> items) {
		this.items = items;
	}

}
