/*
 * Postal address of a user that is both an ActiveAndroid row in the Address table, through its
 * @Column fields, and a Gson object, through its @Expose fields. Every field is a String,
 * including country, which getAddressAsString parses as a numeric code and turns into a display
 * name through Constants. It also carries an emptyObject flag and a status code with a reason
 * phrase, none of which are stored or exposed. It implements Serializable and Cloneable.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvotix.Constants;

import java.io.Serializable;

@Table(name = "Address")
public class Address extends Model implements Serializable, Cloneable {
	private static final long serialVersionUID = 3741627000116238830L;
	
	@Column(name = "access_code")
	@Expose
	private String access_code;
	
	@Column(name = "address1")
	@Expose
	private String address1;
	
	@Column(name = "address2")
	@Expose
	private String address2;
	
	@Column(name = "address_id")
	@Expose
	private String address_id;
	
	@Column(name = "address_name")
	@Expose
	private String address_name;
	
	@Column(name = "address_type")
	@Expose
	private String address_type;
	
	@Column(name = "city")
	@Expose
	private String city;
	
	/**
	 * The database column is named "compagny" while the field and the JSON key are "company"; the
	 * column name, not the field name, must match the stored schema.
	 */
	@Column(name = "compagny")
	@Expose
	private String company;
	
	@Column(name = "country")
	@Expose
	private String country;
	
	/**
	 * default is a Java keyword, so the field is named default_; SerializedName maps it to the
	 * JSON key "default", while the column keeps the name default_.
	 */
	@Column(name = "default_")
	@Expose
	@SerializedName("default")
	private String default_;
	
	@Column(name = "fax")
	@Expose
	private String fax;
	
	@Column(name = "firstname")
	@Expose
	private String firstname;
	
	@Column(name = "gender")
	@Expose
	private String gender;
	
	@Column(name = "last_update")
	@Expose
	private String last_update;
	
	@Column(name = "lastname")
	@Expose
	private String lastname;
	
	@Column(name = "mobile_phone")
	@Expose
	private String mobile_phone;
	
	@Column(name = "phone")
	@Expose
	private String phone;
	
	@Column(name = "rcs")
	@Expose
	private String rcs;
	
	@Column(name = "user_id")
	@Expose
	private String user_id;
	
	@Column(name = "work_phone")
	@Expose
	private String work_phone;
	
	@Column(name = "zip")
	@Expose
	private String zip;
	
	
	private boolean emptyObject = false;
	
	private int statusCode;
    private String reasonPhrase;
	
	/**
	 * Sets every column field to "" so the getters of a new instance do not return null.
	 * getAddressAsString still needs country set to a numeric code.
	 */
	public Address() {
		super();
		access_code = "";
		address1 = ""; 
		address2 = ""; 
		address_id = ""; 
		address_name = ""; 
		address_type = ""; 
		city = ""; 
		company= ""; 
		country = ""; 
		default_ = ""; 
		fax = "";
		firstname = ""; ;
		gender = ""; 
		last_update = "";
		lastname = ""; 
		mobile_phone = ""; 
		phone = "";
		rcs = ""; 
		user_id = ""; 
		work_phone = "";
		zip = "";
	}

	/**
	 * Does not run the initializing constructor, so every string field stays null;
	 * getAddressAsString on such an instance fails at Integer.parseInt(null) with
	 * NumberFormatException.
	 */
	public Address(boolean b) {
		this.emptyObject = b;
	}

	public String getAccess_code() {
		return access_code;
	}

	public void setAccess_code(String access_code) {
		this.access_code = access_code;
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

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getAddress_type() {
		return address_type;
	}

	public void setAddress_type(String address_type) {
		this.address_type = address_type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String compagny) {
		this.company = compagny;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDefault() {
		return default_;
	}

	public void setDefault(String default_) {
		this.default_ = default_;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLast_update() {
		return last_update;
	}

	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRcs() {
		return rcs;
	}

	public void setRcs(String rcs) {
		this.rcs = rcs;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getWork_phone() {
		return work_phone;
	}

	public void setWork_phone(String work_phone) {
		this.work_phone = work_phone;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
	
	 public void setStatusCode(int statusCode) {
	        this.statusCode = statusCode;
	    }

	 public void setReasonPhrase(String reasonPhrase) {
	        this.reasonPhrase = reasonPhrase;
	    }
	 public int getStatusCode() {
	        return statusCode;
	    }

	 public String getReasonPhrase() {
	        return reasonPhrase;
	    }

	
	/**
	 * Joins address1, an optional address2, zip, city and a country name with single spaces.
	 * address2 is dropped when it is null, empty, or the literal "null" or "<null>". country must
	 * parse as an int, or a NumberFormatException is thrown. Any name from
	 * Constants.getCountryName that contains "France" is shortened to exactly "France", so "1 rue
	 * A", "", "75001" and "Paris" with such a code give "1 rue A 75001 Paris France".
	 */
	public String getAddressAsString() {
		return address1+" "+((address2==null || address2.equals("") || address2.equals("null") || address2.equals("<null>")) ?"":address2+" ")
				+zip+" "+city+" "+(Constants.getCountryName(Integer.parseInt(country)).contains("France") ? "France": Constants.getCountryName(Integer.parseInt(country)));
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	public void setEmptyObject(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	/**
	 * Lists every field, including the flag and status values that are neither stored nor exposed,
	 * which makes it usable for logging.
	 */
	@Override
	public String toString() {
		return "Address [access_code=" + access_code + ", address1="
				+ address1 + ", address2=" + address2 + ", address_id="
				+ address_id + ", address_name=" + address_name
				+ ", address_type=" + address_type + ", city=" + city
				+ ", company=" + company + ", country=" + country
				+ ", default_=" + default_ + ", fax=" + fax + ", firstname="
				+ firstname + ", gender=" + gender + ", last_update="
				+ last_update + ", lastname=" + lastname + ", mobile_phone="
				+ mobile_phone + ", phone=" + phone + ", rcs=" + rcs
				+ ", user_id=" + user_id + ", work_phone=" + work_phone
				+ ", zip=" + zip + ", emptyObject=" + emptyObject
				+ ", statusCode=" + statusCode + ", reasonPhrase="
				+ reasonPhrase + "]";
	}
	
	/**
	 * Shallow Object.clone copy of all fields, including state inherited from Model; the string
	 * fields are immutable, so the copy and the source share them without affecting each other.
	 * The class implements Cloneable, so super.clone does not throw here.
	 */
	@Override
	public Address clone() throws CloneNotSupportedException {
	    return (Address) super.clone();
	}
}
