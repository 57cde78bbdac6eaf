/*
 * Updates a single cart line with an HTTP PATCH carrying form parameters, and reports the status
 * code and the server's error text. The constructor stores the parameters and builds the detail
 * URL from the token, cart id, detail id and channel id. execute sends the request and returns a
 * two-element Object array: the Integer status, then the parsed body. parseResponse returns null,
 * and execute does not call it.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartDetailPatchApiCall extends ACLApiCallAbstract<ACLApiResult<Object[]>> {

	/** The url **/
	private String url = null;

	/** The params **/
	private List<NameValuePair> params;

	/** Standard constructor. */
	public CartDetailPatchApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/** Standard constructor. */
	public CartDetailPatchApiCall(Context context, int apiID, String token, String cart_id, String detail_id,
			List<NameValuePair> params) {
		super(context, apiID);

		// The list is stored as given and handed unchanged to getHttpPatchRequest when execute
		// runs.
		this.params = params;
		url = Constants.getCartDetailURL("0123456789", context.getString(R.string.channel_id), token, cart_id, detail_id);

		ALog.d(url);
	}

	/** Parse the stream. */
	@Override
	public ACLApiResult<Object[]> parseResponse(InputStream response) throws ACLException {
		return null;

	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<Object[]> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient client = new DefaultHttpClient(httpParameters);
		ACLApiResult<Object[]> apiResult;

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPatchRequest(url, params));
			int statusCode = resp.getStatusLine().getStatusCode();

			ALog.d("" + statusCode);

			// The body goes through parseResponseOnError on every status, including 200, so
			// element 1 holds whatever that helper returns for a success body.
			apiResult = new ACLApiResult<Object[]>(apiID, new Object[] { statusCode,
					APIHelper.parseResponseOnError(resp.getEntity().getContent()) });

		} catch (Exception e) {

			ALog.e(getClass(), "execute", e);

			// A null value, not an array, means an exception occurred before a status was read.
			apiResult = new ACLApiResult<Object[]>(apiID, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;

	}

}
