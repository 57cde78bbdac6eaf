/*
 * Holds one customer profile that serves both as a Gson-read answer and as an ActiveAndroid row:
 * each @Column field maps to a column of the Customer table, and each @Expose field maps to a JSON
 * key. Account keeps one Customer and forwards its getters, returning null when none is set.
 * Account.isComplete needs a non-empty mobile_phone, address1, city, zip, country and birthdate,
 * so clearing any of these makes the profile incomplete.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The customer profile of Account/Customer. Persisted by ActiveAndroid (ORMOperator looks rows up
 * by user_id and token_id).
 */
@Table(name = "Customer")
public class Customer extends Model implements Serializable {

	/**
	 * Lets serialized customers read back after unrelated changes; a new value makes older
	 * serialized streams unreadable.
	 */
	private static final long serialVersionUID = 1027462870337312569L;

	@Column(name = "email")
	@Expose
	private String email;

	/** yyyyMMdd */
	@Column(name = "birthdate")
	@Expose
	private String birthdate;

	/**
	 * This class has setters but no getters for this date and the two below, which are kept as the
	 * strings received.
	 */
	@Column(name = "creation_date")
	@Expose
	private String creation_date;

	@Column(name = "modification_date")
	@Expose
	private String modification_date;

	@Column(name = "authentification_date")
	@Expose
	private String authentification_date;

	@Column(name = "gender")
	@Expose
	private String gender;

	@Column(name = "lastname")
	@Expose
	private String lastname;

	@Column(name = "firstname")
	@Expose
	private String firstname;

	@Column(name = "company")
	@Expose
	private String company;

	@Column(name = "address1")
	@Expose
	private String address1;

	@Column(name = "address2")
	@Expose
	private String address2;

	@Column(name = "zip")
	@Expose
	private String zip;

	@Column(name = "city")
	@Expose
	private String city;

	/** numeric country id, as in Constants.countryStateArrayInstance */
	@Column(name = "country")
	@Expose
	private String country;

	@Column(name = "phone")
	@Expose
	private String phone;

	@Column(name = "work_phone")
	@Expose
	private String work_phone;

	@Column(name = "mobile_phone")
	@Expose
	private String mobile_phone;

	@Column(name = "fax")
	@Expose
	private String fax;

	@Column(name = "rcs")
	@Expose
	private String rcs;

	@Column(name = "access_code")
	@Expose
	private String access_code;

	/**
	 * Together with user_id, this is the pair ORMOperator uses to find stored rows.
	 * Account.getToken_id takes the token from Authentification instead, so this copy has to be
	 * kept in step for row lookups to match.
	 */
	@Column(name = "token_id")
	@Expose
	private String token_id;

	/**
	 * This class has no setter for it; it is filled when Gson reads an answer or ActiveAndroid
	 * loads a row.
	 */
	@Column(name = "user_id")
	@Expose
	private String user_id;

	private boolean emptyObject = false;

	private int statusCode;

	private String reasonPhrase;

	public Customer() {
		super();
	}

	/**
	 * Passing true builds a placeholder whose isEmptyObject reports true; every profile field
	 * stays null.
	 */
	public Customer(boolean emptyObject) {
		super();
		this.emptyObject = emptyObject;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}

	public void setModification_date(String modification_date) {
		this.modification_date = modification_date;
	}

	public void setAuthentification_date(String authentification_date) {
		this.authentification_date = authentification_date;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getCompany() {
		return company;
	}

	/**
	 * It is named setCompagny, while the field and getter use company; Account.getCompagny reads
	 * through getCompany.
	 */
	public void setCompagny(String company) {
		this.company = company;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setWork_phone(String work_phone) {
		this.work_phone = work_phone;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setRcs(String rcs) {
		this.rcs = rcs;
	}

	public String getAccess_code() {
		return access_code;
	}

	public void setAccess_code(String access_code) {
		this.access_code = access_code;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	/**
	 * Reads 0 until setStatusCode runs; like reasonPhrase, it is not persisted with the row.
	 */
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
