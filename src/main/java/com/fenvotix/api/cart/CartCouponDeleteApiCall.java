/*
 * Asks the server to remove the coupon from the cart identified by cart_token and reports only the
 * HTTP status code. execute sends a GET to the URL built in the constructor and wraps the status
 * as an Integer in an ACLApiResult. The response body is never read, and parseResponse is not
 * called.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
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

public class CartCouponDeleteApiCall extends ACLApiCallAbstract<ACLApiResult<Integer>> {

	/** The url **/
	private String url = null;

	/** Standard constructor. */
	public CartCouponDeleteApiCall(Context context, int apiID, String cart_token) {
		super(context, apiID);

		url = Constants.getCouponRemoveURL(cart_token);
		ALog.d(url);
	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpClient client = new DefaultHttpClient(httpParameters);

		ACLApiResult<Integer> apiResult = null;
		// status_code copies statusCode only so it can be logged below.
		int status_code = -1;

		// Execute the webservice request and parse the response.
		try {
			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();
			// Every status, including 4xx and 5xx, becomes a result value, so callers must
			// interpret the code themselves.
			apiResult = new ACLApiResult<Integer>(apiID, statusCode);
			status_code = statusCode;

			ALog.d("status code " + status_code);

		} catch (Exception e) {

			ALog.e(getClass(), "execute", e);
			// -1 marks a failure before any status arrived, since HTTP status codes are never
			// negative.
			apiResult = new ACLApiResult<Integer>(apiID, -1);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;

	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException {
		// Returns null; execute builds its result without calling this method.
		return null;
	}

}
