/*
 * Stand-in for the AT Internet (Xiti) tagging SDK (com.at), an audience-measurement service no
 * registry serves: keeps the values of one product line of an order tag, as given.
 */
package com.at;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ATProductElement {
	private final List<String> values = new ArrayList<>();

	public void xt_addProduct(String name, String quantity, String... details) {
		values.add(name);
		values.add(quantity);
		values.addAll(Arrays.asList(details));
	}

	@Override
	public String toString() {
		return TextUtils.join(",", values);
	}
}
