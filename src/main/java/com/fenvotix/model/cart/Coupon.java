/*
 * Describes one coupon as Gson fills it: its code, validity window, enable flag, per-customer use
 * limit, linked action, rule and pattern ids, and audit data on who created or changed it and
 * when. Only the @Expose fields belong to the JSON set; reasonPhrase and statusCode carry response
 * metadata set through setters. All accessors store and return values with no checks, so date
 * order, the enable value and use limits are left to whoever reads them. Unlike most cart beans
 * here it does not implement Serializable.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

public class Coupon {

    /**
     * Field names double as JSON keys under Gson's default naming, so a rename changes which key
     * is read and written.
     */
    @Expose
    private int action_id;

    @Expose
    private String code;

    /**
     * Dates arrive and stay as strings; nothing here parses them or compares from_date with
     * to_date.
     */
    @Expose
    private String creation_date;

    @Expose
    private int creation_user_id;

    @Expose
    private String domaine_source;

    /**
     * Kept as an int rather than a boolean, so the meaning of each value comes from the payload;
     * getEnable returns it unchanged.
     */
    @Expose
    private int enable;

    @Expose
    private String financial_source;

    @Expose
    private String from_date;

    @Expose
    private int id;

    /**
     * Plain int with no range check; zero or a negative number is stored as given.
     */
    @Expose
    private int max_use_per_customer;

    @Expose
    private String modification_date;

    @Expose
    private int modification_user_id;

    @Expose
    private int pattern_id;

    @Expose
    private int rule_id;

    @Expose
    private String to_date;

    @Expose
    private int user_link;

    private String reasonPhrase;

    private int statusCode;

    /**
     * super() here is Object's constructor, so this leaves every field at its default; Gson can
     * use this no-arg form to create instances.
     */
    public Coupon() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getMax_use_per_customer() {
        return max_use_per_customer;
    }

    public void setMax_use_per_customer(int max_use_per_customer) {
        this.max_use_per_customer = max_use_per_customer;
    }

    public String getDomaine_source() {
        return domaine_source;
    }

    public void setDomaine_source(String domaine_source) {
        this.domaine_source = domaine_source;
    }

    public String getFinancial_source() {
        return financial_source;
    }

    public void setFinancial_source(String financial_source) {
        this.financial_source = financial_source;
    }

    public int getUser_link() {
        return user_link;
    }

    public void setUser_link(int user_link) {
        this.user_link = user_link;
    }

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public int getRule_id() {
        return rule_id;
    }

    public void setRule_id(int rule_id) {
        this.rule_id = rule_id;
    }

    public int getPattern_id() {
        return pattern_id;
    }

    public void setPattern_id(int pattern_id) {
        this.pattern_id = pattern_id;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public int getCreation_user_id() {
        return creation_user_id;
    }

    public void setCreation_user_id(int creation_user_id) {
        this.creation_user_id = creation_user_id;
    }

    public String getModification_date() {
        return modification_date;
    }

    public void setModification_date(String modification_date) {
        this.modification_date = modification_date;
    }

    public int getModification_user_id() {
        return modification_user_id;
    }

    public void setModification_user_id(int modification_user_id) {
        this.modification_user_id = modification_user_id;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Lists every field, including the two response fields, in accessor order rather than
        // declaration order; null strings print as null.
        return "Coupon [id=" + id + ", code=" + code + ", from_date="
                + from_date + ", to_date=" + to_date + ", enable=" + enable
                + ", max_use_per_customer=" + max_use_per_customer
                + ", domaine_source=" + domaine_source
                + ", financial_source=" + financial_source + ", user_link="
                + user_link + ", action_id=" + action_id + ", rule_id="
                + rule_id + ", pattern_id=" + pattern_id + ", creation_date="
                + creation_date + ", creation_user_id=" + creation_user_id
                + ", modification_date=" + modification_date
                + ", modification_user_id=" + modification_user_id
                + ", reasonPhrase=" + reasonPhrase + ", statusCode="
                + statusCode + "]";
    }
}
