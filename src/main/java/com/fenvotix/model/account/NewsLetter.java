/*
 * Holds one row of the NewsLetter table through ActiveAndroid, with five @Expose text columns that
 * Gson also maps. It also carries an empty-object flag and an HTTP status code and phrase, which
 * are neither columns nor exposed, so they live only on the instance. Instances sort by their
 * order value parsed as an integer.
 */
package com.fenvotix.model.account;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

@Table(name = "NewsLetter")
public class NewsLetter extends Model implements Serializable, Comparable<NewsLetter>{
	
	private static final long serialVersionUID = 8415630133121708186L;
	
	@Expose
	@Column(name = "id_newsletter")
	private String id_newsletter;
	
	@Expose
	@Column(name = "label")
	private String label;
	
	@Expose
	@Column(name = "description")
	private String description;
	
	/**
	 * Stored in column order_ rather than order, which is an SQL reserved word and would clash in
	 * table statements.
	 */
	@Expose
	@Column(name = "order_")
	private String order;
	
	@Expose
	@Column(name = "optin")
	private String optin;
	
	private boolean emptyObject = false;
	
	/** Code de la réponse HTTP */
	private int statusCode;
	
	/** Message de la reponse HTTP */
	private String reasonPhrase;
	
	/**
	 * Declaring the boolean constructor removes the implicit default one, so this explicit
	 * no-argument constructor keeps plain construction available.
	 */
	public NewsLetter(){
		
	}
	
	public NewsLetter(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}	
	
	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the reasonPhrase
	 */
	public String getReasonPhrase() {
		return reasonPhrase;
	}

	/**
	 * @param reasonPhrase
	 *            the reasonPhrase to set
	 */
	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	/**
	 * @return the emptyObject
	 */
	public boolean isEmptyObject() {
		return emptyObject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId_newsletter() {
		return id_newsletter;
	}

	public void setId_newsletter(String id) {
		this.id_newsletter = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOptin() {
		return optin;
	}

	public void setOptin(String optin) {
		this.optin = optin;
	}

	@Override
	public String toString() {
		return "NewsLetter [id_newsletter=" + id_newsletter + ", label=" + label + ", description=" + description
				+ ", order=" + order + ", optin=" + optin + ", emptyObject=" + emptyObject + ", statusCode="
				+ statusCode + ", reasonPhrase=" + reasonPhrase + "]";
	}

	@Override
	public int compareTo(NewsLetter newsletter) {
		// Both order values must be decimal integer strings, or Integer.parseInt throws
		// NumberFormatException, including for null. With orders "2" and "5" the result is 2 − 5 =
		// −3, so the first newsletter sorts ahead.
		return (Integer.parseInt(this.getOrder()) - Integer.parseInt(newsletter.getOrder())) ;
	}
}
