/*
 * Maps a merchant to the ActiveAndroid table "Merchant" with three Gson-exposed string columns,
 * read and written through plain accessors. The no-argument constructor goes through Model's
 * constructor, and toString prints all three columns for logging.
 */
package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "Merchant")
public class Merchant extends Model implements Serializable {

	private static final long serialVersionUID = -160780257214068866L;
	
	/**
	 * Under Gson's default naming the JSON key is the field name, which here also equals the
	 * column name, so renaming a field changes both mappings.
	 */
	@Expose @Column(name = "merchant_id") private String merchant_id;
	@Expose @Column(name = "label") private String label;
	@Expose @Column(name = "terms_of_sale") private String terms_of_sale;
	
	
	public Merchant() {
		super();
	}


	public String getMerchant_id() {
		return merchant_id;
	}


	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public String getTerms_of_sale() {
		return terms_of_sale;
	}


	public void setTerms_of_sale(String terms_of_sale) {
		this.terms_of_sale = terms_of_sale;
	}


	@Override
	public String toString() {
		return "Merchant [merchant_id=" + merchant_id + ", label=" + label
				+ ", terms_of_sale=" + terms_of_sale + "]";
	}
	
	
}
