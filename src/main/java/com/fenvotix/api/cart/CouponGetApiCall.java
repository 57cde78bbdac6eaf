/*
 * Looks up a coupon by name with an HTTP GET and returns it as an ACLApiResult holding a Coupon.
 * The constructor builds the URL from the coupon name; execute sends it, and a 200 reply goes to
 * parseResponse, which expects a JSON array and maps only its first element onto Coupon. The
 * Coupon's status code is 1 after a parse, -1 for an empty body, or the HTTP code otherwise; a
 * thrown exception gives a result with a null payload.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.Coupon;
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

public class CouponGetApiCall extends
		ACLApiCallAbstract<ACLApiResult<Coupon>> {

	private String url = null;

	/**
	 * Leaves url unset; only the three-argument constructor assigns it.
	 */
	public CouponGetApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public CouponGetApiCall(Context context, int apiID, String coupon_name) {
		super(context, apiID);

		url = Constants.getCouponGETURL("0123456789", coupon_name);

	}

	@Override
	public ACLApiResult<Coupon> parseResponse(InputStream input)
			throws ACLException {
		ACLApiResult<Coupon> result;
		String json = APIHelper.inputStreamToString(input);
		if (json != null && !json.equals("")) {

			JsonParser parser = new JsonParser();

			// The body must be a JSON array; a top-level object makes getAsJsonArray throw.
			JsonArray elements = parser.parse(json).getAsJsonArray();

			// Only element 0 is read, so for [a, b] b is ignored, and an empty array [] makes
			// get(0) throw, which execute turns into a null payload.
			Coupon coupon = APIHelper.getGson().fromJson(elements.get(0),
					Coupon.class);
			coupon.setStatusCode(1);
			result = new ACLApiResult<Coupon>(apiID, coupon);
		} else {
			// An empty body gives a placeholder Coupon with status -1 and reason json_empty.
			Coupon coupon = new Coupon();
			coupon.setStatusCode(-1);
			coupon.setReasonPhrase("json_empty");
			result = new ACLApiResult<Coupon>(apiID, coupon);
		}
		return result;
	}

	@Override
	public ACLApiResult<Coupon> execute() throws ACLException,
			TimeoutException {
		ACLApiResult<Coupon> result = null;

		HttpParams httpParameters = new BasicHttpParams();
	


		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse res = httpclient
					.execute(APIHelper.getHttpGetRequest(url));

			int code = res.getStatusLine().getStatusCode();

			// Only 200 is parsed; a 404, for instance, becomes a Coupon with status 404 and the
			// reason parsed from the error body.
			if (code == HttpStatus.SC_OK) {

				result = parseResponse(res.getEntity().getContent());

			} else {

				Coupon coupon = new Coupon();
				coupon.setStatusCode(code);
				coupon.setReasonPhrase(APIHelper.parseResponseOnError(res
						.getEntity().getContent()));
				result = new ACLApiResult<Coupon>(apiID, coupon);
			}

		} catch (Exception e) {

			ALog.e(getClass(), "execute", e);
			// The null payload marks a failed request, apart from any Coupon status.
			result = new ACLApiResult<Coupon>(apiID, null);

		} finally {
			// Frees the client's connections on every path, after the body has been read.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
