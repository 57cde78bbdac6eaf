package com.fenvotix.model.offer;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

@Table(name = "CrossSell")
public class CrossSell extends Model implements Serializable {

	private static final long serialVersionUID = -5443083312428331877L;
	
	 
	@Expose @Column(name = "services") private List<ServiceCrossSell> services; 
	@Expose @Column(name = "offers") private List<OfferCrossSell> offers;
	
	/**
	 * Field that won't be persisted into db, it is used to make error handling easier
	 * because our auto-deserializer has nothing much to do with Activeandroid
	 */
	private int statusCode;
	
	/**
	 * Field that won't be persisted into db, it is used to make error handling easier
	 * because our auto-deserializer has nothing much to do with Activeandroid
	 */
	private String reasonPhrase;
	
	/**
	 * Becomes true only through CrossSell(true) or the setter, marking a placeholder result rather
	 * than data.
	 */
	private boolean emptyObject = false;
	
	
	/**
	 * Returns the stored list itself, or null when none was set.
	 */
	public List<ServiceCrossSell> getServices() {
		return services;
	}
	public void setServices(List<ServiceCrossSell> services) {
		this.services = services;
	}
	public List<OfferCrossSell> getOffers() {
		return offers;
	}
	public void setOffers(List<OfferCrossSell> offers) {
		this.offers = offers;
	}
	
	
	public CrossSell() {
		super();
		
	}
	
	/**
	 * Builds a placeholder. Services and offers stay null, so readers should check isEmptyObject()
	 * first.
	 */
	public CrossSell(boolean emptyObject) {
		super();
		this.emptyObject = emptyObject;
	}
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
	
}
