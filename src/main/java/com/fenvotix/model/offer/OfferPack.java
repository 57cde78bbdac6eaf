/*
 * Holds one pack that pairs a main offer with an option offer as a single flat record: offer_*
 * fields describe the main offer, option_* fields the option, and pack_id, cart_id, img_url and
 * rba sit beside them. Every instance field carries @Column, which maps it to a column of the
 * OfferPack table through ActiveAndroid, and @Expose, which lets a Gson instance built to honour
 * that annotation read and write it. Getters and setters touch one field each with no checks, so
 * nulls and any number pass straight through, and no field is computed from another.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Class reprensentating an offer pack, 
 * he contains two offer, an offer and one service offer
 * 
 * The pack is persisted in db
 */
@Table(name = "OfferPack")
public class OfferPack extends Model implements Serializable {

	/**
	 * Fixed so that instances written with Java serialization still deserialize after the class
	 * changes; a different value makes reading previously serialized packs fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2498439897033605719L;

	/* ---------- offer data --------------- */

	/** url of image offer */
	@Column(name = "img_url")
	@Expose
	private String img_url;

	/** pack identifier */
	@Column(name = "pack_id")
	@Expose
	private String pack_id;
	
	/** identifier of current offer*/
	@Column(name = "offer_reference")
	@Expose
	private String offer_reference;
	
	/** cart identifier */
	@Column(name = "cart_id")
	@Expose
	private String cart_id;
	
	/** the offer title */
	@Column(name = "offer_title")
	@Expose
	private String offer_title;
	
	/** the offer price */
	@Column(name = "offer_price")
	@Expose
	private double offer_price;
	
	/** the offer tax */
	@Column(name = "offer_tax")
	@Expose
	private double offer_tax;
	
	/** the offer image url */
	@Column(name = "offer_img_s")
	@Expose
	private String offer_img_s;
	
	
	

	/* ---------- option data --------------- */

	/** reference of associated option offer */
	@Column(name = "option_reference")
	@Expose
	private String option_reference;
	
	/** title fo option offer */
	@Column(name = "option_title")
	@Expose
	private String option_title;

	/** base price of option offer */
	@Column(name = "option_price_base")
	@Expose
	private double option_price_base;

	/** price of option offer */
	@Column(name = "option_price")
	@Expose
	private double option_price;

	/** the option offer tax */
	@Column(name = "option_tax")
	@Expose
	private double option_tax;
	
	/** option offer image */
	@Column(name = "option_img_s")
	@Expose
	private String option_img_s;

	/** option discount*/
	@Column(name = "option_discount")
	@Expose
	private double option_discount;

	/** option stock code*/
	@Column(name = "option_stock_code")
	@Expose
	private String option_stock_code;

	/** option stock label*/
	@Column(name = "option_stock_label")
	@Expose
	private String option_stock_label;
	
	/**
	 * Stored and exchanged under the name rba, like its field; as a String it stays null until
	 * Gson or setRba fills it.
	 */
	@Column(name = "rba")
	@Expose
	private String rba;
	
	/**
	 * Pack-level image URL, kept in column img_url and separate from offer_img_s and option_img_s;
	 * setting one never changes the others.
	 */
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getPack_id() {
		return pack_id;
	}

	public void setPack_id(String pack_id) {
		this.pack_id = pack_id;
	}

	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getOffer_title() {
		return offer_title;
	}

	public void setOffer_title(String offer_title) {
		this.offer_title = offer_title;
	}

	/**
	 * Prices, taxes and their option counterparts are primitive doubles, so an unset value reads
	 * as 0.0 and cannot be told apart from a real zero.
	 */
	public double getOffer_price() {
		return offer_price;
	}

	public void setOffer_price(double offer_price) {
		this.offer_price = offer_price;
	}

	public double getOffer_tax() {
		return offer_tax;
	}

	public void setOffer_tax(double offer_tax) {
		this.offer_tax = offer_tax;
	}

	public String getOffer_img_s() {
		return offer_img_s;
	}

	public void setOffer_img_s(String offer_img_s) {
		this.offer_img_s = offer_img_s;
	}

	public String getOption_reference() {
		return option_reference;
	}

	public void setOption_reference(String option_reference) {
		this.option_reference = option_reference;
	}

	public String getOption_title() {
		return option_title;
	}

	public void setOption_title(String option_title) {
		this.option_title = option_title;
	}

	/**
	 * Base price and price of the option are two independent columns; nothing here derives one
	 * from the other or from option_discount.
	 */
	public double getOption_price_base() {
		return option_price_base;
	}

	public void setOption_price_base(double option_price_base) {
		this.option_price_base = option_price_base;
	}

	public void setOption_price(double option_price) {
		this.option_price = option_price;
	}

	public double getOption_tax() {
		return option_tax;
	}

	public void setOption_tax(double option_tax) {
		this.option_tax = option_tax;
	}

	public String getOption_img_s() {
		return option_img_s;
	}

	public void setOption_img_s(String option_img_s) {
		this.option_img_s = option_img_s;
	}

	/**
	 * The discount is stored as given and is not applied to option_price or option_price_base by
	 * this class.
	 */
	public double getOption_discount() {
		return option_discount;
	}

	public void setOption_discount(double option_discount) {
		this.option_discount = option_discount;
	}

	public String getOption_stock_code() {
		return option_stock_code;
	}

	public void setOption_stock_code(String option_stock_code) {
		this.option_stock_code = option_stock_code;
	}

	/**
	 * Stock code and label are saved as two separate strings, with no link between them enforced.
	 */
	public String getOption_stock_label() {
		return option_stock_label;
	}

	public void setOption_stock_label(String option_stock_label) {
		this.option_stock_label = option_stock_label;
	}

	public String getRba() {
		return rba;
	}

	public void setRba(String rba) {
		this.rba = rba;
	}
}
