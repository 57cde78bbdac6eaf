/*
 * Deletes one account address with an HTTP DELETE built by APIHelper, then reports the outcome as
 * an Address created with the boolean constructor that holds the status code. The response body is
 * never parsed: parseResponse returns null, and execute reads only the status line. Each call uses
 * a fresh DefaultHttpClient with a 10-second connect timeout, and its connection manager is shut
 * down in every case.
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

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AddressDeleteAPICall extends ACLApiCallAbstract<ACLApiResult<Address>> {

	private String url = null;
	/**
	 * Fixed at 6, the value execute checks before sending the delete.
	 */
	private int requestType = 6;

	public AddressDeleteAPICall(Context context, int apiID, String token, String address_id) {
		super(context, apiID);
		// The address-update URL is reused with the address id; the DELETE method marks the
		// operation.
		url = Constants.getAccountAddressUpdateURL("0123456789", token, address_id);
	}

	@Override
	public ACLApiResult<Address> parseResponse(InputStream response) throws ACLException {
		// execute never calls this and never reads the body.
		return null;
	}

	@Override
	public ACLApiResult<Address> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();
		// 10000 ms limits connecting only; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		ACLApiResult<Address> apiResult = null;
		HttpResponse resp = null;


		try {

			// 6 is the delete request type
			if (requestType == 6) {
				resp = client.execute(APIHelper.getHttpDeleteRequest(url));
			}

			int statusCode = resp.getStatusLine().getStatusCode();

			// A 200 stores only the code; any other code also copies the reason phrase, e.g. 404
			// with "Not Found".
			if ( statusCode == 200) {
				Address address = new Address(true);
				address.setStatusCode(statusCode);
				apiResult = new ACLApiResult<Address>(apiID, address);
			} else {
				Address address = new Address(true);
				address.setStatusCode(statusCode);
				address.setReasonPhrase(resp.getStatusLine().getReasonPhrase());
				apiResult = new ACLApiResult<Address>(apiID, address);

			}

		} catch (Exception e) {
			// The exception is logged and not rethrown, so the method returns null and callers
			// must check for it.
			ALog.e(getClass(), "execute", e);
		} finally {
			// Runs on every path, so the client's connections are released even after an
			// exception.
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}

}
