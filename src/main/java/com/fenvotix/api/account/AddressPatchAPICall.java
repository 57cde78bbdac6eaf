/*
 * Updates an account address by sending an HTTP PATCH with name/value pairs, built by APIHelper,
 * to the address-update URL, and returns the response as an Address. The two public constructors
 * accept the address id as an int or a String; the int form converts it with Integer.toString.
 * parseResponse deserializes the whole body with APIHelper's Gson, and an empty body still counts
 * as success. A non-200 status becomes an Address created with the boolean constructor that holds
 * the code and error text; an exception is logged and gives null.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.model.account.Address;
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

public class AddressPatchAPICall extends ACLApiCallAbstract<ACLApiResult<Address>> {

    private String url;
    /**
     * Kept by reference and passed unchanged to the PATCH builder, so changes the caller makes to
     * the list before execute affect what is sent.
     */
    private List<NameValuePair> params;
    private int requestType;

    public AddressPatchAPICall(Context context, int apiID) {
        super(context, apiID);
    }

    public AddressPatchAPICall(Context context, int apiID, String token_id, int idAddress, List<NameValuePair> params) {
        super(context, apiID);
        requestType = 3;
        this.params = params;
        // E.g. idAddress 42 becomes "42" in the URL.
        url = Constants.getAccountAddressUpdateURL("0123456789", token_id, Integer.toString(idAddress));
    }
    
    public AddressPatchAPICall(Context context, int apiID, String token_id, String idAddress, List<NameValuePair> params) {

        super(context, apiID);
        requestType = 3;
        this.params = params;
        url = Constants.getAccountAddressUpdateURL("0123456789", token_id, idAddress);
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
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                // Lines are rejoined with the platform separator because readLine drops
                // terminators.
                sb.append(line + NL);
            }
            jsonString = sb.toString();

        } catch (Exception e) {
            ALog.e("", "parseResponse", e);
            // A read failure returns null rather than a wrapper, and execute passes that null on.
            return null;
        }
        // The raw body is logged at debug level before parsing.
        ALog.d("string: " + jsonString);

        ACLApiResult<Address> result;
        if (jsonString != null && !jsonString.equals("")) {
            ALog.d(jsonString);

            // Gson maps JSON fields onto Address by name, unlike the GET calls, which use
            // AccountMappingObjectUtil; malformed JSON throws here and is caught in execute, which
            // then returns null.
            Address address = APIHelper.getGson().fromJson( jsonString, Address.class);
            // Status 1 marks a successful update.
            address.setStatusCode(1);

            result = new ACLApiResult<Address>(apiID, address);
        } else {
        	
        	// A 200 with an empty body is still reported as success with status 1, using the
        	// boolean-constructor Address.
        	Address address = new Address(true);
            address.setStatusCode(1);

            result = new ACLApiResult<Address>(apiID, address);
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

            // The name/value pairs travel in the PATCH request built by APIHelper.
            HttpResponse resp = client.execute(APIHelper
                    .getHttpPatchRequest(url, params));
            int statusCode = resp.getStatusLine().getStatusCode();
            ALog.d("statuscode: " + statusCode);

            // Only exactly 200 is parsed; a 204 goes to the error branch.
            if (statusCode == 200) {
                apiResult = parseResponse(resp.getEntity().getContent());
            } else {
            	Address address = new Address(true);
                address.setStatusCode(statusCode);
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
