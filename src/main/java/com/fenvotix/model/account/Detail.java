/*
 * Holds one record of text values that ActiveAndroid stores as a row of the Detail table and that
 * Gson reads from or writes to JSON through the @Expose fields. Every field is a String, including
 * dates, quantities, rates and prices, so nothing is parsed or checked here and callers convert
 * values themselves. Each field has a plain getter and setter that read or replace it with no side
 * effect. Rows are written and read only through the save and query support inherited from Model.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "Detail")
public class Detail extends Model implements Serializable {

	/** Numero de version */
	private static final long serialVersionUID = -7542608264165869361L;
	
	@Expose
	@Column(name = "order_id")
	private String order_id;
	
	@Expose
	@Column(name = "order_date")
	private String order_date;
	
	@Expose
	@Column(name = "detail_id")
	private String detail_id;
	
	@Expose
	@Column(name = "detail_gm_id")
	private String detail_gm_id;
	
	@Expose
	@Column(name = "product_title")
	private String product_title;
	
	/**
	 * The quantity is kept as text, so a value such as "3" must be parsed by the caller before any
	 * arithmetic, and a null or non-numeric value is stored as it is.
	 */
	@Expose
	@Column(name = "product_quantity")
	private String product_quantity;
	
	@Expose
	@Column(name = "status")
	private String status;
	
	@Expose
	@Column(name = "status_date")
	private String status_date;
	
	/**
	 * Dates are kept as the raw strings received and their format is never checked, so comparing
	 * or ordering them needs parsing first.
	 */
	@Expose
	@Column(name = "bo_order_id")
	private String bo_order_id;
	
	@Expose
	@Column(name = "user_id")
	private String user_id;
	
	@Expose
	@Column(name = "brand")
	private String brand;
	
	@Expose
	@Column(name = "ref_bundle")
	private String ref_bundle;
	
	@Expose
	@Column(name = "domain_pdt")
	private String domain_pdt;
	
	@Expose
	@Column(name = "product_ref_number")
	private String product_ref_number;
	
	@Expose
	@Column(name = "parcel_expe_date")
	private String parcel_expe_date;
	
	@Expose
	@Column(name = "ol_date")
	private String ol_date;
	
	@Expose
	@Column(name = "ol_number")
	private String ol_number;
	
	@Expose
	@Column(name = "invoice_number")
	private String invoice_number;
	
	@Expose
	@Column(name = "invoice_date")
	private String invoice_date;
	
	@Expose
	@Column(name = "credit_note_number")
	private String credit_note_number;
	
	@Expose
	@Column(name = "credit_note_date")
	private String credit_note_date;
	
	@Expose
	@Column(name = "reimbursement_status")
	private String reimbursement_status;
	
	@Expose
	@Column(name = "reimbursement_date")
	private String reimbursement_date;
	
	@Expose
	@Column(name = "option_type")
	private String option_type;
	
	@Expose
	@Column(name = "univers_id")
	private String univers_id;
	
	@Expose
	@Column(name = "area_id")
	private String area_id;
	
	@Expose
	@Column(name = "area_title")
	private String area_title;
	
	@Expose
	@Column(name = "category_id")
	private String category_id;
	
	@Expose
	@Column(name = "category_title")
	private String category_title;
	
	/**
	 * Rates and amounts are text, so comparing them as strings is lexicographic: "10.50" sorts
	 * before "9.90" because '1' is less than '9'. They must be parsed to numbers for numeric order
	 * or sums.
	 */
	@Expose
	@Column(name = "vat_rate")
	private String vat_rate;
	
	@Expose
	@Column(name = "price_with_out_vat")
	private String price_with_out_vat;
	
	@Expose
	@Column(name = "price_with_vat")
	private String price_with_vat;
	
	@Expose
	@Column(name = "eco_tax_with_out_vat")
	private String eco_tax_with_out_vat;
	
	@Expose
	@Column(name = "ctr_or_unit_ht")
	private String ctr_or_unit_ht;
	
	@Expose
	@Column(name = "logistic_name")
	private String logistic_name;
	
	/**
	 * local_id is an ordinary text column filled from JSON or from its setter. The numeric row key
	 * that ActiveAndroid assigns on save is held by Model and returned by getId, not stored here.
	 */
	@Expose
	@Column(name = "local_id")
	private String local_id;
	
	@Expose
	@Column(name = "option_of_product_id")
	private String option_of_product_id;
	
	@Expose
	@Column(name = "stock_number")
	private String stock_number;
	
	/**
	 * The column is simply named type. Like every other field it has no default, so it stays null
	 * until JSON or setType supplies a value.
	 */
	@Expose
	@Column(name = "type")
	private String type;
	
	@Expose
	@Column(name = "customer_service_comments")
	private String customer_service_comments;
	
	/**
	 * Annotation order has no effect, so these fields map and serialize exactly like the ones
	 * above.
	 */
	@Column(name = "merchant_name")
	@Expose
	private String merchant_name;
	
	@Column(name = "logistic_ref_number")
	@Expose
	private String logistic_ref_number;
	
	@Column(name = "status_title")
	@Expose
	private String status_title;
	
	@Column(name = "number_of_merchant_gm")
	@Expose
	private String number_of_merchant_gm;
	
	/**
	 * Accessors only read and write the field. Gson and ActiveAndroid set fields directly by
	 * reflection, so logic added to a getter or setter does not run when a Detail is filled from
	 * JSON or from the table.
	 */
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getDetail_id() {
		return detail_id;
	}

	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}

	public String getDetail_gm_id() {
		return detail_gm_id;
	}

	public void setDetail_gm_id(String detail_gm_id) {
		this.detail_gm_id = detail_gm_id;
	}

	public String getProduct_title() {
		return product_title;
	}

	public void setProduct_title(String product_title) {
		this.product_title = product_title;
	}

	public String getProduct_quantity() {
		return product_quantity;
	}

	public void setProduct_quantity(String product_quantity) {
		this.product_quantity = product_quantity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_date() {
		return status_date;
	}

	public void setStatus_date(String status_date) {
		this.status_date = status_date;
	}

	public String getBo_order_id() {
		return bo_order_id;
	}

	public void setBo_order_id(String bo_order_id) {
		this.bo_order_id = bo_order_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getRef_bundle() {
		return ref_bundle;
	}

	public void setRef_bundle(String ref_bundle) {
		this.ref_bundle = ref_bundle;
	}

	public String getDomain_pdt() {
		return domain_pdt;
	}

	public void setDomain_pdt(String domain_pdt) {
		this.domain_pdt = domain_pdt;
	}

	public String getProduct_ref_number() {
		return product_ref_number;
	}

	public void setProduct_ref_number(String product_ref_number) {
		this.product_ref_number = product_ref_number;
	}

	public String getParcel_expe_date() {
		return parcel_expe_date;
	}

	public void setParcel_expe_date(String parcel_expe_date) {
		this.parcel_expe_date = parcel_expe_date;
	}

	public String getOl_number() {
		return ol_number;
	}

	public void setOl_number(String ol_number) {
		this.ol_number = ol_number;
	}

	public String getOl_date() {
		return ol_date;
	}

	public void setOl_date(String ol_date) {
		this.ol_date = ol_date;
	}

	public String getInvoice_number() {
		return invoice_number;
	}

	public void setInvoice_number(String invoice_number) {
		this.invoice_number = invoice_number;
	}

	public String getInvoice_date() {
		return invoice_date;
	}

	public void setInvoice_date(String invoice_date) {
		this.invoice_date = invoice_date;
	}

	public String getCredit_note_number() {
		return credit_note_number;
	}

	public void setCredit_note_number(String credit_note_number) {
		this.credit_note_number = credit_note_number;
	}

	public String getCredit_note_date() {
		return credit_note_date;
	}

	public void setCredit_note_date(String credit_note_date) {
		this.credit_note_date = credit_note_date;
	}

	public String getReimbursement_status() {
		return reimbursement_status;
	}

	public void setReimbursement_status(String reimbursement_status) {
		this.reimbursement_status = reimbursement_status;
	}

	public String getReimbursement_date() {
		return reimbursement_date;
	}

	public void setReimbursement_date(String reimbursement_date) {
		this.reimbursement_date = reimbursement_date;
	}

	public String getOption_type() {
		return option_type;
	}

	public void setOption_type(String option_type) {
		this.option_type = option_type;
	}

	public String getUnivers_id() {
		return univers_id;
	}

	public void setUnivers_id(String univers_id) {
		this.univers_id = univers_id;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_title() {
		return area_title;
	}

	public void setArea_title(String area_title) {
		this.area_title = area_title;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_title() {
		return category_title;
	}

	public void setCategory_title(String category_title) {
		this.category_title = category_title;
	}

	public String getVat_rate() {
		return vat_rate;
	}

	public void setVat_rate(String vat_rate) {
		this.vat_rate = vat_rate;
	}

	public String getPrice_with_out_vat() {
		return price_with_out_vat;
	}

	public void setPrice_with_out_vat(String price_with_out_vat) {
		this.price_with_out_vat = price_with_out_vat;
	}

	public String getPrice_with_vat() {
		return price_with_vat;
	}

	public void setPrice_with_vat(String price_with_vat) {
		this.price_with_vat = price_with_vat;
	}

	public String getEco_tax_with_out_vat() {
		return eco_tax_with_out_vat;
	}

	public void setEco_tax_with_out_vat(String eco_tax_with_out_vat) {
		this.eco_tax_with_out_vat = eco_tax_with_out_vat;
	}

	public String getCtr_or_unit_ht() {
		return ctr_or_unit_ht;
	}

	public void setCtr_or_unit_ht(String ctr_or_unit_ht) {
		this.ctr_or_unit_ht = ctr_or_unit_ht;
	}

	public String getLogistic_name() {
		return logistic_name;
	}

	public void setLogistic_name(String logistic_name) {
		this.logistic_name = logistic_name;
	}

	public String getLocal_id() {
		return local_id;
	}

	public void setLocal_id(String local_id) {
		this.local_id = local_id;
	}

	public String getOption_of_product_id() {
		return option_of_product_id;
	}

	public void setOption_of_product_id(String option_of_product_id) {
		this.option_of_product_id = option_of_product_id;
	}

	public String getStock_number() {
		return stock_number;
	}

	public void setStock_number(String stock_number) {
		this.stock_number = stock_number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCustomer_service_comments() {
		return customer_service_comments;
	}

	public void setCustomer_service_comments(String customer_service_comments) {
		this.customer_service_comments = customer_service_comments;
	}

	/**
	 * These four accessors use camel-case names while the fields, and so the JSON keys, stay snake
	 * case. Code that builds or reads JSON by hand must use merchant_name and the like, not
	 * merchantName.
	 */
	public String getMerchantName() {
		return merchant_name;
	}

	public void setMerchantName(String merchantName) {
		this.merchant_name = merchantName;
	}

	public String getLogisticRefNumber() {
		return logistic_ref_number;
	}

	public void setLogisticRefNumber(String logisticRefNumber) {
		this.logistic_ref_number = logisticRefNumber;
	}

	public String getStatusTitle() {
		return status_title;
	}

	public void setStatusTitle(String statusTitle) {
		this.status_title = statusTitle;
	}

	public String getNumberOfMerchantGm() {
		return number_of_merchant_gm;
	}

	public void setNumberOfMerchantGm(String numberOfMerchantGm) {
		this.number_of_merchant_gm = numberOfMerchantGm;
	}
}
