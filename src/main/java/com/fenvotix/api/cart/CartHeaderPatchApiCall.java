/*
 * Sends a PATCH of name/value pairs to a cart header and reports only the HTTP status code. The
 * constructor builds the URL from the cart id, token and channel id resource, and keeps the
 * caller's parameter list. Then execute sends both and returns the status code without reading the
 * body, or -1 when the request throws.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartHeaderPatchApiCall extends ACLApiCallAbstract<ACLApiResult<Integer>> {

	private List<NameValuePair> params;
	private String url = null;
	
	public CartHeaderPatchApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * Stores a reference to params rather than a copy, so changes made to the list before execute
	 * are sent.
	 */
	public CartHeaderPatchApiCall(Context context, int apiID, String token_id, String cart_id, List<NameValuePair> params) {
		super(context, apiID);
		
		url = Constants.getCartHeaderPatchURL(cart_id, "0123456789",token_id, context.getString(R.string.channel_id));
		this.params =  params;
		
	}
	
	@Override
	public ACLApiResult<Integer> parseResponse(InputStream input) throws ACLException {
		
		return null;
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException {
		ACLApiResult<Integer> result = null;
		
		 HttpParams httpParameters = new BasicHttpParams();
		
		   // Set the timeout in milliseconds until a connection is established.
		    // The default value is zero, that means the timeout is not used.
		   int timeoutConnection = 10000;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		   
		    HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {
			ALog.d("patch "+url);
			// params must be set; after the two-argument constructor this line throws and the
			// catch returns -1.
			ALog.d("params "+params.toString());
			HttpResponse res = httpclient.execute(APIHelper.getHttpPatchRequest(url, params));		
			
			int code = res.getStatusLine().getStatusCode();
			// Every status is returned as it is, so a 204 and a 400 both arrive as the payload;
			// the caller has to judge success from the number.
			result = new ACLApiResult<Integer>(apiID,code);
			ALog.d("status code "+code);
			
		} catch (Exception e) {
			ALog.e(getClass(), "execute", e);
			// -1 is never an HTTP status, which keeps failures apart from real server replies.
			result = new ACLApiResult<Integer>(apiID,-1);
		} finally {
			// Frees the client's connections whether the request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
		
		return result;
	}
}
