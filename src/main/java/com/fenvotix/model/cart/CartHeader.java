/*
 * Holds the header of a shopping cart as a plain data bean: identifiers, status flags, money
 * totals with and without VAT, shipping totals and two timestamps kept as strings. The @Expose
 * fields form the JSON payload for Gson, while statusCode, reasonPhrase, url_payment and
 * emptyObject lie outside that set, so a Gson instance built with
 * excludeFieldsWithoutExposeAnnotation neither reads nor writes them. No method computes or checks
 * anything: each getter returns the stored value and each setter overwrites it. The totals
 * therefore agree with each other only if whoever fills the bean keeps them so. toString renders
 * every field for logging.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CartHeader implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes CartHeader bytes serialized
     * earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -4719944299997312687L;
    @Expose
    private int channel_id;

    @Expose
    private String currency;

    @Expose
    private int id;

    @Expose
    private int insert_channel_id;

    /**
     * The setters run whatever locked holds; the flag has no effect inside this class and is only
     * stored and returned.
     */
    @Expose
    private boolean locked;

    @Expose
    private int master_id;

    @Expose
    private int site_id;

    @Expose
    private int status;

    /**
     * Every amount is a double holding exactly what was set or parsed; nothing here derives one
     * total from another, such as total_price from the store and others parts.
     */
    @Expose
    private double total_price;

    @Expose
    private double total_price_store;

    @Expose
    private double total_price_store_without_vat;

    @Expose
    private double total_price_others;

    @Expose
    private double total_price_others_without_vat;

    @Expose
    private double discount_price;

    @Expose
    private double discount_price_without_vat;

    @Expose
    private double shipping_total;

    @Expose
    private double shipping_total_without_others;

    /**
     * Timestamps stay as raw strings from the payload; no parsing happens here, so format and
     * time-zone handling belong to the reader.
     */
    @Expose
    private String ts_insert;

    @Expose
    private String ts_last_change_last;

    @Expose
    private int user_address_billing_id;

    @Expose
    private int user_id;

    @Expose
    private int synchronize;

    @Expose
    private int version;

    @Expose
    private double grand_total;

    @Expose
    private double total_vat;

    private String url_payment;

    /**
     * statusCode and reasonPhrase carry response metadata beside the data; they get values only
     * through their setters and stay 0 and null until then.
     */
    private int statusCode;

    private String reasonPhrase;

    /**
     * Only the one-argument constructor sets this flag and there is no setter, so an instance made
     * with the no-arg constructor reports false, and Gson with exposure filtering never changes
     * it.
     */
    private boolean emptyObject;

    public CartHeader() {
    }

    /**
     * Marks a placeholder instance: new CartHeader(true) gives isEmptyObject() true with every
     * other field at its default of 0, false or null.
     */
    public CartHeader(boolean emptyObject) {
        this.emptyObject = emptyObject;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInsert_channel_id() {
        return insert_channel_id;
    }

    public void setInsert_channel_id(int insert_channel_id) {
        this.insert_channel_id = insert_channel_id;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getMaster_id() {
        return master_id;
    }

    public void setMaster_id(int master_id) {
        this.master_id = master_id;
    }

    public int getSite_id() {
        return site_id;
    }

    public void setSite_id(int site_id) {
        this.site_id = site_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public double getTotal_price_store() {
        return total_price_store;
    }

    public void setTotal_price_store(double total_price_store) {
        this.total_price_store = total_price_store;
    }

    public double getTotal_price_store_without_vat() {
        return total_price_store_without_vat;
    }

    public void setTotal_price_store_without_vat(double total_price_store_without_vat) {
        this.total_price_store_without_vat = total_price_store_without_vat;
    }

    public double getTotal_price_others() {
        return total_price_others;
    }

    public void setTotal_price_others(double total_price_others) {
        this.total_price_others = total_price_others;
    }

    public double getTotal_price_others_without_vat() {
        return total_price_others_without_vat;
    }

    public void setTotal_price_others_without_vat(double total_price_others_without_vat) {
        this.total_price_others_without_vat = total_price_others_without_vat;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public double getDiscount_price_without_vat() {
        return discount_price_without_vat;
    }

    public void setDiscount_price_without_vat(double discount_price_without_vat) {
        this.discount_price_without_vat = discount_price_without_vat;
    }

    public double getShipping_total() {
        return shipping_total;
    }

    public void setShipping_total(double shipping_total) {
        this.shipping_total = shipping_total;
    }

    public double getShipping_total_without_others() {
        return shipping_total_without_others;
    }

    public void setShipping_total_without_others(double shipping_total_without_others) {
        this.shipping_total_without_others = shipping_total_without_others;
    }

    public String getTs_insert() {
        return ts_insert;
    }

    public void setTs_insert(String ts_insert) {
        this.ts_insert = ts_insert;
    }

    public String getTs_last_change_last() {
        return ts_last_change_last;
    }

    public void setTs_last_change_last(String ts_last_change_last) {
        this.ts_last_change_last = ts_last_change_last;
    }

    public int getUser_address_billing_id() {
        return user_address_billing_id;
    }

    public void setUser_address_billing_id(int user_address_billing_id) {
        this.user_address_billing_id = user_address_billing_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getSynchronize() {
        return synchronize;
    }

    public void setSynchronize(int synchronize) {
        this.synchronize = synchronize;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public double getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(double grand_total) {
        this.grand_total = grand_total;
    }

    public double getTotal_vat() {
        return total_vat;
    }

    public void setTotal_vat(double total_vat) {
        this.total_vat = total_vat;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Writes statusCode, not the exposed status field, despite the parameter name; the cart's own
     * status keeps its value.
     */
    public void setStatusCode(int status) {
        this.statusCode = status;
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
        // Prints statusCode, reasonPhrase and emptyObject first, then every data field including
        // url_payment; a null string appears as the text null.
        return "CartHeader [statusCode=" + statusCode + ", reasonPhrase="
                + reasonPhrase + ", emptyObject=" + emptyObject
                + ", channel_id=" + channel_id + ", currency=" + currency
                + ", id=" + id + ", insert_channel_id=" + insert_channel_id
                + ", locked=" + locked + ", master_id=" + master_id
                + ", site_id=" + site_id + ", status=" + status
                + ", total_price=" + total_price + ", total_price_store="
                + total_price_store + ", total_price_store_without_vat="
                + total_price_store_without_vat + ", total_price_others="
                + total_price_others + ", total_price_others_without_vat="
                + total_price_others_without_vat + ", discount_price="
                + discount_price + ", discount_price_without_vat="
                + discount_price_without_vat + ", shipping_total="
                + shipping_total + ", shipping_total_without_others="
                + shipping_total_without_others + ", ts_insert=" + ts_insert
                + ", ts_last_change_last=" + ts_last_change_last
                + ", user_address_billing_id=" + user_address_billing_id
                + ", user_id=" + user_id + ", synchronize=" + synchronize
                + ", version=" + version + ", grand_total=" + grand_total
                + ", total_vat=" + total_vat + ", url_payment=" + url_payment
                + "]";
    }


}
