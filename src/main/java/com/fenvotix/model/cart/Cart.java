/*
 * Holds one shopping cart as exchanged through Gson: its id, validity flags, header, line details,
 * carriers, billing and delivery addresses and a kind. It also holds a response status code,
 * reason phrase and empty-object marker; these are not @Expose, so a Gson instance that serializes
 * only exposed fields leaves them out. Both constructors give each cart its own network and
 * database helper and start kind at NULL.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;
import com.fenvotix.model.account.Address;
import com.fenvotix.util.CartNetworkHelper;
import com.fenvotix.util.DBHelper;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable {
	private static final long serialVersionUID = -7577346474087965594L;
	public CartNetworkHelper network_helper;
	public DBHelper db_helper;
	@Expose
	private int id;
	@Expose
	private boolean valid;
	@Expose
	private boolean must_revalidate;

	@Expose
	private CartHeader header;
	@Expose
	private CartDetails details;
	@Expose
	private List<CartCarrier> carriers;
	@Expose
	private Address billing;
	@Expose
	private Address delivery;
	@Expose
	private cartKind kind;

	/**
	 * Set only through the setters, except emptyObject, which only the boolean constructor sets
	 * and which has no setter here.
	 */
	private int statusCode;
	private String reasonPhrase;
	private boolean emptyObject;

	/**
	 * NULL is an ordinary constant used as the default kind; it is not a Java null.
	 */
	public enum cartKind {
		NULL, MX, GM, DS;
	}

	/**
	 * Passing true only records the marker; every other field is filled the same way as in the
	 * no-argument constructor.
	 */
	public Cart(boolean emptyObject) {
		this.network_helper = new CartNetworkHelper();
		this.db_helper = new DBHelper();
		this.emptyObject = emptyObject;
		this.kind = cartKind.NULL;
	}

	/**
	 * Leaves emptyObject false. When Gson builds a Cart through this constructor, kind stays NULL
	 * unless the JSON supplies it.
	 */
	public Cart() {
		this.network_helper = new CartNetworkHelper();
		this.db_helper = new DBHelper();
		this.kind = cartKind.NULL;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isMust_revalidate() {
		return must_revalidate;
	}

	public void setMust_revalidate(boolean must_revalidate) {
		this.must_revalidate = must_revalidate;
	}

	public CartHeader getHeader() {
		return header;
	}

	public void setHeader(CartHeader header) {
		this.header = header;
	}

	public CartDetails getDetails() {
		return details;
	}

	public void setDetails(CartDetails details) {
		this.details = details;
	}

	public List<CartCarrier> getCarriers() {
		return carriers;
	}

	public void setCarriers(List<CartCarrier> carriers) {
		this.carriers = carriers;
	}

	public Address getBilling() {
		return billing;
	}

	public void setBilling(Address billingaddress) {
		this.billing = billingaddress;
	}

	public Address getDelivery() {
		return delivery;
	}

	public void setDelivery(Address deliveryaddress) {
		this.delivery = deliveryaddress;
	}

	public void setCartKind(cartKind kind) {
		this.kind = kind;
	}

	/**
	 * Returns the constant's name, e.g. "MX" after setCartKind(cartKind.MX), or "NULL" when
	 * setCartKind was never called.
	 */
	public String getCartKind() {
		String result = this.kind.toString();
		return result;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
	
	public boolean isEmptyObject() {
		return emptyObject;
	}

	@Override
	public String toString() {
		return "Cart [network_helper=" + network_helper + ", db_helper="
				+ db_helper + ", id=" + id + ", valid=" + valid
				+ ", must_revalidate=" + must_revalidate + ", header=" + header
				+ ", details=" + details + ", carriers=" + carriers
				+ ", billing=" + billing + ", delivery=" + delivery
				+ ", statusCode=" + statusCode + ", reasonPhrase="
				+ reasonPhrase + ", emptyObject=" + emptyObject + "]";
	}

}
