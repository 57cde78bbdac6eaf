/*
 * Describes one comparable offer for a product, with its prices, shipping minimums, stock,
 * attributes and merchant, stored by ActiveAndroid in the OfferComparable table. No field carries
 * @Expose, so a Gson instance built to require that annotation skips all of them. Each accessor
 * reads or writes one field with no checks.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "OfferComparable")
public class OtherOffers extends Model implements Serializable {
	
	/**
	 * Fixed version id for Java serialization; changing it breaks reading instances serialized
	 * before the change.
	 */
	private static final long serialVersionUID = 3852686423717386496L;

	/** Id of offer */
	@Column(name = "offer_reference")
	private String offer_reference;
	
	/* --------------- price section -------------- */
	
	/** item price */
	@Column(name = "price")
	private double price;
	
	/** item tax */
	@Column(name = "tax")
	private double tax;
	
	/** d3e tarif if product contains it */
	@Column(name = "d3e")
	private double d3e;
	
	/** base price */
	@Column(name = "price_base")
	private double price_base;
	
	/**
	 * Like the other price fields, a primitive double that reads as 0.0 until set, so zero and
	 * missing look the same.
	 */
	@Column(name = "price_3installments")
	private double price_3installments;

	/** minimum shipping price */
	@Column(name = "ship_min_price")
	private double ship_min_price;

	/** minimum shipping delay */
	@Column(name = "ship_min_delay")
	private int ship_min_delay;
	
	/**
	 * Stock label and code are kept as two free strings in their own columns; no check ties one to
	 * the other.
	 */
	@Column(name = "stock_label")
	private String stock_label;
	
	@Column(name = "stock_code")
	private String stock_code;
	
	/** Product attributes */
	@Column(name = "attrs")
	private List<Attribute> attrs;

	/** Merchant of current offer */
	@Column(name = "merchant")
	private Merchant merchant;
	
	/** cart_id is used to identify the cart offer */
	@Column(name = "cart_id")
	private String cart_id;
	
	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public double getD3e() {
		return d3e;
	}

	public void setD3e(double d3e) {
		this.d3e = d3e;
	}
	
	public double getPrice_base() {
		return price_base;
	}

	public void setPrice_base(double price_base) {
		this.price_base = price_base;
	}

	public double getPrice_3installments() {
		return price_3installments;
	}

	public void setPrice_3installments(double price_3installments) {
		this.price_3installments = price_3installments;
	}

	public double getShip_min_price() {
		return ship_min_price;
	}

	public void setShip_min_price(double ship_min_price) {
		this.ship_min_price = ship_min_price;
	}

	/**
	 * The delay is an int while the shipping price is a double; both read as 0 when unset.
	 */
	public int getShip_min_delay() {
		return ship_min_delay;
	}

	public void setShip_min_delay(int ship_min_delay) {
		this.ship_min_delay = ship_min_delay;
	}

	public String getStock_label() {
		return stock_label;
	}

	public void setStock_label(String stock_label) {
		this.stock_label = stock_label;
	}

	public String getStock_code() {
		return stock_code;
	}

	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<Attribute> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<Attribute> attrs) {
		this.attrs = attrs;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}
}
