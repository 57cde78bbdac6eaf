/*
 * Reads the discount for a cart with a GET and returns the first Discount in the JSON array the
 * server sends. The constructor builds the URL from cart_id. execute passes a 200 body to
 * parseResponse and builds a Discount with the HTTP status and error text for any other code.
 * parseResponse maps element 0 only, so later entries are ignored. An empty body and an empty
 * array both give a Discount with status -1 and "json_empty".
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.Discount;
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

public class CartDiscountGetApiCall extends ACLApiCallAbstract<ACLApiResult<Discount>> {

	/** The url **/
	private String url = null;

	/** Standard constructor. */
	public CartDiscountGetApiCall(Context context, int apiID, String cart_id) {
		super(context, apiID);

		// Here cart_id comes first and the fixed string second, an argument order unlike the
		// cart-detail URL builders.
		url = Constants.getCartDiscountGETURL(cart_id, "0123456789");
	}

	/** Parse the stream. */
	@Override
	public ACLApiResult<Discount> parseResponse(InputStream response) throws ACLException {

		String jsonString = APIHelper.inputStreamToString(response);
		ACLApiResult<Discount> result;

		Discount discount;

		if (jsonString != null && !jsonString.equals("")) {
			// getAsJsonArray throws IllegalStateException when the body is an object or the
			// literal null. Through execute, that exception gives a null value.
			JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();

			// For "[]" the size is 0 and the json_empty Discount is built. For "[{...},{...}]"
			// only the first object is mapped.
			if (jsonArray != null && jsonArray.size() > 0) {
				JsonElement json = jsonArray.get(0);
				discount = APIHelper.getGson().fromJson(json, Discount.class);
				// Status 1 marks a mapped discount, kept apart from the -1 empty cases and the
				// HTTP codes set in execute.
				discount.setStatusCode(1);
			} else {
				discount = new Discount();
				discount.setStatusCode(-1);
				discount.setReasonPhrase("json_empty");
			}

			result = new ACLApiResult<Discount>(apiID, discount);

		} else {
			discount = new Discount();
			discount.setStatusCode(-1);
			discount.setReasonPhrase("json_empty");
			result = new ACLApiResult<Discount>(apiID, discount);
		}

		return result;

	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<Discount> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient client = new DefaultHttpClient(httpParameters);
		ACLApiResult<Discount> apiResult;

		try {

			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				apiResult = this.parseResponse(resp.getEntity().getContent());
			} else {
				Discount discount = new Discount();
				discount.setStatusCode(statusCode);
				discount.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));

				apiResult = new ACLApiResult<Discount>(apiID, discount);
			}

		} catch (Exception e) {

			ALog.e(getClass(), "execute", e);

			// A null value marks a network or parsing exception, as distinct from the Discount
			// objects built for non-200 replies.
			apiResult = new ACLApiResult<Discount>(apiID, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;

	}

}
