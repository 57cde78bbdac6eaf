/*
 * Applies a coupon code to a cart and returns the server's JSON reply as a flat map from string
 * keys to string values. The constructor URL-encodes the code and builds the URL with the cart
 * token. execute sends a GET and passes the body to parseResponse whatever the HTTP status, so
 * error bodies are parsed the same way as successful ones. parseResponse reads the stream line by
 * line and converts it with Gson.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartCouponPostApiCall extends ACLApiCallAbstract<ACLApiResult<Map<String, String>>> {

	/** The url **/
	private String url = null;

	/** Standard constructor. */
	public CartCouponPostApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/** Standard constructor. */
	public CartCouponPostApiCall(Context context, int apiID, String code, String cart_token) {
		super(context, apiID);

		try {
			// UTF-8 form encoding turns spaces and reserved characters into escapes, so "AB C&D"
			// becomes "AB+C%26D" and cannot split the URL.
			code = URLEncoder.encode(code, "UTF-8");
		} catch (Exception e) {

		}

		url = Constants.getCouponAddURL(code, cart_token);
		ALog.d(url);
	}

	/**
	 * Executes the call to the webservice.
	 */
	@Override
	public ACLApiResult<Map<String, String>> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpClient client = new DefaultHttpClient(httpParameters);

		ACLApiResult<Map<String, String>> apiResult = null;
		// Execute the webservice request and parse the response.
		try {
			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			resp.getStatusLine().getStatusCode();

			// The body is parsed whatever the status, so the map may hold an error reply rather
			// than a coupon result.
			apiResult = this.parseResponse(resp.getEntity().getContent());
		} catch (Exception e) {
			ALog.e(getClass(), "execute", e);
			// An exception gives a null value. This differs from the empty-body case in
			// parseResponse, which yields an empty map.
			apiResult = new ACLApiResult<Map<String, String>>(apiID, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;

	}

	/** Parse the stream. */
	@Override
	public ACLApiResult<Map<String, String>> parseResponse(InputStream response) throws ACLException {

		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			// Each line gets the platform line separator appended, so the string ends with one
			// even if the body did not. Gson ignores this trailing whitespace.
			String NL = System.getProperty("line.separator");
			String line = null;

			while ((line = in.readLine()) != null) {

				sb.append(line + NL);

			}

			jsonString = sb.toString();
		} catch (Exception e) {
			// If reading fails, jsonString keeps its initial empty value, which leads to an empty
			// map below.
			ALog.e(CartCouponPostApiCall.class, "parseResponse", e);
		}

		ALog.d("code promo: " + jsonString);

		Map<String, String> coupon_result = new HashMap<String, String>();
		// The anonymous TypeToken subclass records the generic type Map<String, String>, which a
		// plain class literal cannot express. With it, Gson builds a map of strings.
		Type listType = new TypeToken<Map<String, String>>() {
		}.getType();

		// For an empty body the new empty HashMap is kept, so the result value is non-null. If
		// Gson cannot map the body to strings, it throws a JsonSyntaxException, which reaches
		// execute's catch block.
		if (jsonString != null && !jsonString.isEmpty()) {

			coupon_result = new Gson().fromJson(jsonString, listType);

		}

		ACLApiResult<Map<String, String>> apiResult = new ACLApiResult<Map<String, String>>(apiID, coupon_result);

		return apiResult;
	}

}
