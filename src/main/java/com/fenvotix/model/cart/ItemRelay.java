/*
 * Describes one pick-up relay as Gson reads it: its codes, label, postal address, coordinates and
 * opening hours, all read through getters only.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One pick-up relay of Cart/Carrier/Relay, read by Gson.
 */
public class ItemRelay implements Serializable {

	private static final long serialVersionUID = -3116107689137951448L;

	/**
	 * The relay's own code, distinct from carrierCode, which names the carrier serving it.
	 */
	@Expose
	private String code;

	/** carrier code, e.g. "38-1" */
	@Expose
	private String carrierCode;

	@Expose
	private boolean crf;

	@Expose
	private String label;

	@Expose
	private String street;

	@Expose
	private String zip;

	@Expose
	private String city;

	/**
	 * Latitude and longitude are plain doubles, so a relay with no position in the answer reads as
	 * 0.0 rather than null.
	 */
	@Expose
	private double lat;

	@Expose
	private double lng;

	/** opening hours, one entry per weekday */
	@Expose
	private Schedules hours;

	public String getCode() {
		return code;
	}

	public String getCarrierCode() {
		return carrierCode;
	}

	public boolean isCrf() {
		return crf;
	}

	public String getLabel() {
		return label;
	}

	public String getStreet() {
		return street;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public Schedules getHours() {
		return hours;
	}
}
