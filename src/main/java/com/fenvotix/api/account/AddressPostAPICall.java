/*
 * Sends a form-encoded POST for an account address and turns the reply into an ACLApiResult
 * wrapping an Address. The four-argument constructor builds the target URL from the token and
 * keeps the form pairs. execute then posts them and hands a 200 body to parseResponse, which maps
 * it with the shared Gson into an Address marked with status 1. Any other status yields an error
 * Address carrying that HTTP code and the parsed error text. If the request or parsing throws, the
 * failure is only logged and execute returns null.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AddressPostAPICall extends ACLApiCallAbstract<ACLApiResult<Address>> {
    private List<NameValuePair> params = null;
    private int requestType;

    private String url;

    public AddressPostAPICall(Context context , int apiID, String token_id, List<NameValuePair> params) {
        super(context, apiID);

        this.requestType = 1;
        // The list is kept by reference, so later changes by the caller are seen when execute
        // builds the POST.
        this.params = params;
        this.url = Constants.getAccountAddressPostURL("0123456789", token_id);

        ALog.d(this.url);
    }

    public AddressPostAPICall(Context context, int apiID) {
        super(context, apiID);
    }

    @Override
    public ACLApiResult<Address> parseResponse(InputStream response) throws ACLException {
        String jsonString = "";

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(response));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // readLine strips line endings, so each line gets the platform separator back; JSON
            // parsing ignores this extra whitespace.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            jsonString = sb.toString();
            ALog.d("AddressPost: " + jsonString);
        } catch (Exception e) {
            ALog.e("", "parseResponse", e);
        }

        ACLApiResult result;
        // jsonString is never null here; the test really separates an empty body, which gives a
        // null payload, from a non-empty one.
        if(jsonString != null && !jsonString.equals("")) {
            Address address = APIHelper.getGson().fromJson(jsonString, Address.class);

            // Status 1 marks a parsed success; error replies built in execute carry the real HTTP
            // code instead, e.g. 400.
            address.setStatusCode(1);

            result = new ACLApiResult<Address>(apiID, address);
        }
        else {
            result = new ACLApiResult<Address>(apiID, null);
        }
        return result;
    }

    @Override
    public ACLApiResult<Address> execute() throws ACLException, TimeoutException {
        ACLApiResult<Address> apiResult = null;

        HttpParams httpParameters = new BasicHttpParams();
        // Connect timeout of 10 000 ms; a fresh client with these parameters is built on every
        // execute.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));

            int statusCode = resp.getStatusLine().getStatusCode();
            ALog.d("Response: " + statusCode  + "\n" + resp.getStatusLine().getReasonPhrase());
            if (statusCode == HttpStatus.SC_OK) {
                apiResult = parseResponse(resp.getEntity().getContent());
            }
            else {
                Address address = new Address(true);
                address.setStatusCode(statusCode);
                address.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));

                apiResult = new ACLApiResult<Address>(apiID, address);
            }
        } catch (Exception e) {
            ALog.e(getClass(), "execute", e);
        } finally {
            // Runs on success and failure alike, after the body has already been consumed in the
            // try block.
            client.getConnectionManager().shutdown();
        }

        return apiResult;
    }
}
