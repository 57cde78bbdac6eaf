package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The carriers of one store of the cart (an entry of the "items" of Cart/Carrier), read by
 * Gson.
 */
public class CartCarrier implements Serializable {

	private static final long serialVersionUID = 2544393531602280572L;

	/** store id */
	@Expose
	private int id;

	@Expose
	private List<Shipping> shipping;

	@Expose
	private List<Message> problems;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<Shipping> getShipping() {
		return shipping;
	}

	public void setShipping(List<Shipping> shipping) {
		this.shipping = shipping;
	}

	public List<Message> getProblems() {
		return problems;
	}
}
