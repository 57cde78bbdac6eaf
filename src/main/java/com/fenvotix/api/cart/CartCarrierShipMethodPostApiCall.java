/*
 * Sends form parameters by POST to a cart carrier shipping-method endpoint and turns the reply
 * into a ShipMethod wrapped in an ACLApiResult tagged with apiID. The six-argument constructor
 * builds the URL from the cart token, token id and store id and keeps the parameter list. execute
 * then posts them, hands a 200 body to parseResponse, and builds a ShipMethod holding the status
 * and error text for any other status. The two-argument constructor sets neither url nor params.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.ShipMethod;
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

public class CartCarrierShipMethodPostApiCall extends ACLApiCallAbstract<ACLApiResult<ShipMethod>> {

	/** The url **/
	private String url = null;

	/** The params **/
	private List<NameValuePair> params;

	/** Standard constructor. */
	public CartCarrierShipMethodPostApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/** Standard constructor. */
	public CartCarrierShipMethodPostApiCall(Context context, int apiID, String cart_token, String token_id, String store_id,
			List<NameValuePair> params) {
		super(context, apiID);

		// The URL is built once here, so each instance targets one cart, token and store
		// combination.
		url = Constants.getCartCarrierShipMethodPOSTURL("0123456789", cart_token, token_id, store_id);
		this.params = params;

		// params.toString() dereferences params, so a null list throws a NullPointerException
		// here, at construction time.
		ALog.d("POST CART CARRIER " + url + " with params" + params.toString());
	}

	/** Parse the stream. */
	@Override
	public ACLApiResult<ShipMethod> parseResponse(InputStream response) throws ACLException {

		String jsonString = APIHelper.inputStreamToString(response);
		ALog.d("POST CART CARRIER RESPONSE" + jsonString);
		ACLApiResult<ShipMethod> result;

		ShipMethod ship;

		// A null or empty body gives a result whose value is null, not a ShipMethod with an error
		// code. Callers must therefore check the value for null before reading its status code.
		if (jsonString != null && !jsonString.equals("")) {
			JsonElement json = new JsonParser().parse(jsonString);
			// getAsJsonObject throws if the body is a JSON array or primitive. When called from
			// execute, that exception lands in execute's catch block.
			JsonObject jObj = json.getAsJsonObject();

			ship = APIHelper.getGson().fromJson(jObj, ShipMethod.class);
			// Status 1 marks a parsed body, kept apart from the real HTTP codes stored on the
			// error path in execute.
			ship.setStatusCode(1);
			result = new ACLApiResult<ShipMethod>(apiID, ship);

		} else {
			result = new ACLApiResult<ShipMethod>(apiID, null);
		}

		return result;

	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<ShipMethod> execute() throws ACLException, TimeoutException {
		ACLApiResult<ShipMethod> apiResult = null;

		HttpParams httpParameters = new BasicHttpParams();

		// The 10000 ms limit applies only to opening the connection. No read timeout is set on
		// these parameters.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpClient client = new DefaultHttpClient(httpParameters);

		// Execute the webservice request and parse the response.
		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));
			int statusCode = resp.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				apiResult = this.parseResponse(resp.getEntity().getContent());
			} else {
				// For a non-200 reply, an otherwise empty ShipMethod carries the HTTP status and
				// the text that parseResponseOnError extracts from the body.
				ShipMethod shipMethod = new ShipMethod();
				shipMethod.setStatusCode(statusCode);
				shipMethod.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
				apiResult = new ACLApiResult<ShipMethod>(apiID, shipMethod);
			}

		} catch (Exception e) {
			// The exception is logged and apiResult stays null, so execute returns null instead of
			// throwing.
			ALog.e(getClass(), "execute", e);
		} finally {
			// Runs on every path, releasing the single-use client's connections whether the call
			// succeeded, failed or threw.
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}

}
