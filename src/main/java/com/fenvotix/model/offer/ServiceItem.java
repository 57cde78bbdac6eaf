package com.fenvotix.model.offer;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One service that can be added to an offer (an entry of the "items" of Offer/Service), filled by
 * OfferMappingObject.setService.
 */
public class ServiceItem implements Serializable {

	private static final long serialVersionUID = -5018046640452412869L;

	@Expose
	private long id;

	@Expose
	private String name;

	@Expose
	private boolean enabled;

	@Expose
	private double price;

	@Expose
	private ServicePeriod service_period;

	/** The answer carries no image for a service, so this stays null. */
	private String img_s;

	public long getService_id() {
		return id;
	}

	public void setServiceId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return name;
	}

	public void setTitle(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public ServicePeriod getPeriod() {
		return service_period;
	}

	public void setPeriod(ServicePeriod service_period) {
		this.service_period = service_period;
	}

	public String getImg_s() {
		return img_s;
	}

	/**
	 * How long the service lasts: a type (unit) and a value.
	 */
	public static class ServicePeriod implements Serializable {

		private static final long serialVersionUID = 3350212563519478610L;

		@Expose
		private long id;

		@Expose
		private String type;

		@Expose
		private int value;

		public void setId(long id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setValue(int value) {
			this.value = value;
		}

		/**
		 * The period as shown after the service title: the value, then the type, e.g. "2 ans".
		 */
		public String getPeriodString() {
			return value + " " + type;
		}
	}
}
