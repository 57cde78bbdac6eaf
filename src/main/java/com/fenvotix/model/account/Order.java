/*
 * Holds one customer order both as an ActiveAndroid row in table Order_ and as a Gson-mapped
 * object. Fields that carry @Column and @Expose are stored and read from JSON. The locking,
 * status-list, shop-name and response-status fields carry neither annotation and live only in
 * memory. Callers fill an order through setters or deserialization and read it through getters
 * that hand back stored references unchanged, with no validation or copying. The boolean
 * constructor builds a placeholder flagged as empty instead of a real order.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * The table is named Order_, not Order, because ORDER is an SQL keyword; raw queries against it
 * must use the underscored name.
 */
@Table(name = "Order_")
public class Order extends Model implements Serializable {

    /**
     * The fixed version id keeps Java-serialized orders readable after the class changes; alter it
     * only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 4134128664881139253L;

    @Column(name = "order_id")
    @Expose
    private String order_id;

    @Column(name = "order_date")
    @Expose
    private String order_date;

    @Column(name = "bo_order_id")
    @Expose
    private String bo_order_id;

    @Column(name = "user_id")
    @Expose
    private String user_id;

    /**
     * The column is spelled invoice_compagny, while the field and its accessors say company; SQL
     * written against the table must use the column spelling.
     */
    @Column(name = "invoice_compagny")
    @Expose
    private String invoice_company;
    @Column(name = "invoice_last_name")
    @Expose
    private String invoice_last_name;
    @Column(name = "invoice_first_name")
    @Expose
    private String invoice_first_name;
    @Column(name = "invoice_address")
    @Expose
    private String invoice_address;
    @Column(name = "invoice_zip_code")
    @Expose
    private String invoice_zip_code;
    @Column(name = "invoice_city")
    @Expose
    private String invoice_city;
    @Column(name = "invoice_country")
    @Expose
    private String invoice_country;
    @Column(name = "invoice_telephone")
    @Expose
    private String invoice_telephone;
    @Column(name = "invoice_fax")
    @Expose
    private String invoice_fax;
    @Column(name = "email")
    @Expose
    private String email;

    /**
     * The delivery fields mirror the invoice block and add a civility column; nothing compares
     * them with the invoice values, so either block may be null independently.
     */
    @Column(name = "delivery_company")
    @Expose
    private String delivery_company;
    @Column(name = "delivery_civility")
    @Expose
    private String delivery_civility;
    @Column(name = "delivery_last_name")
    @Expose
    private String delivery_last_name;
    @Column(name = "delivery_first_name")
    @Expose
    private String delivery_first_name;
    @Column(name = "delivery_address")
    @Expose
    private String delivery_address;
    @Column(name = "delivery_zip_code")
    @Expose
    private String delivery_zip_code;
    @Column(name = "delivery_city")
    @Expose
    private String delivery_city;
    @Column(name = "delivery_country")
    @Expose
    private String delivery_country;
    @Column(name = "delivery_telephone")
    @Expose
    private String delivery_telephone;
    @Column(name = "delivery_fax")
    @Expose
    private String delivery_fax;

    /**
     * Warranty, order type and payment type are kept as raw strings with no parsing or range check
     * here, so callers interpret their values.
     */
    @Column(name = "gold_warranty")
    @Expose
    private String gold_warranty;
    @Column(name = "order_type")
    @Expose
    private String order_type;
    @Column(name = "payment_type")
    @Expose
    private String payment_type;
    private String locking_code;
    /**
     * This starts as the empty string, so getLocking_label returns non-null until a caller
     * explicitly passes null.
     */
    private String locking_label = "";

    /**
     * The line-item and shipment lists arrive with the order's JSON and stay null when the payload
     * omits them.
     */
    @Column(name = "details")
    @Expose
    private List<Detail> details;
    @Column(name = "shippings")
    @Expose
    private List<Shipping> shippings;

    /**
     * The status history and shop names have no annotations, so only explicit setter calls fill
     * them; otherwise they stay null.
     */
    private List<StatusOrder> statusArray;
    private List<String> shopNameArray;

    /**
     * The response status code and reason phrase travel with the object in memory only; they are
     * neither persisted nor exposed.
     */
    private int statusCode;
    private String reasonPhrase;
    /**
     * Only the boolean constructor sets this, so it stays false for orders built by the no-arg
     * constructor or by deserialization.
     */
    private boolean emptyObject;

    /**
     * Reflective builders such as ActiveAndroid and Gson can create instances through this
     * constructor. Gson calls it when present, so parsed orders also get the empty locking label.
     */
    public Order() {

    }

    /**
     * Builds a placeholder: every data field except the locking label stays null, and the empty
     * flag takes the given value.
     */
    public Order(boolean isEmptyObject) {
        this.emptyObject = isEmptyObject;
    }

    /**
     * Nothing in this class reads the status back except getStatusCode.
     */
    public void setStatusCode(int StatusCode) {
        this.statusCode = StatusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setReasonPhrase(String ReasonPhrase) {
        this.reasonPhrase = ReasonPhrase;
    }

    /**
     * Accessors pass values straight through with no trimming and no null substitution, so a key
     * missing from the JSON yields null here.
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

    public String getInvoice_company() {
        return invoice_company;
    }

    public void setInvoice_company(String invoice_company) {
        this.invoice_company = invoice_company;
    }

    public String getInvoice_last_name() {
        return invoice_last_name;
    }

    public void setInvoice_last_name(String invoice_last_name) {
        this.invoice_last_name = invoice_last_name;
    }

    public String getInvoice_first_name() {
        return invoice_first_name;
    }

    public void setInvoice_first_name(String invoice_first_name) {
        this.invoice_first_name = invoice_first_name;
    }

    public String getInvoice_address() {
        return invoice_address;
    }

    public void setInvoice_address(String invoice_address) {
        this.invoice_address = invoice_address;
    }

    public String getInvoice_zip_code() {
        return invoice_zip_code;
    }

    public void setInvoice_zip_code(String invoice_zip_code) {
        this.invoice_zip_code = invoice_zip_code;
    }

    public String getInvoice_city() {
        return invoice_city;
    }

    public void setInvoice_city(String invoice_city) {
        this.invoice_city = invoice_city;
    }

    public String getInvoice_country() {
        return invoice_country;
    }

    public void setInvoice_country(String invoice_country) {
        this.invoice_country = invoice_country;
    }

    public String getInvoice_telephone() {
        return invoice_telephone;
    }

    public void setInvoice_telephone(String invoice_telephone) {
        this.invoice_telephone = invoice_telephone;
    }

    public String getInvoice_fax() {
        return invoice_fax;
    }

    public void setInvoice_fax(String invoice_fax) {
        this.invoice_fax = invoice_fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDelivery_company() {
        return delivery_company;
    }

    public void setDelivery_company(String delivery_company) {
        this.delivery_company = delivery_company;
    }

    public String getDelivery_civility() {
        return delivery_civility;
    }

    public void setDelivery_civility(String delivery_civility) {
        this.delivery_civility = delivery_civility;
    }

    public String getDelivery_last_name() {
        return delivery_last_name;
    }

    public void setDelivery_last_name(String delivery_last_name) {
        this.delivery_last_name = delivery_last_name;
    }

    public String getDelivery_first_name() {
        return delivery_first_name;
    }

    public void setDelivery_first_name(String delivery_fist_name) {
        this.delivery_first_name = delivery_fist_name;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getDelivery_zip_code() {
        return delivery_zip_code;
    }

    public void setDelivery_zip_code(String delivery_zip_code) {
        this.delivery_zip_code = delivery_zip_code;
    }

    public String getDelivery_city() {
        return delivery_city;
    }

    public void setDelivery_city(String delivery_city) {
        this.delivery_city = delivery_city;
    }

    public String getDelivery_country() {
        return delivery_country;
    }

    public void setDelivery_country(String delivery_country) {
        this.delivery_country = delivery_country;
    }

    public String getDelivery_telephone() {
        return delivery_telephone;
    }

    public void setDelivery_telephone(String delivery_telephone) {
        this.delivery_telephone = delivery_telephone;
    }

    public String getDelivery_fax() {
        return delivery_fax;
    }

    public void setDelivery_fax(String delivery_fax) {
        this.delivery_fax = delivery_fax;
    }

    public String getGold_warranty() {
        return gold_warranty;
    }

    public void setGold_warranty(String gold_warranty) {
        this.gold_warranty = gold_warranty;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this order. The result is null when no details were set or parsed.
     */
    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public List<Shipping> getShippings() {
        return shippings;
    }

    public void setShippings(List<Shipping> shippings) {
        this.shippings = shippings;
    }

    /**
     * This is null unless setStatusArray was called; unlike the invoice wrapper, no empty-list
     * fallback is applied.
     */
    public List<StatusOrder> getStatusArray() {
        return statusArray;
    }

    public void setStatusArray(List<StatusOrder> statusArray) {
        this.statusArray = statusArray;
    }

    public List<String> getShopNameArray() {
        return shopNameArray;
    }

    public void setShopNameArray(List<String> shopNameArray) {
        this.shopNameArray = shopNameArray;
    }

    public String getLocking_code() {
        return locking_code;
    }

    public void setLocking_code(String locking_code) {
        this.locking_code = locking_code;
    }

    public String getLocking_label() {
        return locking_label;
    }

    /**
     * Plain assignment: null is accepted and replaces the empty-string default.
     */
    public void setLocking_label(String locking_label) {
        this.locking_label = locking_label;
    }
}
