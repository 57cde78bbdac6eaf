/*
 * Holds opening hours for a week as seven TimesByDay values, one per day from mon to sun, mapped
 * to Gson keys and to columns of the ActiveAndroid table named Hours. Each getter and setter reads
 * or replaces one day, so a day missing from the payload stays null; toString joins the seven
 * values through TimesByDay's own toString.
 */
package com.fenvotix.model.cart;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The table name Hours differs from the class name, so raw SQL against this data must name Hours,
 * not Schedules.
 */
@Table(name = "Hours")
public class Schedules extends Model implements Serializable {

    private static final long serialVersionUID = -1854805557208863311L;

    @Column(name = "mon")
    @Expose
    private TimesByDay mon;

    @Column(name = "tue")
    @Expose
    private TimesByDay tue;

    @Column(name = "wed")
    @Expose
    private TimesByDay wed;

    @Column(name = "thu")
    @Expose
    private TimesByDay thu;

    @Column(name = "fri")
    @Expose
    private TimesByDay fri;

    @Column(name = "sat")
    @Expose
    private TimesByDay sat;

    @Column(name = "sun")
    @Expose
    private TimesByDay sun;

    /**
     * Calls Model's constructor; ActiveAndroid builds instances through a no-arg constructor, so
     * this form must stay.
     */
    public Schedules() {
        super();
    }

    public TimesByDay getMon() {
        return mon;
    }

    public void setMon(TimesByDay mon) {
        this.mon = mon;
    }

    public TimesByDay getTue() {
        return tue;
    }

    public void setTue(TimesByDay tue) {
        this.tue = tue;
    }

    public TimesByDay getWed() {
        return wed;
    }

    public void setWed(TimesByDay wed) {
        this.wed = wed;
    }

    public TimesByDay getThu() {
        return thu;
    }

    public void setThu(TimesByDay thu) {
        this.thu = thu;
    }

    public TimesByDay getFri() {
        return fri;
    }

    public void setFri(TimesByDay fri) {
        this.fri = fri;
    }

    public TimesByDay getSat() {
        return sat;
    }

    public void setSat(TimesByDay sat) {
        this.sat = sat;
    }

    public TimesByDay getSun() {
        return sun;
    }

    public void setSun(TimesByDay sun) {
        this.sun = sun;
    }

    @Override
    public String toString() {
        return "Schedules [mon=" + mon + ", tue=" + tue + ", wed=" + wed
                + ", thu=" + thu + ", fri=" + fri + ", sat=" + sat + ", sun="
                + sun + "]";
    }


}
