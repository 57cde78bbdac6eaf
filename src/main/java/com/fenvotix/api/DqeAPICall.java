/*
 * Looks up DqeResult data for a country, zip code, city, address and locality id. The constructor
 * URL-encodes the city and address as UTF-8 and builds the URL with Constants.getDqeURL. execute
 * resolves the URL through APIHelper.getApiResultFromCacheOrNetwork, and parseResponse turns the
 * body into a DqeResult through DqeResultUtil. execute always returns an ACLApiResult, whose
 * payload may be null.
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
import com.fenvotix.model.dqe.DqeResult;
import com.fenvotix.model.dqe.DqeResultUtil;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DqeAPICall extends ACLApiCallAbstract<ACLApiResult<DqeResult>> {


    private String url;

   
    public DqeAPICall(Context context, int apiID, String country, String zipCode,String city,String address,String localityId) {
        super(context, apiID);
        String encodedCity=null;
        String encodedAdress=null;
        try {
			// Only the city and address are encoded; the country, zip code and locality id go into
			// the URL as given. For example, "Le Mans" becomes "Le+Mans". A null city or address
			// stays null.
			if(city!=null)encodedCity = URLEncoder.encode(city,"UTF-8");
			if(address!=null)encodedAdress = URLEncoder.encode(address,"UTF-8");
			// The URL is built inside the try, so if encoding threw, url would keep its default of
			// null.
			this.url = Constants.getDqeURL(country, zipCode,encodedCity, encodedAdress,localityId);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        }
        ALog.i("DQE URL: " + this.url);
    }

    

    @Override
	public ACLApiResult<DqeResult> parseResponse(InputStream response) throws ACLException {
		
		// Parse result as String
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();
		}
		catch (Exception e) {
			ALog.e(AutoCompleteAPICall.class, "parseResponse", e);
			// Here a read failure is rethrown as an unchecked IllegalStateException, not an
			// ACLException as in AutoCompleteAPICall. A caller that catches only ACLException will
			// not catch it.
			throw new IllegalStateException("Could not read the DQE response", e);
		}
		
		// Parse the string to a JSON object
		JsonElement json = new JsonParser().parse(jsonString);
		// A read error is rethrown above with its cause. getAsJsonObject throws for anything but a JSON
		// object, and nothing here catches it.
		JsonObject jsonObject = json.getAsJsonObject();
		DqeResult acr = new DqeResult();
		// DqeResultUtil fills acr in place from the parsed JSON object.
		DqeResultUtil.setAutoCompleteResult(jsonObject, acr);
		
		ACLApiResult<DqeResult> apiResult = new ACLApiResult<DqeResult>(apiID, acr);
				
		return  apiResult;
	}

	@Override
	public ACLApiResult<DqeResult> execute() throws ACLException, TimeoutException {
	       
		// Set the timeout in milliseconds
		HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		new DefaultHttpClient(httpParameters);
	    
        Context ctx = RDCApplication.getInstance().getApplicationContext();
        Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, this.url, this, this.getClass(), null);
        ACLApiResult<DqeResult> apiResult = null;
        // A null, a result of the wrong type or an empty result becomes an ACLApiResult with a
        // null payload. A matching ACLApiResult is returned as it is, and a bare DqeResult is
        // wrapped with apiID.
        apiResult = (objectResult == null) ? new ACLApiResult<DqeResult>(apiID, null) :
        		(objectResult instanceof ACLApiResult<?>) ? 
        				(((ACLApiResult<DqeResult>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof DqeResult) ? (ACLApiResult<DqeResult>)objectResult : new ACLApiResult<DqeResult>(apiID, null) : 
        		(objectResult instanceof DqeResult) ? new ACLApiResult<DqeResult>(apiID, (DqeResult) objectResult) : new ACLApiResult<DqeResult>(apiID, null);
        
        return apiResult;
	}



	
}
