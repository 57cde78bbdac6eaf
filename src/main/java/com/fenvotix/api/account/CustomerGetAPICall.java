/*
 * Loads an account customer by token, optionally narrowed by a user id, and returns it as an
 * ACLApiResult<Customer>. execute passes the URL, request type and params to
 * APIHelper.getApiResultFromCacheOrNetwork, which can serve a cached object or fetch and use
 * parseResponse. parseResponse maps the body with the shared Gson and tags the customer with
 * status 1 and reason "#get". execute accepts either a wrapped or a bare Customer from that helper
 * and turns anything else into a null payload.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.Customer;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

public class CustomerGetAPICall extends ACLApiCallAbstract<ACLApiResult<Customer>> {
	/**
	 * Never assigned in this class, so null is always handed to the helper as request params.
	 */
	private List<NameValuePair> params = null;
	private int requestType;

    private String url;

	public CustomerGetAPICall(Context context, int apiID) {
		super(context, apiID);

	}

    public CustomerGetAPICall(Context context, int apiID, int requestGET,String token_id) {
        super(context, apiID);

        this.url = Constants.getAccountCustomerGetURL("0123456789", token_id);
        // requestGET is passed to the cache/network helper unchanged as its request type.
        this.requestType = requestGET;
    }

    public CustomerGetAPICall(Context context, int apiID, int requestGET,String token_id, String user_id) {
        super(context, apiID);

        // Same as the constructor above, but the URL also carries user_id.
        this.url = Constants.getAccountCustomerGetURL("0123456789", token_id,user_id);
        this.requestType = requestGET;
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
		}

        // Malformed JSON makes JsonParser throw an unchecked JsonSyntaxException, which is not
        // caught here.
        JsonElement json = new JsonParser().parse(jsonString);
        Customer customer = APIHelper.getGson().fromJson(json, Customer.class);
        // An empty body gives no customer: nothing is cached and execute returns a null payload.
        if (customer == null) {
            throw new ACLException();
        }

        customer.setStatusCode(1);
        // CustomerPatchAPICall and CustomerPostAPICall use the same "#get" tag on success, so the
        // tag alone does not show which call produced a Customer.
        customer.setReasonPhrase("#get");

        ACLApiResult<Customer> apiResult = new ACLApiResult<Customer>(apiID, customer);

		return apiResult;
	}

	@Override
	public ACLApiResult<Customer> execute() throws ACLException, TimeoutException {
        Context ctx = RDCApplication.getInstance().getApplicationContext();
        Object objectResult =   APIHelper.getApiResultFromCacheOrNetwork(ctx, url,this, this.getClass(),null, requestType, params,true);
        ACLApiResult<Customer> apiResult;
        if (objectResult == null) {
            apiResult = new ACLApiResult<Customer>(apiID, null);
        }
        else if (objectResult instanceof ACLApiResult<?>) {
            if (((ACLApiResult<?>) objectResult).getResult() != null && ((ACLApiResult<?>) objectResult).getResult() instanceof Customer) {
                apiResult = (ACLApiResult<Customer>) objectResult;
            }
            else {
                apiResult = new ACLApiResult<Customer>(apiID, null);
            }
        }
        else if (objectResult instanceof Customer) {
            apiResult = new ACLApiResult<Customer>(apiID, (Customer)objectResult);
        }
        else {
            apiResult = new ACLApiResult<Customer>(apiID, null);
        }

        return apiResult;
	}

    /**
     * Returns null if the two-argument constructor was used, since only the other constructors
     * build a URL.
     */
    public String getUrl(){
        return url;
    }

}
