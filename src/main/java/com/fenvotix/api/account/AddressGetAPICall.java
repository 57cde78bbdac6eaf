/*
 * Fetches one account address by id with HTTP GET and returns it as an Address inside an
 * ACLApiResult. execute uses a fresh client with a 10-second connect timeout. On a 200 it passes
 * the body to parseResponse, which parses the text as a JSON object and lets
 * AccountMappingObjectUtil fill the model. Any other status becomes an Address created with the
 * boolean constructor that holds the code and the error text extracted by
 * APIHelper.parseResponseOnError. An exception is logged and gives a null result.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.account.Address;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.AccountMappingObjectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AddressGetAPICall extends ACLApiCallAbstract<ACLApiResult<Address>> {

	/**
	 * Null unless the five-argument constructor ran.
	 */
	private String url;
	private int requestType;

	public AddressGetAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * To get address by address_id
	 * @param context
	 * @param apiID
	 * @param token_id
	 * @param address_id
	 */
	public AddressGetAPICall(Context context, int apiID, String token_id, String address_id, int requestGet) {
		super(context, apiID);
		requestType = 2;
		// Constants builds the URL from the token and the address id.
		url = Constants.getAccountAddressGetURL("0123456789", token_id, address_id);
	}

	@Override
    public ACLApiResult<Address> parseResponse(InputStream response)
            throws ACLException {

        String jsonString = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    response));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // Lines are rejoined with the platform separator because readLine drops terminators.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            jsonString = sb.toString();

        } catch (Exception e) {
            // A read error is only logged; jsonString is assigned after the loop, so it stays ""
            // and the result below carries a null Address.
            ALog.e("", "parseResponse", e);
        }

        ACLApiResult<Address> result;
        // An empty body gives a wrapper with a null payload instead of an exception.
        if (jsonString != null && !jsonString.equals("")) {
        	
        	JsonParser parser=new JsonParser();
        	JsonElement json=parser.parse(jsonString);
        	// Gson throws if the body is not a JSON object.
        	JsonObject jObj=json.getAsJsonObject();
        	
        	Address address = new Address();
			AccountMappingObjectUtil.setAddress(jObj, address);
			// Status 1 marks a parsed success, kept apart from HTTP codes such as 404 that the
			// error branch stores.
			address.setStatusCode(1);
			result = new ACLApiResult<Address>(apiID,address);

        } else {
            result = new ACLApiResult<Address>(apiID, null);
        }
        return result;
    }


    @Override
    public ACLApiResult<Address> execute() throws ACLException, TimeoutException {

        ACLApiResult<Address> apiResult = null;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        try {

            HttpResponse resp = client.execute(APIHelper
					.getHttpGetRequest(url));
            int statusCode = resp.getStatusLine().getStatusCode();

            if ( statusCode == 200) {
                // Only exactly 200 is parsed; a 201 or 204 goes to the error branch.
                apiResult = parseResponse(resp.getEntity().getContent());
            } else {
            	Address address = new Address(true);
            	address.setStatusCode(statusCode);
            	// The reason phrase comes from the error body parsed by APIHelper, not from the
            	// HTTP status line.
            	address.setReasonPhrase(APIHelper.parseResponseOnError(resp
						.getEntity().getContent()));
            	apiResult = new ACLApiResult<Address>(apiID, address);
            }

		} catch (Exception e) {
			// The exception is logged and not rethrown, so apiResult stays null.
			ALog.e(getClass(), "execute", e);
		} finally {
			// Runs on every path and releases the client's connections.
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}

}
