/*
 * Fetches the lines of a cart with a GET and maps them to a CartDetails object. The constructor
 * builds the URL from the cart id, token and the channel id resource. execute routes a 200 body to
 * parseResponse and turns any other status into a CartDetails carrying the code and error text.
 * The status field tells the outcomes apart: 1 for parsed data, -1 with "json_empty" for an empty
 * body, and the HTTP code for a non-200 reply. A thrown exception gives a null value.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.model.cart.CartDetails;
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

public class CartDetailGetListApiCall extends ACLApiCallAbstract<ACLApiResult<CartDetails>> {

	/** The url **/
	private String url = null;

	/** Standard constructor. */
	public CartDetailGetListApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/** Standard constructor. */
	public CartDetailGetListApiCall(Context context, int apiID, String cart_id, String token) {
		super(context, apiID);

		// The constructor takes cart_id before token, but the URL builder receives token first,
		// the same order as the other cart-detail calls.
		url = Constants.getCartDetailURL("0123456789", context.getString(R.string.channel_id), token, cart_id);
	}

	/** Parse the stream. */
	@Override
	public ACLApiResult<CartDetails> parseResponse(InputStream response) throws ACLException {

		String jsonString = APIHelper.inputStreamToString(response);
		ACLApiResult<CartDetails> result;

		CartDetails cartDetails;

		if (jsonString != null && !jsonString.equals("")) {

			// The whole parsed element goes to Gson without getAsJsonObject, so any check on the
			// body's shape is left to the CartDetails mapping.
			JsonElement json = new JsonParser().parse(jsonString);

			cartDetails = APIHelper.getGson().fromJson(json, CartDetails.class);
			cartDetails.setStatusCode(1);

			result = new ACLApiResult<CartDetails>(apiID, cartDetails);

		} else {
			// The empty-body case uses the boolean constructor, while the non-200 path in execute
			// uses the no-argument one.
			cartDetails = new CartDetails(true);
			// -1 with "json_empty" lets callers tell an empty 200 body apart from an HTTP error,
			// which carries a positive status.
			cartDetails.setStatusCode(-1);
			cartDetails.setReasonPhrase("json_empty");
			result = new ACLApiResult<CartDetails>(apiID, cartDetails);
		}

		return result;

	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<CartDetails> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient client = new DefaultHttpClient(httpParameters);
		ACLApiResult<CartDetails> apiResult;

		try {

			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				apiResult = this.parseResponse(resp.getEntity().getContent());
			} else {
				CartDetails cartDetails = new CartDetails();
				cartDetails.setStatusCode(statusCode);
				cartDetails.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));

				apiResult = new ACLApiResult<CartDetails>(apiID, cartDetails);
			}

		} catch (Exception e) {

			ALog.e(getClass(), "execute", e);

			// A null value marks a network or parsing exception, as distinct from the error
			// objects built for non-200 replies.
			apiResult = new ACLApiResult<CartDetails>(apiID, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;

	}

}
