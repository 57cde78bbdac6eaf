package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.api.account.NewsLettersGetListAPICall;
import com.fenvotix.api.account.NewsLettersPatchAPICall;
import com.fenvotix.model.account.NewsLetters;

import java.util.concurrent.TimeoutException;

/**
 * The newsletter calls under one name: (token) gets the list as NewsLettersGetListAPICall does;
 * (token, id, optin) sets one optin through NewsLettersPatchAPICall and answers an empty
 * NewsLetters holding the HTTP status.
 */
public class AccountNewsLettersAPICall extends NewsLettersGetListAPICall {

	private NewsLettersPatchAPICall patch;

	public AccountNewsLettersAPICall(Context context, int apiID, String userToken) {
		super(context, apiID, userToken);
	}

	public AccountNewsLettersAPICall(Context context, int apiID, String token, String idNL, String optin) {
		super(context, apiID);
		patch = new NewsLettersPatchAPICall(context, apiID, token, idNL, optin);
	}

	@Override
	public ACLApiResult<NewsLetters> execute() throws ACLException, TimeoutException {
		if (patch == null) {
			return super.execute();
		}
		NewsLetters newsletters = new NewsLetters(true);
		newsletters.setStatusCode(patch.execute().getResult());
		return new ACLApiResult<NewsLetters>(apiID, newsletters);
	}
}
