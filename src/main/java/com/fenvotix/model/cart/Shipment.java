/*
 * Wraps a list of ShipMethod entries with a count, plus response metadata and an empty-placeholder
 * flag that, unlike in CartHeader and Relay, has a setter here. getShipMethodByStoreId is the one
 * lookup and scans items for a matching store id.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Shipment implements Serializable {

    private static final long serialVersionUID = -7950056949490967064L;

    private boolean emptyObject = false;

    private int statusCode;

    private String reasonPhrase;

    /**
     * count is stored as received and is never compared with items.size().
     */
    @Expose
    private int count;

    @Expose
    private List<ShipMethod> items;

    public boolean isEmptyObject() {
        return emptyObject;
    }

    public void setEmptyObject(boolean emptyObject) {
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ShipMethod> getItems() {
        return items;
    }

    public void setItems(List<ShipMethod> items) {
        this.items = items;
    }


    @Override
    public String toString() {
        return "Shipment [emptyObject=" + emptyObject + ", statusCode="
                + statusCode + ", reasonPhrase=" + reasonPhrase + ", count="
                + count + ", items=" + items + "]";
    }


    /**
     * Returns the first entry whose store_id equals storeId, or null if none does; with store ids
     * [3, 7, 7] and storeId 7 it returns the entry at index 1. items must be set first: a null
     * list throws NullPointerException on size(), while an empty list returns null.
     */
    public ShipMethod getShipMethodByStoreId(int storeId) {

        ShipMethod shipMethod;
        for (int i = 0; i < this.items.size(); i++) {
            shipMethod = this.items.get(i);
            if (shipMethod.getStore_id() == storeId) {
                return shipMethod;
            }
        }


        return null;
    }

}
