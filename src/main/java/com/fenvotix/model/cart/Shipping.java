/*
 * Models one shipping option for a cart: its fields are marked with @Expose for Gson, and two
 * inner classes carry the estimated and expedition dates and delays as raw strings and ints. The
 * date helpers turn a date string into a Date, or into a French-style day/month/year string
 * wrapped in orange bold HTML. They use two shared static formatters guarded by one lock. Equality
 * and hashing depend only on shipping_id, so two options with the same shipping_id count as the
 * same entry in sets and maps whatever their other fields hold.
 */
package com.fenvotix.model.cart;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Shipping implements Serializable {

	private static final long serialVersionUID = -8845661147375623928L;
	
	/**
	 * Input pattern: abbreviated day name, day, abbreviated month name, four-digit year, 24-hour
	 * time and a time-zone name.
	 */
	private static final String inputDateFormatString = "EEE, dd MMM yyyy HH:mm:ss z";
	private static final String dateFormatString= "dd/MM/yyyy";
	
	/**
	 * Locale.US makes English day and month names parse whatever the device locale.
	 * SimpleDateFormat keeps mutable state and this instance is shared by every Shipping, so each
	 * use below holds the lock on inputFormat.
	 */
	private static final SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormatString, Locale.US);
	/**
	 * Also shared across instances. It is only touched inside the inputFormat lock, which
	 * serializes its use too.
	 */
	private static final SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormatString, Locale.FRENCH);
	
	/**
	 * The %s slot receives the already formatted day/month/year string.
	 */
	private static final String HTML_FORMAT = "<b><font color=\"#FE941E\">%s</font></b>";

	@Expose
	private double amount;

	@Expose
	private String client_zone_code;
	@Expose
	private int delay_hours;
	@Expose
	private String date_creation;
	@Expose
	private int expedition_delay;
	@Expose
	private int id;
	
	@Expose
	private String merchant_id;
	
	@Expose
	private String method_delivery_id;
	
	@Expose
	private int method_id;
	
	@Expose
	private int offer_id;
	
	@Expose
	private String shipping_type_id;
	
	@Expose
	private int shipping_id;
	
	@Expose
	private int store_id;
	
	@Expose
	private String type_name;
	
	@Expose
	private String zone_code;

	@Expose
	private int final_delay;

	@Expose
	private Estimation estimated;

	@Expose
	private Expedition expedition;

	/**
	 * Kept as a string flag; is_pickandgo() reads it and the setter writes it.
	 */
	@Expose
	private String is_pickandgo;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getClient_zone_code() {
		return client_zone_code;
	}

	public void setClient_zone_code(String client_zone_code) {
		this.client_zone_code = client_zone_code;
	}

	public int getDelay_hours() {
		return delay_hours;
	}

	public void setDelay_hours(int delay_hours) {
		this.delay_hours = delay_hours;
	}

	public String getDate_creation() {
		return date_creation;
	}

	public void setDate_creation(String date_creation) {
		this.date_creation = date_creation;
	}

	public int getExpedition_delay() {
		return expedition_delay;
	}

	public void setExpedition_delay(int expedition_delay) {
		this.expedition_delay = expedition_delay;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMethod_delivery_id() {
		return method_delivery_id;
	}

	public void setMethod_delivery_id(String method_delivery_id) {
		this.method_delivery_id = method_delivery_id;
	}

	public int getMethod_id() {
		return method_id;
	}

	public void setMethod_id(int method_id) {
		this.method_id = method_id;
	}

	public int getOffer_id() {
		return offer_id;
	}

	public void setOffer_id(int offer_id) {
		this.offer_id = offer_id;
	}

	public String getShipping_type_id() {
		return shipping_type_id;
	}

	public void setShipping_type_id(String shipping_type_id) {
		this.shipping_type_id = shipping_type_id;
	}

	public int getShipping_id() {
		return shipping_id;
	}

	public void setShipping_id(int shipping_id) {
		this.shipping_id = shipping_id;
	}

	public int getStore_id() {
		return store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getZone_code() {
		return zone_code;
	}

	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}

	@Override
	public String toString() {
		return "Shipping [amount=" + amount + ", client_zone_code="
				+ client_zone_code + ", delay_hours=" + delay_hours
				+ ", date_creation=" + date_creation + ", expedition_delay="
				+ expedition_delay + ", id=" + id + ", merchant_id="
				+ merchant_id + ", method_delivery_id=" + method_delivery_id
				+ ", method_id=" + method_id + ", offer_id=" + offer_id
				+ ", shipping_type_id=" + shipping_type_id + ", shipping_id="
				+ shipping_id + ", store_id=" + store_id + ", type_name="
				+ type_name + ", zone_code=" + zone_code + "]";
	}

	public int getFinal_delay() {
		return final_delay;
	}

	public void setFinal_delay(int final_delay) {
		this.final_delay = final_delay;
	}

	public Estimation getEstimated() {
		return estimated;
	}

	public void setEstimated(Estimation estimated) {
		this.estimated = estimated;
	}

	public Expedition getExpedition() {
		return expedition;
	}

	public void setExpedition(Expedition expedition) {
		this.expedition = expedition;
	}

	/**
	 * True only for the exact string "1". Null, "0" or any other value gives false.
	 */
	public boolean is_pickandgo() {
		return is_pickandgo != null && is_pickandgo.equals("1");
	}

	public void setIs_pickandgo(boolean is_pickandgo) {
		// stored in the same "1"/"0" form the getter reads
		this.is_pickandgo = is_pickandgo ? "1" : "0";
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing Shipping. Its dates stay
	 * unparsed strings; getDateAsDate or getDateFormatted must be used to read them as dates.
	 */
	public class Estimation implements Serializable {
		@Expose
		private String date;
		@Expose
		private int delay;
		@Expose
		private String min_date;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getMin_date() {
			return min_date;
		}

		public void setMin_date(String min_date) {
			this.min_date = min_date;
		}

		public int getDelay() {
			return delay;
		}

		public void setDelay(int delay) {
			this.delay = delay;
		}
	}
	
	public class Expedition implements Serializable {
		@Expose
		private String date;
		@Expose
		private int delay;

		public int getDelay() {
			return delay;
		}

		public void setDelay(int delay) {
			this.delay = delay;
		}
		
		/**
		 * The accessor names differ from the field, but they read and write the date field.
		 */
		public String getEstimationDate() {
			return date;
		}

		public void setEstimationDate(String date) {
			this.date = date;
		}
	}	
	
	/**
	 * Parsing happens under the shared lock. It throws ParseException when the start of the string
	 * does not match the input pattern.
	 */
	public Date getDateAsDate(String date) throws ParseException{
		synchronized (inputFormat) {
			return inputFormat.parse(date);
		}
	}
	
	/**
	 * Parsing and formatting share one synchronized block because both formatters are shared. The
	 * HTML wrapping is done after the lock is released, since String.format touches no shared
	 * state.
	 */
	public String getDateFormatted(String date) throws ParseException {
		String formattedDateAsString;
		synchronized (inputFormat) {
			Date formattedDate = inputFormat.parse(date);
			formattedDateAsString = outputFormat.format(formattedDate);
		}
		String res = String.format(HTML_FORMAT, formattedDateAsString);
		return res;
	}
	
	/**
	 * Compares shipping_id only. Amount, dates and every other field are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		return (shipping_id == ((Shipping)o).getShipping_id()) ? true : false;
	}

	@Override
	public int hashCode() {
		return shipping_id;
	}
}
