/*
 * Stand-in for the AT Internet (Xiti) tagging SDK (com.at), an audience-measurement service no
 * registry serves: keeps what each call gives it, under the call's name (put keeps its own key);
 * xt_sendTag hands the lot to ATTag, which keeps and logs it.
 */
package com.at;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ATParams {
	public enum clicType {
		navigation
	}

	private final Map<String, String> params = new LinkedHashMap<>();
	private final List<ATProductElement> products = new ArrayList<>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void setPage(String page) {
		keep("setPage", page);
	}

	public void setVisitorIdentified(boolean identified, String visitorId, String category) {
		keep("setVisitorIdentified", identified, visitorId, category);
	}

	public void setSearchEngineKeywords(String keywords, String number) {
		keep("setSearchEngineKeywords", keywords, number);
	}

	public void xt_click(String chapter, String name, clicType type) {
		keep("xt_click", chapter, name, type);
	}

	public void setOrderId(String orderId) {
		keep("setOrderId", orderId);
	}

	public void setOrderPrice(String price) {
		keep("setOrderPrice", price);
	}

	public void xt_addProduct(ATProductElement product) {
		products.add(product);
	}

	public void setDelivery(String delivery) {
		keep("setDelivery", delivery);
	}

	public void setShippingCostWithoutTaxe(String first, String second) {
		keep("setShippingCostWithoutTaxe", first, second);
	}

	public void setPaymentMethod(String method) {
		keep("setPaymentMethod", method);
	}

	public void setDiscountWithTaxes(String first, String second) {
		keep("setDiscountWithTaxes", first, second);
	}

	public void setStatus(String status) {
		keep("setStatus", status);
	}

	public void xt_sendTag() {
		Map<String, String> tag = new LinkedHashMap<>(params);
		for (int i = 0; i < products.size(); i++) {
			tag.put("xt_addProduct" + (i + 1), products.get(i).toString());
		}
		ATTag.send(tag);
	}

	private void keep(String call, Object... values) {
		params.put(call, TextUtils.join(",", Arrays.asList(values)));
	}
}
