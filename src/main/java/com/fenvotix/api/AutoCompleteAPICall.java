/*
 * Fetches autocomplete suggestions for a keyword. The constructor picks the URL by mode: mode 0
 * (or no mode) gives the general suggestion URL and mode 1 the brand URL. execute passes that URL
 * and this call object to APIHelper.getApiResultFromCacheOrNetwork, then turns whatever comes back
 * into an ACLApiResult. parseResponse reads the body as text, parses it as a JSON object and fills
 * a new AutoCompleteResult through SearchMappingObjectUtil.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.AutoCompleteResult;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.SearchMappingObjectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AutoCompleteAPICall extends ACLApiCallAbstract<ACLApiResult<AutoCompleteResult>> {

	/**
	 * Mode value for the general suggestion URL; the only other mode handled is 1, the brand URL.
	 */
	public static final int API_NAV_CODE = 0;
	
	private String url;
	
	/**
	 * Without a mode, the general suggestion URL is always used, the same as mode API_NAV_CODE.
	 */
	public AutoCompleteAPICall(Context context, int apiID, String keyword) {
        super(context, apiID);
        this.url = Constants.getAutoCompleteURL(keyword);
        ALog.i("AUTOCOMPLETE URL: " + this.url);
    }

    public AutoCompleteAPICall(Context context, int apiID, String keyword, int mode) {
        super(context, apiID);
        // The URL starts empty, so a mode other than 0 or 1 (for example 2) leaves it empty rather
        // than null.
        this.url = "";
        if (mode == API_NAV_CODE) {
        	this.url = Constants.getAutoCompleteURL(keyword);
        }
        else if (mode == 1) {
        	this.url = Constants.getAutoCompleteBrandURL(keyword);
        }
        ALog.i("AUTOCOMPLETE URL: " + this.url);
    }
    
    @Override
	public ACLApiResult<AutoCompleteResult> parseResponse(InputStream response) throws ACLException {
		
		// Parse result as String
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				// Each line gets the platform separator added back, so the text ends with one; the
				// JSON parser ignores that whitespace.
				sb.append(line + NL);
			}
			jsonString = sb.toString();
		}
		catch (Exception e) {
			// A read error is passed on with its cause, so nothing is parsed or cached.
			ALog.e(AutoCompleteAPICall.class, "parseResponse", e);
			throw new ACLException(e);
		}
		
		// Parse the string to a JSON object
		JsonElement json = new JsonParser().parse(jsonString);
		// getAsJsonObject throws if the body is a JSON array or a primitive, and nothing here
		// catches it.
		JsonObject jsonObject = json.getAsJsonObject();
		AutoCompleteResult acr = new AutoCompleteResult();
		SearchMappingObjectUtil.setAutoCompleteResult(jsonObject, acr);
		
		ACLApiResult<AutoCompleteResult> apiResult = new ACLApiResult<AutoCompleteResult>(apiID, acr);
				
		return  apiResult;
	}

	@Override
	public ACLApiResult<AutoCompleteResult> execute() throws ACLException, TimeoutException {
	       
		// Set the timeout in milliseconds
		HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		new DefaultHttpClient(httpParameters);
	    
        Context ctx = RDCApplication.getInstance().getApplicationContext();
        // This uses the short helper form, which passes no request type, parameters or caching
        // flag, unlike the wishlist calls.
        Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, this.url, this, this.getClass(), null);
        ACLApiResult<AutoCompleteResult> apiResult = null;
        // A null, a result of the wrong type or an empty result all become an ACLApiResult with a
        // null payload. An ACLApiResult holding an AutoCompleteResult is returned as it is, and a
        // bare AutoCompleteResult is wrapped with apiID. The caller never gets null here but must
        // check getResult.
        apiResult = (objectResult == null) ? new ACLApiResult<AutoCompleteResult>(apiID, null) :
        		(objectResult instanceof ACLApiResult<?>) ? 
        				(((ACLApiResult<AutoCompleteResult>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof AutoCompleteResult) ? (ACLApiResult<AutoCompleteResult>)objectResult : new ACLApiResult<AutoCompleteResult>(apiID, null) : 
        		(objectResult instanceof AutoCompleteResult) ? new ACLApiResult<AutoCompleteResult>(apiID, (AutoCompleteResult) objectResult) : new ACLApiResult<AutoCompleteResult>(apiID, null);
        
        return apiResult;
	}
	
}
