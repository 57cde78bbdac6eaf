/*
 * Persists a product's small image reference, brand and title as a row of the ActiveAndroid table
 * ProductCarrier, with the same three fields exposed to Gson. The accessors only store and return
 * values; the row id, save and delete come from Model.
 */
package com.fenvotix.model.cart;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "ProductCarrier")
public class ProductCarrier extends Model implements Serializable {

    private static final long serialVersionUID = 2890858085825118926L;
    /**
     * Column and JSON key both equal the field name, so img_s keeps this spelling in the table and
     * in the payload.
     */
    @Column(name = "img_s")
    @Expose
    private String img_s;

    @Column(name = "brand")
    @Expose
    private String brand;

    @Column(name = "title")
    @Expose
    private String title;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImg_s() {
        return img_s;
    }

    public void setImg_s(String img_s) {
        this.img_s = img_s;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
