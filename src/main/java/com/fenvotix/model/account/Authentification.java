/*
 * Holds the token and user id of a signed-in session. Account.getToken_id and Account.getUser_id
 * read them through Account's authentification field and return null when that field is null.
 */
package com.fenvotix.model.account;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The session token returned by Account/Token. expiration_date is kept as sent
 * ("EEE, dd MMM yyyy HH:mm:ss z").
 */
public class Authentification implements Serializable {

	private static final long serialVersionUID = -6263394807416722519L;

	@Expose
	private String id;

	@Expose
	private String user_id;

	@Expose
	private String token_id;

	/**
	 * Kept as text only; nothing here parses or checks it, so an expiry test has to parse it with
	 * the pattern above first.
	 */
	@Expose
	private String expiration_date;

	@Expose
	private String email;

	/**
	 * Set only by the boolean constructor and read by isEmptyObject.
	 */
	private boolean emptyObject = false;

	public Authentification() {
	}

	public Authentification(boolean emptyObject) {
		this.emptyObject = emptyObject;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}

	public String getExpiration_date() {
		return expiration_date;
	}

	public void setExpiration_date(String expiration_date) {
		this.expiration_date = expiration_date;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}
}
