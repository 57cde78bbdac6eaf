/*
 * Holds one address suggestion. localityId, value and libelle can be read and written, while
 * zipCode, locality, lieuDit, number and path have setters but no getters in this class.
 */
package com.fenvotix.model.dqe;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One proposal of a DQE address lookup element (country, zipCode, city, address,
 * complement), filled by DqeResultUtil.
 */
public class Proposal implements Serializable {

	private static final long serialVersionUID = -20779479101722679L;

	@Expose
	private String localityId;

	@Expose
	private String value;

	@Expose
	private String libelle;

	@Expose
	private String zipCode;

	@Expose
	private String locality;

	@Expose
	private String lieuDit;

	@Expose
	private String number;

	@Expose
	private String path;

	public String getLocalityId() {
		return localityId;
	}

	public void setLocalityId(String localityId) {
		this.localityId = localityId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	/**
	 * From here on the fields have setters only, so nothing in this class hands their values back
	 * out.
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setLieuDit(String lieuDit) {
		this.lieuDit = lieuDit;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
