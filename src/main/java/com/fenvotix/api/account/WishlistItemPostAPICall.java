/*
 * Sends a POST of caller-supplied name/value pairs to a wishlist-item URL and reports the HTTP
 * status code back as an integer result. The full constructor builds the URL from the token and
 * item reference and keeps the parameter list. execute sends the request, passes the body to
 * parseResponse only on status 200, and that method just reads and logs it. The status code then
 * becomes the result in all non-exception cases, and the connection manager is shut down on every
 * path.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WishlistItemPostAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>>
{
	/**
	 * Set by the full constructor and only exposed through getRequestType; execute never reads it.
	 */
	private int requestType;
	private String url = null;
	private List<NameValuePair> params = null;
	
	/**
	 * This constructor leaves url and params null.
	 */
	public WishlistItemPostAPICall(Context context, int apiID)
	{
		super(context, apiID);
	}
	
	public WishlistItemPostAPICall(Context context, int apiID, String token_id, int requestType, String idRef, List<NameValuePair> params)
	{
		super(context, apiID);
		this.requestType = requestType;
		this.url = Constants.getAccountWishlistItemPostURL("0123456789", token_id, idRef);
		this.params = params;
		ALog.d("url: "+url+"\nparams: "+params);
	}
	
	public int getRequestType() {
		return requestType;
	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException {
		// Starts as "", so a read failure before the final assignment leaves an empty string to be
		// logged.
		String jsonString = "";
        try
        {
	        BufferedReader in = new BufferedReader(new InputStreamReader(response));
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        while ((line = in.readLine()) != null) {
	            // Each line gets the platform separator appended, so a two-line body ends with two
	            // separators.
	            sb.append(line + NL);
	        }
	        jsonString = sb.toString();
        }
        catch (Exception e)
        {
        	ALog.e("", "parseResponse", e);
        }
        
        ALog.d("wishlistitem response : "+jsonString);
        
	    // Always null; the caller in execute discards this value anyway.
	    return null;
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException 
	{
		ACLApiResult<Integer> apiResult = null;
		HttpParams httpParameters = new BasicHttpParams();
        // Only the connect timeout is set (10,000 ms); no read timeout is configured here.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        
        try
        {
        	HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));
            int statusCode = resp.getStatusLine().getStatusCode();
            
            if (statusCode == 200)
            {
            	apiResult = parseResponse(resp.getEntity().getContent());
            }
            
            ALog.d("wishlistpost response : "+statusCode);
            
            // Replaces whatever parseResponse returned, so a 404 response yields a result holding
            // 404, just like a 200 yields 200.
            apiResult = new ACLApiResult<Integer>(apiID, statusCode);
        }
        catch (Exception e) 
        {
        	// The exception is swallowed, so apiResult stays null and the caller receives null
        	// instead of an ACLApiException.
        	ALog.e(getClass(),"execute", e);
        }
        finally
        {
        	// Runs on success and failure alike, so each call uses and then releases its own
        	// client.
        	client.getConnectionManager().shutdown();
        }
       return apiResult;
	}
	
}
