/*
 * Prepares either a newsletter read or a newsletter change, chosen by which constructor runs. The
 * read uses request type 2 and a URL built from the user token. The change uses request type 3, a
 * URL built from the token and newsletter id, and an option value.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.model.account.NewsLetter;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class NewsLettersGetAPICall extends ACLApiCallAbstract<ACLApiResult<NewsLetter>> {

	
	private int requestType;
	private String url;
	private String option;
	
	/**
	 * Sets neither url nor requestType, which stays at its default of 0.
	 */
	public NewsLettersGetAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public NewsLettersGetAPICall(Context context, int apiID, String userToken) {
		super(context, apiID);
		requestType = 2;
		url = Constants.getAccountNewsLettersGetURL("0123456789", userToken);
	}
	
	/**
	 * The option argument is kept in a field; the URL itself carries only the token and newsletter
	 * id.
	 */
	public NewsLettersGetAPICall(Context context, int apiID, String userToken, String idNewsLetter, String option) {
		super(context, apiID);
		requestType = 3;
		url = Constants.getAccountNewsLettersPatchURL("0123456789", userToken, idNewsLetter);
		this.option = option;
	}

	@Override
	public ACLApiResult<NewsLetter> parseResponse(InputStream response)
			throws ACLException {
		return null;
	}

	@Override
	public ACLApiResult<NewsLetter> execute() throws ACLException,
			TimeoutException {
		return null;
	}
	
}
