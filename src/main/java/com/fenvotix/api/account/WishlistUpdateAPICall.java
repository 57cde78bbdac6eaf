/*
 * Updates a wishlist by sending a PUT with caller-supplied name/value pairs to a wishlist-specific
 * URL and returns only the HTTP status code. The full constructor fixes the request type and
 * builds the URL from the token and wishlist id. execute sends the request, wraps the status code,
 * logs and returns null on any exception, and always shuts the client down.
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
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WishlistUpdateAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>>
{
	/**
	 * Not passed in; the full constructor always sets it to 5, and the two-argument constructor
	 * leaves it 0.
	 */
	private int requestType;
	
	public int getRequestType() {
		return requestType;
	}

	private String url = null;
	private List<NameValuePair> params = null;
	
	public WishlistUpdateAPICall(Context context, int apiID)
	{
		super(context, apiID);
	}
	
	public WishlistUpdateAPICall(Context context, int apiID, String token_id, String idWishlist, List<NameValuePair> params)
	{
		super(context, apiID);
		this.requestType = 5;
		this.url = Constants.getAccountWishlistIdURL("0123456789", token_id, idWishlist);
		this.params = params;
	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException 
	{
	    // Never called by execute, which ignores the response body entirely.
	    return null;
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException 
	{
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        ACLApiResult<Integer> apiResult = null;
        
        try
        {
        	// PUT, not POST, is used for this update; the parameters go through
        	// APIHelper.getHttpPutRequest.
        	HttpResponse resp = client.execute(APIHelper.getHttpPutRequest(url, params));
            int statusCode = resp.getStatusLine().getStatusCode();
            // Any status, e.g. 200 or 500, ends up as the integer payload; the body is not read.
            apiResult = new ACLApiResult<Integer>(apiID, statusCode);
        }
        catch (Exception e) 
        {
        	// No result is built here, so an exception yields a null return.
        	ALog.e(getClass(),"execute", e);
        }
        finally
        {
        	client.getConnectionManager().shutdown();
        }
       return apiResult;
	}
	
}
