/*
 * Holds one product offer as mapped from JSON. It carries identifiers, title and brand, image URLs
 * in several sizes, and the flags is_3x, is_flash, is_private, is_destock and is_sale. Price, tax,
 * rating, stock and cart values are kept as strings. Besides getters and setters, copy builds a
 * second instance field by field and toString prints every field.
 */
package com.fenvotix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BrandProduct implements Serializable {

	/**
	 * With a fixed UID, adding a field keeps older serialized forms readable by Java
	 * serialization, and the new field takes its default value.
	 */
	private static final long serialVersionUID = 3252265523556416377L;

	@SuppressWarnings("unused")
	@Expose
	private String site_url;
	
	@SuppressWarnings("unused")
	@Expose
	private String img_url;
	
	/**
	 * product_id and offer_reference are separate identifiers; copy and toString carry both.
	 */
	@Expose
	private String product_id;
	
	@Expose
	private String offer_reference;
	
	@Expose
	private String title;
	
	@SuppressWarnings("unused")
	@Expose
	private String brand;
	
	@SuppressWarnings("unused")
	@Expose
	private String url;
	
	@Expose
	private String img_s;
	
	@Expose
	private String img_m;
	
	@Expose
	private String img_l;
	
	@SuppressWarnings("unused")
	@Expose
	private String img_xl;
	
	//Est-ce que on peut diviser le prix global en plusieurs quotités
	@Expose
	private boolean is_3x;
	
	@Expose
	private boolean is_flash;

	@Expose
	private boolean is_private;
	
	//Est-ce que le produit est soldé?
	@Expose
	private boolean is_destock;
	
	//Est-ce que le produit a été soldé?
	@Expose 
	private boolean is_sale;
	
	/**
	 * Prices, tax and counts stay in the string form received; this class never parses them or
	 * does arithmetic on them.
	 */
	@SuppressWarnings("unused")
	@Expose
	private String price;
	
	@SuppressWarnings("unused")
	@Expose
	private String tax;
	
	@SuppressWarnings("unused")
	@Expose
	private String d3e;
	
	@SuppressWarnings("unused")
	@Expose 
	private String price_base;
	
	@SuppressWarnings("unused")
	@Expose
	private String price_3x;
	
	@SuppressWarnings("unused")
	@Expose 
	private String review_count;
	
	@SuppressWarnings("unused")
	@Expose
	private String rating;
	
	@Expose 
	private String stock_label;
	
	@SuppressWarnings("unused")
	@Expose
	private String stock_code;
	
	@SuppressWarnings("unused")
	@Expose 
	private String cart_id;
	
	@SuppressWarnings("unused")
	@Expose 
	private String flash_sale_date_end;
	
	public String getSite_url() {
		return site_url;
	}

	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String id) {
		this.product_id = id;
	}

	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_s() {
		return img_s;
	}

	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}
	
	public String getImg_m() {
		return img_m;
	}

	public void setImg_m(String img_m) {
		this.img_m = img_m;
	}

	public String getImg_l() {
		return img_l;
	}

	public void setImg_l(String img_l) {
		this.img_l = img_l;
	}

	public boolean getIs_3x() {
		return is_3x;
	}

	public void setIs_3x(boolean is_3x) {
		this.is_3x = is_3x;
	}

	public boolean getIs_flash() {
		return is_flash;
	}

	public void setIs_flash(boolean is_flash) {
		this.is_flash = is_flash;
	}

	public boolean getIs_private() {
		return is_private;
	}

	public void setIs_private(boolean is_private) {
		this.is_private = is_private;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getD3e() {
		return d3e;
	}

	public void setD3e(String d3e) {
		this.d3e = d3e;
	}

	public String getPrice_base() {
		return price_base;
	}

	public void setPrice_base(String price_base) {
		this.price_base = price_base;
	}

	public String getReview_count() {
		return review_count;
	}

	public void setReview_count(String review_count) {
		this.review_count = review_count;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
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

	public String getImg_xl() {
		return img_xl;
	}

	public void setImg_xl(String img_xl) {
		this.img_xl = img_xl;
	}

	public boolean getIs_destock() {
		return is_destock;
	}

	public void setIs_destock(boolean is_destock) {
		this.is_destock = is_destock;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public boolean getIs_sale() {
		return is_sale;
	}

	public void setIs_sale(boolean is_sale) {
		this.is_sale = is_sale;
	}
	
	public String getPrice_3x() {
		return price_3x;
	}

	public void setPrice_3x(String price_3x) {
		this.price_3x = price_3x;
	}
	
	public String getFlash_sale_date_end() {
		return flash_sale_date_end;
	}

	public void setFlash_sale_date_end(String flash_sale_date_end) {
		this.flash_sale_date_end = flash_sale_date_end;
	}

	/**
	 * Prints all 27 fields in declaration order; a null string prints as null.
	 */
	@Override
	public String toString() {
		return "BrandProduct [site_url=" + site_url + ", img_url=" + img_url
				+ ", product_id=" + product_id + ", offer_reference="
				+ offer_reference + ", title=" + title + ", brand=" + brand
				+ ", url=" + url + ", img_s=" + img_s + ", img_m=" + img_m
				+ ", img_l=" + img_l + ", img_xl=" + img_xl + ", is_3x="
				+ is_3x + ", is_flash=" + is_flash + ", is_private="
				+ is_private + ", is_destock=" + is_destock + ", is_sale="
				+ is_sale + ", price=" + price + ", tax=" + tax + ", d3e="
				+ d3e + ", price_base=" + price_base + ", price_3x=" + price_3x
				+ ", review_count=" + review_count + ", rating=" + rating
				+ ", stock_label=" + stock_label + ", stock_code=" + stock_code
				+ ", cart_id=" + cart_id + ", flash_sale_date_end=" + flash_sale_date_end + "]";
	}
	
	/**
	 * Copies all 27 fields through their setters into a new instance. Every field is a String or a
	 * boolean, and Strings are immutable, so the copy shares no changeable state with the
	 * original. A field added to the class must also be added here, or the copy leaves it null or
	 * false.
	 */
	public BrandProduct copy() {
		BrandProduct product = new BrandProduct();
		product.setBrand(this.brand);
		product.setCart_id(this.cart_id);
		product.setD3e(this.d3e);
		product.setFlash_sale_date_end(this.flash_sale_date_end);
		product.setImg_l(this.img_l);
		product.setImg_m(this.img_m);
		product.setImg_s(this.img_s);
		product.setImg_url(this.img_url);
		product.setImg_xl(this.img_xl);
		product.setIs_3x(this.is_3x);
		product.setIs_destock(this.is_destock);
		product.setIs_flash(this.is_flash);
		product.setIs_private(this.is_private);
		product.setIs_sale(this.is_sale);
		product.setOffer_reference(this.offer_reference);
		product.setPrice(this.price);
		product.setPrice_3x(this.price_3x);
		product.setPrice_base(this.price_base);
		product.setProduct_id(this.product_id);
		product.setRating(this.rating);
		product.setReview_count(this.review_count);
		product.setSite_url(this.site_url);
		product.setStock_code(this.stock_code);
		product.setStock_label(this.stock_label);
		product.setTax(this.tax);
		product.setTitle(this.title);
		product.setUrl(this.url);
		return product;
	}	
		
}
