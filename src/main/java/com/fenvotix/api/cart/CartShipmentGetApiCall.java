/*
 * Fetches shipment data for a cart with an HTTP GET and wraps it as an ACLApiResult holding a
 * Shipment. The URL is built once from the cart id; execute sends it and, for a 200 reply,
 * parseResponse maps the JSON onto Shipment with the shared Gson. The Shipment's status code is 1
 * after a parse, -1 for an empty body, or the HTTP code otherwise.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.Shipment;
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

public class CartShipmentGetApiCall extends
		ACLApiCallAbstract<ACLApiResult<Shipment>> {

	private String url = null;

	/**
	 * Leaves url unset; only the three-argument constructor assigns it.
	 */
	public CartShipmentGetApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public CartShipmentGetApiCall(Context context, int apiID, String cart_id) {
		super(context, apiID);

		url = Constants.getCartCarrierShipmentGETURL("0123456789", cart_id);
		ALog.d(url);
	}

	@Override
	public ACLApiResult<Shipment> parseResponse(InputStream input)
			throws ACLException {
		ACLApiResult<Shipment> result;
		String json = APIHelper.inputStreamToString(input);
		// An empty or missing body gives a Shipment from the no-argument constructor with status
		// -1 and reason json_empty.
		if (json != null && !json.equals("")) {

			JsonParser parser = new JsonParser();

			JsonElement element = parser.parse(json);

			Shipment shipment = APIHelper.getGson()
					.fromJson(element, Shipment.class);
			// Status 1 marks a parsed body, apart from HTTP codes and the -1 of an empty body.
			shipment.setStatusCode(1);
			result = new ACLApiResult<Shipment>(apiID, shipment);
		} else {
			Shipment shipment = new Shipment();
			shipment.setStatusCode(-1);
			shipment.setReasonPhrase("json_empty");
			result = new ACLApiResult<Shipment>(apiID, shipment);
		}
		return result;
	}

	@Override
	public ACLApiResult<Shipment> execute() throws ACLException,
			TimeoutException {
		ACLApiResult<Shipment> result = null;

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		// Only the connect phase is limited, to 10 s; reads have no timeout set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse res = httpclient
					.execute(APIHelper.getHttpGetRequest(url));
			int code = res.getStatusLine().getStatusCode();

			// Example: a 400 reply yields a Shipment with status 400 whose reason phrase is the
			// whole raw error body as text, not a parsed message.
			if (code == HttpStatus.SC_OK) {
				result = parseResponse(res.getEntity().getContent());

			} else {
				Shipment shipment = new Shipment();
				shipment.setStatusCode(code);
				shipment.setReasonPhrase(APIHelper.inputStreamToString(res.getEntity()
						.getContent()));
				result = new ACLApiResult<Shipment>(apiID, shipment);
			}

		} catch (Exception e) {

			// Exceptions leave result null, so execute then returns null.
			ALog.e(getClass(), "execute", e);

		} finally {
			// Frees the client's connections on every path, after the body has been consumed.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
