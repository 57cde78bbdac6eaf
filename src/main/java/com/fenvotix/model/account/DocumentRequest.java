/*
 * Holds one record of values that Gson maps to and from JSON, mostly strings plus a list of
 * strings and one boolean, each with a plain getter and setter. Field names double as JSON keys,
 * including the capitalised Em_ ones, whose exact case must match the incoming keys. With no
 * serialVersionUID declared, any change to the fields changes the computed one and breaks reading
 * older serialized instances.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class DocumentRequest implements Serializable {

	@Expose private String Em_EnvoiDate;
	@Expose private String Em_FlagBounced;
	@Expose private String Em_Statut;
	@Expose private String Em_Type;
	@Expose private String Em_param;
	@Expose private String cmd_code;
	@Expose private String cmd_num;
	@Expose private String customer_id;
	@Expose private String last_demand;
	@Expose private String mail_id;
	@Expose private String order_id;
	/**
	 * Stays null when the key is absent. The getter returns this same list object, so changes made
	 * through it alter the request itself.
	 */
	@Expose private List<String> required_documents;
	@Expose private String sid;
	@Expose private String treated;
	/**
	 * As a primitive it defaults to false when the key is absent, so an explicit false cannot be
	 * told apart from no value.
	 */
	@Expose private boolean validated_by_rdc;
	@Expose private String cmd_blocage_code;

	public String getCmd_blocage_code() {
		return cmd_blocage_code;
	}

	public void setCmd_blocage_code(String cmd_blocage_code) {
		this.cmd_blocage_code = cmd_blocage_code;
	}

	public String getEm_EnvoiDate() {
		return Em_EnvoiDate;
	}

	/**
	 * The parameter differs from the field only in case, so the bare assignment targets the field.
	 * A parameter spelled exactly Em_EnvoiDate would shadow the field and turn the line into a
	 * self-assignment.
	 */
	public void setEm_EnvoiDate(String em_EnvoiDate) {
		Em_EnvoiDate = em_EnvoiDate;
	}

	public String getEm_FlagBounced() {
		return Em_FlagBounced;
	}

	public void setEm_FlagBounced(String em_FlagBounced) {
		Em_FlagBounced = em_FlagBounced;
	}

	public String getEm_Statut() {
		return Em_Statut;
	}

	public void setEm_Statut(String em_Statut) {
		Em_Statut = em_Statut;
	}

	public String getEm_Type() {
		return Em_Type;
	}

	public void setEm_Type(String em_Type) {
		Em_Type = em_Type;
	}

	public String getEm_param() {
		return Em_param;
	}

	public void setEm_param(String em_param) {
		Em_param = em_param;
	}

	public String getCmd_code() {
		return cmd_code;
	}

	public void setCmd_code(String cmd_code) {
		this.cmd_code = cmd_code;
	}

	public String getCmd_num() {
		return cmd_num;
	}

	public void setCmd_num(String cmd_num) {
		this.cmd_num = cmd_num;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getLast_demand() {
		return last_demand;
	}

	public void setLast_demand(String last_demand) {
		this.last_demand = last_demand;
	}

	public String getMail_id() {
		return mail_id;
	}

	public void setMail_id(String mail_id) {
		this.mail_id = mail_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public List<String> getRequired_documents() {
		return required_documents;
	}

	public void setRequired_documents(List<String> required_documents) {
		this.required_documents = required_documents;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTreated() {
		return treated;
	}

	public void setTreated(String treated) {
		this.treated = treated;
	}

	/**
	 * The boolean getter takes the is prefix, following JavaBeans naming for primitive booleans.
	 */
	public boolean isValidated_by_rdc() {
		return validated_by_rdc;
	}

	public void setValidated_by_rdc(boolean validated_by_rdc) {
		this.validated_by_rdc = validated_by_rdc;
	}
}
