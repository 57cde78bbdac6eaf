/*
 * Holds address-completion suggestions as five separate lists of Proposal: country, zip code,
 * city, address and complement. DqeResultUtil.setAutoCompleteResult fills all five lists in one
 * call.
 */
package com.fenvotix.model.dqe;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class DqeResult implements Serializable {
	/**
	 * Each list holds the suggestions for one form field. When filled by DqeResultUtil a list is
	 * never null, though it may be empty.
	 */
	@Expose
	private List<Proposal> country;
	@Expose
	private List<Proposal> zipCode;
	@Expose
	private List<Proposal> city;
	@Expose
	private List<Proposal> address;
	@Expose
	private List<Proposal> complement;
	        

	public void setCountry(List<Proposal> country) {
		this.country = country;
	}

	public void setZipCode(List<Proposal> zipCode) {
		this.zipCode = zipCode;
	}

	public void setCity(List<Proposal> city) {
		this.city = city;
	}

	public void setAddress(List<Proposal> address) {
		this.address = address;
	}

	public void setComplement(List<Proposal> complement) {
		this.complement = complement;
	}

	public List<Proposal> getCountry() {
		return country;
	}

	public List<Proposal> getZipCode() {
		return zipCode;
	}

	public List<Proposal> getCity() {
		return city;
	}

	public List<Proposal> getAddress() {
		return address;
	}

	public List<Proposal> getComplement() {
		return complement;
	}

}
