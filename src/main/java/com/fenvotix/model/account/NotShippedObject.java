/*
 * Gives the NotShippedObject table an ActiveAndroid model holding an exposed list of
 * NotShippedItem. The list has no @Column, so only Gson and Java serialization carry it, not the
 * table.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name="NotShippedObject")
public class NotShippedObject  extends Model implements Serializable{
	
	private static final long serialVersionUID = -6569886834266547928L;
	
	@Expose
	private List<NotShippedItem> products;

	public List<NotShippedItem> getProducts() {
		return products;
	}

	public void setProducts(List<NotShippedItem> products) {
		this.products = products;
	}
	
}
