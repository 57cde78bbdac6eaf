/*
 * Stores one carrier delivery option, with its id, label, price, price label, title and delay,
 * both as a Gson-exposed bean and as a row of the ActiveAndroid table MethodCarrier. Each field is
 * mapped twice, by @Column to a table column and by @Expose to a JSON key, so changing a name
 * affects the database schema and the payload separately.
 */
package com.fenvotix.model.cart;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "MethodCarrier")
public class MethodCarrier extends Model implements Serializable {

    private static final long serialVersionUID = -4687105875447449175L;
    /**
     * method_carrier_id is a String of its own and is separate from the numeric row id that
     * ActiveAndroid's Model assigns on save.
     */
    @Column(name = "method_carrier_id")
    @Expose
    private String method_carrier_id;

    @Column(name = "label")
    @Expose
    private String label;

    /**
     * price holds the number and price_label holds text; neither setter updates the other.
     */
    @Column(name = "price")
    @Expose
    private double price;

    @Column(name = "price_label")
    @Expose
    private String price_label;

    @Column(name = "method_title")
    @Expose
    private String method_title;

    @Column(name = "method_delay")
    @Expose
    private String method_delay;

    public String getMethod_carrier_id() {
        return method_carrier_id;
    }

    public void setMethod_carrier_id(String method_carrier_id) {
        this.method_carrier_id = method_carrier_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPrice_label() {
        return price_label;
    }

    public void setPrice_label(String price_label) {
        this.price_label = price_label;
    }

    public String getMethod_title() {
        return method_title;
    }

    public void setMethod_title(String method_title) {
        this.method_title = method_title;
    }

    public String getMethod_delay() {
        return method_delay;
    }

    public void setMethod_delay(String method_delay) {
        this.method_delay = method_delay;
    }


}
