/*
 * Fetches product search results through APIHelper's cache-or-network lookup and returns them as a
 * SearchProduct inside an ACLApiResult tagged with this call's apiID. The URL starts from
 * Constants' search URL, and callers extend it with addSearchParameters before execute reads it.
 * parseResponse reads the stream into text, parses it with Gson's JsonParser and lets
 * SearchMappingObjectUtil fill a new SearchProduct. execute turns whatever the helper returns into
 * one result shape.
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
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.SearchMappingObjectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class SearchProductAPICall extends ACLApiCallAbstract<ACLApiResult<SearchProduct>>{

	/**
	 * Set once per instance; addSearchParameters appends to it, so calls accumulate, e.g. "?q=a"
	 * then "&p=2" gives base + "?q=a&p=2".
	 */
	private String url = Constants.getSearchProductURL();

	public SearchProductAPICall(Context context, int apiID) {
		super(context, apiID);

	}

	@Override
	public ACLApiResult<SearchProduct> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {

			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// readLine strips line terminators, so each line is rejoined with the platform
			// separator; the extra whitespace does not change the JSON.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}

			jsonString = sb.toString();

		} catch (Exception e) {
			// Read errors are logged and passed on.
			ALog.e(SearchProductAPICall.class, "parseResponse", e);
			// Because this throws, a partly read body never reaches the parser below.
			throw new ACLException(e);

		}

		JsonParser parser=new JsonParser();
        JsonElement json = parser.parse(jsonString);
        
        
        // Gson throws here when the parsed element is not a JSON object, for example a top-level
        // array.
        JsonObject object=json.getAsJsonObject();
 
        SearchProduct searchProduct=new SearchProduct();
        
        // The mapper fills the fresh model in place; nothing is returned.
        SearchMappingObjectUtil.setSearchProduct(object, searchProduct);
          
        ACLApiResult<SearchProduct> apiResult = new ACLApiResult<SearchProduct>(apiID, searchProduct);
        
        return apiResult; 
	}

	@Override
	public ACLApiResult<SearchProduct> execute() throws ACLException,
			TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ALog.i("URL Search Product: " + url);		
		ACLApiResult<SearchProduct> apiResult;
		// The helper may return null, an ACLApiResult, a bare SearchProduct or another object; the
		// branches below map each case.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);

		if (objectResult == null) {
			// No data still yields a wrapper that carries apiID with a null payload.
			apiResult = new ACLApiResult<SearchProduct>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			// A returned wrapper is reused as-is only when its payload is a non-null
			// SearchProduct; any other payload gives null rather than a wrapper.
			if (((ACLApiResult<?>) objectResult).getResult() != null && ((ACLApiResult<?>) objectResult).getResult() instanceof SearchProduct) {
				apiResult = (ACLApiResult<SearchProduct>) objectResult;
			} else {
				apiResult = null;
			}
		} else if (objectResult instanceof SearchProduct){
		    apiResult = new ACLApiResult<SearchProduct>(apiID, ((SearchProduct) objectResult));
		} else {
			apiResult = new ACLApiResult<SearchProduct>(apiID, null);
		}
		return apiResult;
	}

    /**
     * Must run before execute; the text is appended raw, with no separator or encoding added, so
     * it must carry its own "?" or "&".
     */
    public void addSearchParameters(String param) {
    	url += param;
    }

}
