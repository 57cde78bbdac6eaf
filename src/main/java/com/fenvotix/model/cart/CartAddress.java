/*
 * Reuses Address unchanged under the ActiveAndroid table name CartAddress; each constructor only
 * forwards to the matching Address constructor.
 */
package com.fenvotix.model.cart;

import com.activeandroid.annotation.Table;
import com.fenvotix.model.account.Address;

import java.io.Serializable;

@Table(name = "CartAddress")
public class CartAddress extends Address implements Serializable {
	private static final long serialVersionUID = 3429698983279027015L;

	public CartAddress(boolean emptyObject) {
		super(emptyObject);
	}

	public CartAddress() {
		super();
	}

}
