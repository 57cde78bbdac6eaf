/*
 * Describes the shipping choice for one store within a cart: cart and store ids, installment
 * count, shipping amount, shipping type, special-financing eligibility, estimated delivery and
 * change timestamps, and the shipping address id. Shipment keeps a list of these and picks one by
 * store_id, the only field the shown code matches on. statusCode and reasonPhrase sit outside the
 * @Expose set and are written only through setters. It extends Model with table ShipMethod but
 * declares no @Column, so ActiveAndroid maps none of these fields to columns; they move through
 * Gson and Java serialization.
 */
package com.fenvotix.model.cart;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "ShipMethod")
public class ShipMethod extends Model implements Serializable {

    /**
     * Version stamp for Java serialization; Shipment holds ShipMethod objects in its list, so a
     * change also stops serialized Shipment data that contains them from loading.
     */
    private static final long serialVersionUID = -3986334492199682312L;
    @Expose
    private int cart_id;

    /**
     * Stored as sent; zero or a negative count is not rejected.
     */
    @Expose
    private int installment_number;

    /**
     * Double taken as sent, with no rounding or currency handling in this class.
     */
    @Expose
    private double shipping_amount;

    @Expose
    private int shipping_type_id;

    @Expose
    private String shipping_type_name;

    @Expose
    private boolean store_eligible_for_special_financing;

    /**
     * Compared with == by Shipment.getShipMethodByStoreId, so when two entries share a store_id
     * only the first is reachable through that lookup.
     */
    @Expose
    private int store_id;

    /**
     * The delivery estimate and both change timestamps stay as raw strings; nothing here parses or
     * orders them.
     */
    @Expose
    private String ts_estimated_delivery_date;

    @Expose
    private String ts_insert;

    @Expose
    private String ts_last_change;

    @Expose
    private int user_address_shipping_id;

    /**
     * Not exposed; statusCode and reasonPhrase stay 0 and null until setStatusCode and
     * setReasonPhrase run.
     */
    private int statusCode;

    private String reasonPhrase;

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public int getInstallment_number() {
        return installment_number;
    }

    public void setInstallment_number(int installment_number) {
        this.installment_number = installment_number;
    }

    public double getShipping_amount() {
        return shipping_amount;
    }

    public void setShipping_amount(double shipping_amount) {
        this.shipping_amount = shipping_amount;
    }

    public int getShipping_type_id() {
        return shipping_type_id;
    }

    public void setShipping_type_id(int shipping_type_id) {
        this.shipping_type_id = shipping_type_id;
    }

    public String getShipping_type_name() {
        return shipping_type_name;
    }

    public void setShipping_type_name(String shipping_type_name) {
        this.shipping_type_name = shipping_type_name;
    }

    public boolean isStore_eligible_for_special_financing() {
        return store_eligible_for_special_financing;
    }

    public void setStore_eligible_for_special_financing(boolean store_eligible_for_special_financing) {
        this.store_eligible_for_special_financing = store_eligible_for_special_financing;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getTs_estimated_delivery_date() {
        return ts_estimated_delivery_date;
    }

    public void setTs_estimated_delivery_date(String ts_estimated_delivery_date) {
        this.ts_estimated_delivery_date = ts_estimated_delivery_date;
    }

    public String getTs_insert() {
        return ts_insert;
    }

    public void setTs_insert(String ts_insert) {
        this.ts_insert = ts_insert;
    }

    public String getTs_last_change() {
        return ts_last_change;
    }

    public void setTs_last_change(String ts_last_change) {
        this.ts_last_change = ts_last_change;
    }

    public int getUser_address_shipping_id() {
        return user_address_shipping_id;
    }

    public void setUser_address_shipping_id(int user_address_shipping_id) {
        this.user_address_shipping_id = user_address_shipping_id;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        // Lists every field, including response metadata; Shipment.toString prints each list entry
        // through this method via the list's own toString.
        return "ShipMethod [cart_id=" + cart_id + ", installment_number="
                + installment_number + ", shipping_amount=" + shipping_amount
                + ", shipping_type_id=" + shipping_type_id
                + ", shipping_type_name=" + shipping_type_name
                + ", store_eligible_for_special_financing="
                + store_eligible_for_special_financing + ", store_id="
                + store_id + ", ts_estimated_delivery_date="
                + ts_estimated_delivery_date + ", ts_insert=" + ts_insert
                + ", ts_last_change=" + ts_last_change
                + ", user_address_shipping_id=" + user_address_shipping_id
                + ", statusCode=" + statusCode + ", reasonPhrase="
                + reasonPhrase + "]";
    }

}
