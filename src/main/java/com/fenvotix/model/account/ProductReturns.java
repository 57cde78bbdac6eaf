/*
 * Groups a list of returns, an optional single return detail and the response status into one
 * Gson-mapped object. It is not an ActiveAndroid model, so nothing here is saved to the database.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ProductReturns implements Serializable {

    private static final long serialVersionUID = -6904931088465932894L;

    @Expose
    private List<ProductReturn> items;
    @Expose
    private ProductReturn productReturnDetail;
    /**
     * Unlike in ProductReturn, the status code, reason phrase and empty flag are exposed here, so
     * Gson reads and writes them with the rest.
     */
    @Expose
    private int statusCode;
    @Expose
    private String reasonPhrase;
    @Expose
    private boolean emptyObject = false;


    public ProductReturns() {

    }

    public ProductReturns(boolean emptyObject) {

        this.emptyObject = emptyObject;

    }

    /**
     * Null when the payload carried no items; no empty-list fallback is applied.
     */
    public List<ProductReturn> getItems() {
        return items;
    }

    public void setItems(List<ProductReturn> items) {
        this.items = items;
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

    public ProductReturn getProductReturnDetail() {
        return productReturnDetail;
    }

    public void setProductReturnDetail(ProductReturn productReturnDetail) {
        this.productReturnDetail = productReturnDetail;
    }

}
