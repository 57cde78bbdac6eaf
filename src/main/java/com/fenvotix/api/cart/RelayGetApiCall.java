/*
 * Requests relay data for the given address, token, shipping and location fields with an HTTP GET
 * and returns it as an ACLApiResult holding a Relay. The constructor builds the URL from all its
 * arguments. Then execute sends it, and a 200 reply goes to parseResponse, which requires a JSON
 * object and maps it onto Relay with the shared Gson. The Relay's status code is 1 after a parse,
 * -1 for an empty body, or the HTTP code otherwise.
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
import com.fenvotix.model.cart.Relay;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RelayGetApiCall extends
		ACLApiCallAbstract<ACLApiResult<Relay>> {

	private String url = null;

	public RelayGetApiCall(Context context, int apiID, String address,
			String token, String city, String zip, String country,
			String shipping_type_id, String store_id, String lat, String lng,
			int geoloc) {
		super(context, apiID);

		// If URL building throws UnsupportedEncodingException, the stack trace is printed, url
		// stays null and the object is still created.
		try {
			url = Constants.getRelayGETURL(address, token, city, zip,
					country, shipping_type_id, store_id, lat, lng, geoloc);
			ALog.d(url);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}

	}

	@Override
	public ACLApiResult<Relay> parseResponse(InputStream input)
			throws ACLException {
		ACLApiResult<Relay> result;
		String json = APIHelper.inputStreamToString(input);
		// An empty or missing body gives a placeholder Relay with status -1 and reason json_empty.
		if (json != null && !json.equals("")) {

			JsonParser parser = new JsonParser();

			JsonElement element = parser.parse(json);
			// The top level must be a JSON object; an array makes getAsJsonObject throw, and
			// execute's catch then leaves the result null.
			JsonObject jObj = element.getAsJsonObject();
			
			
			Relay points = APIHelper.getGson().fromJson(jObj,
					Relay.class);
			// Status 1 marks a parsed body, apart from HTTP codes and the -1 of an empty body.
			points.setStatusCode(1);
			result = new ACLApiResult<Relay>(apiID, points);
		} else {
			Relay points = new Relay(true);
			points.setStatusCode(-1);
			points.setReasonPhrase("json_empty");
			result = new ACLApiResult<Relay>(apiID, points);
		}
		return result;
	}

	@Override
	public ACLApiResult<Relay> execute() throws ACLException,
			TimeoutException {
		ACLApiResult<Relay> result = null;

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		// Only the connect phase is limited, to 10 s; no read timeout is set.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse res = httpclient
					.execute(APIHelper.getHttpGetRequest(url));
			
			int code = res.getStatusLine().getStatusCode();

	
			// Example: a 503 reply yields a Relay with status 503 and the reason parsed from the
			// error body.
			if (code == HttpStatus.SC_OK) {
				result = parseResponse(res.getEntity().getContent());

			} else {
				Relay points = new Relay(true);
				points.setStatusCode(code);
				points.setReasonPhrase(APIHelper.parseResponseOnError(res
						.getEntity().getContent()));
				result = new ACLApiResult<Relay>(apiID,
						points);
			}

		} catch (Exception e) {

			// Exceptions leave result null, so execute returns null instead of a result object.
			ALog.e(getClass(), "execute", e);

		} finally {
			// Frees the client's connections on every path, after the response body has been read.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
