/*
 * Posts a login as a form field to a password-email endpoint and turns the outcome into an
 * ACLApiResult holding only the HTTP status code, or -1 when no response arrived; execute does not
 * read the response body.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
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

public class AccountLostPasswordAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>> {
	
	private String url;
	private String login;
	/**
	 * Leaves url and login unset; only the three-argument constructor prepares this object for
	 * execute.
	 */
	public AccountLostPasswordAPICall(Context context, int apiID) {
		super(context, apiID);
		
	}
	
	public AccountLostPasswordAPICall(Context context, int apiID,	String login) {
		super(context, apiID);
		url = "https://client.shop.example/client/email_password.cfm";
		this.login=login;
		
	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException {
		return null;
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException,
			TimeoutException {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair(Constants.LOGIN, login));
			
    		HttpParams httpParameters = new BasicHttpParams();
    		// Only the connection timeout is set, 10000 ms; no socket read timeout is configured
    		// on these parameters.
    		int timeoutConnection = 10000; 
    		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    		HttpClient httpClient = new DefaultHttpClient(httpParameters);
    		HttpResponse httpResponse = null;
    		// Any exception from building or sending the request leaves httpResponse null, which
    		// the branch below reports as status -1.
    		try {
    			httpResponse = httpClient.execute(APIHelper.getHttpPostRequest(url, paramList));
    		} catch (Exception e) {}

    		ACLApiResult<Integer> apiResult = null;
    		if (httpResponse == null) {
    			int statusCode = -1; 
    			apiResult = new ACLApiResult<Integer>(apiID, statusCode);
    		} else{
    			apiResult = new ACLApiResult<Integer>(apiID, httpResponse.getStatusLine().getStatusCode());
    		}
    		// Runs after the status code has been read, and releases the client's connections on
    		// both the -1 path and the normal path.
    		httpClient.getConnectionManager().shutdown();
	return apiResult;
}

}
