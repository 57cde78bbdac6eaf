/*
 * Fetches a cart with an HTTP GET and turns the reply into an ACLApiResult holding a Cart. A
 * constructor builds the request URL from the cart id, the channel id string resource and optional
 * flags, and stores it in url. Later, execute sends that URL and, on a 200 reply, hands the body
 * to parseResponse, which maps the JSON onto Cart with the shared Gson. The Cart's status code
 * reports the outcome: 1 for a parsed body, -1 for an empty one, or the HTTP code for any other
 * reply.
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
import com.fenvotix.model.cart.Cart;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartGetApiCall extends
		ACLApiCallAbstract<ACLApiResult<Cart>> {

	private String url = null;

	/**
	 * Leaves url unset; only the other two constructors assign it.
	 */
	public CartGetApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * Builds the same URL as the full constructor would with an empty token, finalize false and
	 * the last two flags true.
	 */
	public CartGetApiCall(Context context, int apiID, String cart_id) {
		super(context, apiID);

		url = Constants.getCartGETURL("0123456789",
				context.getString(R.string.channel_id), "", cart_id, false,
				true, true);
	}

	public CartGetApiCall(Context context, int apiID, String cart_id,
			String token_id, boolean finalize, boolean withContratOr,
			boolean applyChanges) {
		super(context, apiID);

		url = Constants.getCartGETURL("0123456789",
				context.getString(R.string.channel_id), token_id, cart_id,
				finalize, withContratOr, applyChanges);
		ALog.d(url);

	}

	@Override
	public ACLApiResult<Cart> parseResponse(InputStream input)
			throws ACLException {
		ACLApiResult<Cart> result;
		String json = APIHelper.inputStreamToString(input);
		// An empty or missing body is not treated as an error: it yields a placeholder Cart with
		// status -1 and reason json_empty.
		if (json != null && !json.equals("")) {

			JsonParser parser = new JsonParser();

			JsonElement element = parser.parse(json);

			Cart cart = APIHelper.getGson().fromJson(element, Cart.class);
			// Status 1 marks a parsed body, keeping it apart from the HTTP codes that execute
			// stores and the -1 of an empty body.
			cart.setStatusCode(1);
			result = new ACLApiResult<Cart>(apiID, cart);
		} else {
			Cart cart = new Cart(true);
			cart.setStatusCode(-1);
			cart.setReasonPhrase("json_empty");
			result = new ACLApiResult<Cart>(apiID, cart);
		}
		return result;
	}

	@Override
	public ACLApiResult<Cart> execute() throws ACLException,
			TimeoutException {
		ACLApiResult<Cart> result = null;

		HttpParams httpParameters = new BasicHttpParams();
	
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		// Only the connect phase is limited, to 10 s; no socket read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse res = httpclient
					.execute(APIHelper.getHttpGetRequest(url));
			int code = res.getStatusLine().getStatusCode();

			// Example: a 404 reply yields a Cart with status 404 and a reason phrase taken from
			// the error body, which is read here before finally closes the connections.
			if (code == HttpStatus.SC_OK) {
				result = parseResponse(res.getEntity().getContent());

			} else {
				Cart cart = new Cart(true);
				cart.setStatusCode(code);
				cart.setReasonPhrase(APIHelper.parseResponseOnError(res.getEntity().getContent()));
				result = new ACLApiResult<Cart>(apiID, cart);
			}

		} catch (Exception e) {

			// On any exception result stays null, so execute returns null rather than a result
			// object.
			ALog.e(getClass(), "execute", e);

		} finally {
			// Shutting down in finally frees the client's connections on every path; the response
			// stream has already been consumed by this point.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
