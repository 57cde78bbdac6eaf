/*
 * Deletes cart lines with an HTTP DELETE and returns the status code together with the server's
 * error text. One constructor targets a single detail id; the other passes a list of ids and a
 * reset flag to a different overload of the URL builder. Both add the channel id from string
 * resources. execute packs its outcome as a two-element Object array: the Integer status, then the
 * parsed body. parseResponse is not used.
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
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartDetailDeleteApiCall extends ACLApiCallAbstract<ACLApiResult<Object[]>> {

	/** The url **/
	private String url = null;

	/** Standard constructor. */
	public CartDetailDeleteApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/** Standard constructor. */
	public CartDetailDeleteApiCall(Context context, int apiID, String token, String cart_id, String detail_id) {
		super(context, apiID);

		// context is used only to read the channel_id resource. The URL is fixed for the life of
		// the instance.
		url = Constants.getCartDetailURL("0123456789", context.getString(R.string.channel_id), token, cart_id, detail_id);

	}

	/** Standard constructor. */
	public CartDetailDeleteApiCall(Context context, int apiID, String token, String cart_id, String id_list, boolean reset) {
		super(context, apiID);
		// The id_list and reset overload of getCartDetailURL selects several lines in one request
		// instead of a single detail_id.
		url = Constants.getCartDetailURL("0123456789", context.getString(R.string.channel_id), token, cart_id, id_list, reset);

		ALog.d(url);
	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<Object[]> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();

		// This connection timeout is 30000 ms, three times the 10000 ms used by the other cart
		// calls.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient client = new DefaultHttpClient(httpParameters);
		ACLApiResult<Object[]> apiResult;

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpDeleteRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();
			ALog.d("" + statusCode);

			// Element 0 is the boxed status code. Element 1 is what parseResponseOnError returns
			// for the body, which is read on every status, including success.
			apiResult = new ACLApiResult<Object[]>(apiID, new Object[] { statusCode,
					APIHelper.parseResponseOnError(resp.getEntity().getContent()) });

		} catch (Exception e) {

			ALog.e(getClass(), "execute", e);

			// A null value, rather than an array, means an exception occurred before a status
			// could be reported.
			apiResult = new ACLApiResult<Object[]>(apiID, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;

	}

	@Override
	public ACLApiResult<Object[]> parseResponse(InputStream response) throws ACLException {
		// Returns null; execute builds its result without calling this method.
		return null;
	}

}
