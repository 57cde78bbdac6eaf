/*
 * Sends a PATCH to update an account customer and returns an ACLApiResult<Customer> that reports
 * success or failure. The constructors differ only in how the update URL is built (with or without
 * a token, id as int or string) and in the stored request type. execute always issues a PATCH of
 * the stored params through APIHelper.getHttpPatchRequest. A 200 reply yields a placeholder
 * Customer marked status 1 without reading the body; other replies carry the HTTP status and
 * parsed error text. Exceptions are logged and execute then returns null.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.model.account.Customer;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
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

public class CustomerPatchAPICall extends ACLApiCallAbstract<ACLApiResult<Customer>>{

	private List<NameValuePair> params = null;
	private int requestType;

    private String url;

	public CustomerPatchAPICall(Context context , int apiID) {
		super(context , apiID);
	}

    public CustomerPatchAPICall(Context context , int apiID , int requestUPDATE , int idAccountCustomer, List<NameValuePair> params) {
        super(context , apiID);

        // The int id is turned into decimal text before it goes into the URL, e.g. 42 becomes
        // "42".
        this.url = Constants.getAccountCustomerUpdateURL("0123456789", Integer.toString(idAccountCustomer));
        this.requestType = requestUPDATE;
        this.params = params;
    }

    public CustomerPatchAPICall(Context context , int apiID , int request , String token, int idAccountCustomer, List<NameValuePair> params) {
        super(context , apiID);

        // Same as above but the URL also includes the token.
        this.url = Constants.getAccountCustomerUpdateURL("0123456789", token, Integer.toString(idAccountCustomer));
        this.requestType = request;
        this.params = params;
    }

    public CustomerPatchAPICall(Context context, int apiID, int request , String token, String idAccountCustomer, List<NameValuePair> params) {
        super(context, apiID);

        this.url = Constants.getAccountCustomerUpdateURL("0123456789", token, idAccountCustomer);
        this.requestType = request;
        this.params = params;
    }


    public CustomerPatchAPICall(Context context, int apiID, String token, String idAccountCustomer, List<NameValuePair> params) {
        super(context, apiID);

        this.url = Constants.getAccountCustomerUpdateURL("0123456789", token, idAccountCustomer);
        ALog.d(this.url);
        // The request type is fixed at 3 here instead of being passed in; the URL is the same as
        // in the previous constructor.
        this.requestType = 3;
        this.params = params;
    }
	
	@Override
	public ACLApiResult<Customer> parseResponse(InputStream response) throws ACLException {
        // The response stream is never read: a 200 reply gives a Customer built with the true
        // flag, so callers learn that the update succeeded but not the updated fields.
        Customer customer = new Customer(true);

        customer.setStatusCode(1);
        customer.setReasonPhrase("#get");

        ACLApiResult<Customer> apiResult = new ACLApiResult<Customer>(apiID, customer);

		return apiResult;
	}

	@Override
	public ACLApiResult<Customer> execute() throws ACLException, TimeoutException {
		ACLApiResult<Customer> apiResult = null;

		HttpParams httpParameters = new BasicHttpParams();

		// Connect timeout of 10 000 ms; a new client is built on each execute.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);

		HttpClient client = new DefaultHttpClient(httpParameters);
        HttpResponse resp;
        try {
			resp = client.execute(APIHelper.getHttpPatchRequest(url, params));

			int statusCode = resp.getStatusLine().getStatusCode();
			
			// Only exactly 200 counts as success; any other code, including another 2xx such as
			// 204, takes the error branch.
			if(statusCode == HttpStatus.SC_OK)
				apiResult = parseResponse(resp.getEntity().getContent());
			else {
                Customer customer = new Customer(true);

                customer.setStatusCode(statusCode);
                // The error body is read here, before the finally block shuts the connection
                // manager down and closes the stream.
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
