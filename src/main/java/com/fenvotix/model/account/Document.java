/*
 * Carries one record of text values as Gson maps them to and from JSON, with a plain getter and
 * setter for each field. It is not an ActiveAndroid model, so instances live only in memory or
 * travel through Java serialization. With no serialVersionUID declared, the JVM computes one from
 * the class structure, so adding, removing or retyping a field makes older serialized instances
 * unreadable.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Document implements Serializable {

	@Expose private String document_id;
	@Expose private String date_insert;
	@Expose private String customer_id;
	@Expose private String original_type;
	@Expose private String final_type;
	@Expose private String document_type;
	/**
	 * valid and treated are strings, not booleans, so whatever value arrives must be compared as
	 * text, and null means the key was absent.
	 */
	@Expose private String valid;
	@Expose private String original_name;
	@Expose private String cmd_num;
	@Expose private String email_id;
	@Expose private String upload_id;
	@Expose private String treated;
	@Expose private String user_message;
	@Expose private String public_link;
	@Expose private String private_link;

	/**
	 * Getters return the stored reference and setters replace it without checks, so null is
	 * accepted everywhere.
	 */
	public String getDocument_id() {
		return document_id;
	}

	public void setDocument_id(String document_id) {
		this.document_id = document_id;
	}

	public String getDate_insert() {
		return date_insert;
	}

	public void setDate_insert(String date_insert) {
		this.date_insert = date_insert;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getOriginal_type() {
		return original_type;
	}

	public void setOriginal_type(String original_type) {
		this.original_type = original_type;
	}

	public String getFinal_type() {
		return final_type;
	}

	public void setFinal_type(String final_type) {
		this.final_type = final_type;
	}

	public String getDocument_type() {
		return document_type;
	}

	public void setDocument_type(String document_type) {
		this.document_type = document_type;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getOriginal_name() {
		return original_name;
	}

	public void setOriginal_name(String original_name) {
		this.original_name = original_name;
	}

	public String getCmd_num() {
		return cmd_num;
	}

	public void setCmd_num(String cmd_num) {
		this.cmd_num = cmd_num;
	}

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getUpload_id() {
		return upload_id;
	}

	public void setUpload_id(String upload_id) {
		this.upload_id = upload_id;
	}

	public String getTreated() {
		return treated;
	}

	public void setTreated(String treated) {
		this.treated = treated;
	}

	public String getUser_message() {
		return user_message;
	}

	public void setUser_message(String user_message) {
		this.user_message = user_message;
	}

	public String getPublic_link() {
		return public_link;
	}

	public void setPublic_link(String public_link) {
		this.public_link = public_link;
	}

	public String getPrivate_link() {
		return private_link;
	}

	public void setPrivate_link(String private_link) {
		this.private_link = private_link;
	}
}
