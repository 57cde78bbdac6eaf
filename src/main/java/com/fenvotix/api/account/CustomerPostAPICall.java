/*
 * Creates an account customer by POSTing form pairs and returns the server's Customer in an
 * ACLApiResult. The four-argument constructor sets the URL and params. execute posts them with a
 * 10-second connect timeout and passes a 200 body to parseResponse. parseResponse reads the body,
 * maps it with the shared Gson and tags the customer with status 1 and reason "#get". Non-200
 * replies become a Customer carrying the HTTP status and parsed error text. Exceptions from the
 * request or parsing are logged, and execute then returns null.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.account.Customer;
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

public class CustomerPostAPICall  extends ACLApiCallAbstract<ACLApiResult<Customer>>{
	private List<NameValuePair> params = null;
	private int requestType;

    private String url;

	public CustomerPostAPICall(Context context , int apiID) {
		super(context, apiID);

	}

    public CustomerPostAPICall(Context context , int apiID, int requestPOST, List<NameValuePair> params) {
        super(context, apiID);

        this.url = Constants.getAccountCustomerPostURL("0123456789");
        this.requestType = requestPOST;
        // The list is kept by reference and posted as it is when execute runs.
        this.params = params;
    }
	
	@Override
	public ACLApiResult<Customer> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();
		} catch (Exception e) {
            ALog.e("", "parseResponse", e);
            // On a read failure parseResponse itself returns null rather than a result with a null
            // payload, and execute passes that null on.
            return null;
		}

        ALog.d("customerpostresponse : "+jsonString);
        // An empty body parses to JSON null, which Gson maps to a null customer. That triggers the
        // ACLException below, which execute catches, so it returns null.
        JsonElement json = new JsonParser().parse(jsonString);
        Customer customer = APIHelper.getGson().fromJson(json, Customer.class);
        if (customer == null) {
            throw new ACLException();
        }

        customer.setStatusCode(1);
        customer.setReasonPhrase("#get");

        ACLApiResult<Customer> apiResult = new ACLApiResult<Customer>(apiID, customer);
		return apiResult;
	}

	@Override
	public ACLApiResult<Customer> execute() throws ACLException, TimeoutException {
		ACLApiResult<Customer> apiResult = null;
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		
		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));

			int statusCode = resp.getStatusLine().getStatusCode();
			
			// Only 200 is treated as success; for example, a 201 Created reply would be reported
			// as an error carrying 201.
			if(statusCode == HttpStatus.SC_OK)
				apiResult = parseResponse(resp.getEntity().getContent());
			else {
                Customer customer = new Customer(true);

                customer.setStatusCode(statusCode);
                // The error text is read before the finally block shuts the connection manager
                // down and closes the stream.
                customer.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));

                apiResult = new ACLApiResult<Customer>(apiID, customer);
			}
		} catch (Exception e) {
            ALog.e(getClass(), "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return apiResult;
	}

}
