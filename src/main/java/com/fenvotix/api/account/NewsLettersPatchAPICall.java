/*
 * Sends a user's opt-in value for one newsletter as a PATCH form request built by APIHelper. It
 * returns an ACLApiResult holding the HTTP status code, or -1 if anything in the request throws.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NewsLettersPatchAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>>{

	private int requestType;
	private String url;
	private String optin;
	
	/**
	 * Leaves url and optin unset; only the five-argument constructor prepares the object for
	 * execute.
	 */
	public NewsLettersPatchAPICall(Context context, int apiID) {
		super(context, apiID);
		
	}
	
	public NewsLettersPatchAPICall(Context context, int apiID,
			String token, String idNL, String optin) {
		
		super(context, apiID);
		requestType = 3;
		url = Constants.getAccountNewsLettersPatchURL("0123456789", token,idNL);
		this.optin = optin;
	}
	
	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response)
			throws ACLException {
		return null;
	}
	
	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException {
		
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// The caller's value is sent under the form key "optin".
		paramList.add(new BasicNameValuePair("optin", optin));
		
		HttpParams httpParameters = new BasicHttpParams();
		// Connection timeout of 10000 ms; no read timeout is set.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		
		ACLApiResult<Integer> apiResult = null;
		try{
		HttpResponse response = httpClient.execute(APIHelper.getHttpPatchRequest(url, paramList));
	
		int statusCode = response.getStatusLine().getStatusCode();
		apiResult = new ACLApiResult<Integer>(apiID, statusCode);
		
		} catch (Exception e) {
			// Covers failures in sending the request and in reading the status line alike; both
			// end as status -1 after logging.
			ALog.e(getClass(), "execute", e);
			apiResult = new ACLApiResult<Integer>(apiID, -1);
		} finally {
			// Runs in finally so the client's connections are released on both the success path
			// and the -1 path.
			httpClient.getConnectionManager().shutdown();
		}

		return apiResult;
	}

}
