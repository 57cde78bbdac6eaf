/*
 * Groups the relay points found for one address: the address, its coordinates and a list of
 * ItemRelay entries, plus response metadata and an empty-placeholder flag. getNearestRelay and
 * getRelayByCode both read the relays list and return null when it is null or empty instead of
 * failing.
 */
package com.fenvotix.model.cart;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name = "Relay")
public class Relay implements Serializable {

    private static final long serialVersionUID = 2752836930554962138L;
    @Column(name = "address")
    @Expose
    private String address;

    @Column(name = "lat")
    @Expose
    private double lat;

    @Column(name = "lng")
    @Expose
    private double lng;

    @Column(name = "relays")
    @Expose
    private List<ItemRelay> relays;

    /**
     * Has no setter, so only new Relay(true) makes isEmptyObject() return true; the no-arg
     * constructor leaves it false.
     */
    private boolean emptyObject = false;
    @Column(name = "id")
    @Expose
    private String id;
    private int statusCode;
    private String reasonPhrase;

    public Relay() {
    }

    public Relay(boolean emptyObject) {
        this.emptyObject = emptyObject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<ItemRelay> getRelays() {
        return relays;
    }

    public void setRelays(List<ItemRelay> relays) {
        this.relays = relays;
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

    @Override
    public String toString() {
        return "Relay [address=" + address + ", lat=" + lat + ", lng=" + lng
                + ", relays=" + relays + ", emptyObject=" + emptyObject
                + ", statusCode=" + statusCode + ", reasonPhrase="
                + reasonPhrase + "]";
    }

    /**
     * Returns the first entry of relays without comparing coordinates, so the order in which the
     * list arrived decides which relay counts as nearest; a null or empty list gives null.
     */
    public ItemRelay getNearestRelay() {
        ItemRelay relay = null;
        if (this.relays != null && !this.relays.isEmpty()) {
            relay = this.relays.get(0);
        }
        return relay;
    }

    /**
     * Linear scan returning the first entry whose code equals relayCode, or null when nothing
     * matches or the list is null or empty. For codes [A, B, B] and relayCode B it returns the
     * entry at index 1. A null relayCode never matches, while an entry whose getCode() returns
     * null throws NullPointerException.
     */
    public ItemRelay getRelayByCode(String relayCode) {
        ItemRelay itemRelay = null;
        if (this.relays != null && !this.relays.isEmpty()) {
            for (int i = 0; i < relays.size(); i++) {
                ItemRelay rel = relays.get(i);

                if (rel.getCode().equals(relayCode)) {
                    itemRelay = rel;
                    break;
                }
            }
        }

        return itemRelay;
    }

}
