/*
 * Holds the catalogue data of one product tied to an offer reference, stored by ActiveAndroid in
 * the OfferProduct table and read or written by Gson through @Expose. Descriptive strings, images
 * and the three DataNav levels (universe, area, category) are persisted columns, while attributes
 * and complement have neither @Column nor @Expose and live only on the object. Accessors read or
 * write one field each without checks, and toString prints the persisted fields.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.fenvotix.model.ImgItem;

import java.io.Serializable;
import java.util.List;

@Table(name = "OfferProduct")
public class Product extends Model implements Serializable  {
	
	/**
	 * Fixed version id for Java serialization; a non-null attributes or complement value is
	 * written too, so its class must be Serializable or writing fails with
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = -6048464858586006822L;

	/** the offer reference */
	@Column(name = "offer_reference")
	@Expose
	private String offer_reference;

	/** the product reference */
	@Column(name = " product_reference")
	@Expose
	private String product_reference;

	/** product page url on the site */
	@Column(name = " site_url")
	@Expose
	private String site_url;

	/** img_url is used to retrieve product image */
	@Column(name = " img_url")
	@Expose
	private String img_url;

	/** a simple description returned by service */
	@Column(name = " description")
	@Expose
	private String description;

	/** a long description of product with more detail */
	@Column(name = "long_description")
	@Expose
	private String long_description;

	/** the brand product trademark */
	@Column(name = " brand")
	@Expose
	private String brand;

	/** images of product */
	@Column(name = " images")
	@Expose
	private List<ImgItem> images;

	/** universe of product */
	@Column(name = " universe")
	@Expose
	private DataNav universe;

	/** area of product */
	@Column(name = " area")
	@Expose
	private DataNav area;

	/** category which cover product */
	@Column(name = " category")
	@Expose
	private DataNav category;

	/** ean code */
	@Column(name = " ean")
	@Expose
	private String ean;
	
	/**
	 * Other attributes that are not defined, there are usable for some categories of product
	 */
	private ProductAttribute attributes;

	
	/**
	 * Complement data of product
	 */
	private Complement complement;
	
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

	public String getProduct_reference() {
		return product_reference;
	}

	public void setProduct_reference(String product_reference) {
		this.product_reference = product_reference;
	}

	public String getOffer_reference() {
		return offer_reference;
	}

	public void setOffer_reference(String offer_reference) {
		this.offer_reference = offer_reference;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Returns the stored list itself rather than a copy, so a caller's edits change this product's
	 * images.
	 */
	public List<ImgItem> getImages() {
		return images;
	}

	public void setImages(List<ImgItem> images) {
		this.images = images;
	}

	/**
	 * Universe, area and category are three separate DataNav values; setting one leaves the others
	 * untouched.
	 */
	public DataNav getUniverse() {
		return universe;
	}

	public void setUniverse(DataNav universe) {
		this.universe = universe;
	}

	public DataNav getArea() {
		return area;
	}

	public void setArea(DataNav area) {
		this.area = area;
	}

	public DataNav getCategory() {
		return category;
	}

	public void setCategory(DataNav category) {
		this.category = category;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}
	
	public String getLong_description() {
		return long_description;
	}

	public void setLong_description(String long_description) {
		this.long_description = long_description;
	}
	
	/**
	 * Not a column, so this value is lost when the product is saved and later loaded back from the
	 * database.
	 */
	public ProductAttribute getAttributes() {
		return attributes;
	}

	public void setAttributes(ProductAttribute attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * Like attributes, complement is only held in memory, and it is also absent from toString.
	 */
	public Complement getComplement() {
		return complement;
	}

	public void setComplement(Complement complement) {
		this.complement = complement;
	}

	@Override
	public String toString() {
		// Lists all twelve @Column fields but leaves out attributes and complement; null fields
		// print as the word null.
		return "Product [site_url=" + site_url + ", img_url=" + img_url + ", product_reference=" + product_reference
				+ ", offer_reference=" + offer_reference + ", description=" + description + ", long_description="
				+ long_description + ", brand=" + brand + ", images=" + images + ", universe=" + universe + ", area="
				+ area + ", category=" + category + ", ean=" + ean + "]";
	}
}
