/*
 * Represents one product return, persisted by ActiveAndroid in table ProductReturn and mapped from
 * JSON through its exposed fields. The status code, reason phrase and empty flag are plain
 * in-memory fields outside both mappings. The boolean constructor creates a placeholder whose
 * return data stays null.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "ProductReturn")
public class ProductReturn extends Model implements Serializable {

    private static final long serialVersionUID = -1800258063275867113L;

    /**
     * This field has no annotations, so it is neither saved to the table nor read from JSON that
     * honours only exposed fields; callers set it.
     */
    private int statusCode;

    private String reasonPhrase;

    /**
     * The explicit false matches the default, and only the boolean constructor overrides it.
     */
    private boolean emptyObject = false;

    @Column(name = "productreturn_id")
    @Expose
    private String productreturn_id;

    @Column(name = "return_timestamp")
    @Expose
    private String return_timestamp;

    @Column(name = "order_id")
    @Expose
    private String order_id;

    @Column(name = "offer_title")
    @Expose
    private String offer_title;

    /**
     * The return status is a free-form string; no set of allowed values is enforced.
     */
    @Column(name = "status")
    @Expose
    private String status;

    public ProductReturn() {

    }

    public ProductReturn(boolean emptyObject) {

        this.emptyObject = emptyObject;

    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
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

    public String getProductreturn_id() {
        return productreturn_id;
    }

    /**
     * The parameter is named id but it writes productreturn_id, not the row identifier of the
     * Model base class.
     */
    public void setProductreturn_id(String id) {
        this.productreturn_id = id;
    }

    public String getReturn_timestamp() {
        return return_timestamp;
    }

    public void setReturn_timestamp(String return_timestamp) {
        this.return_timestamp = return_timestamp;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


}
