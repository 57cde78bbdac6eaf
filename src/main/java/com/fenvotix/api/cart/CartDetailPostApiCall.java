/*
 * Adds a line to a cart by POSTing form parameters and maps the reply to a CartDetail. The
 * constructor builds the URL from the token, cart id and channel id resource, and keeps the
 * parameters. execute sends a 200 body to parseResponse and builds a CartDetail with the status
 * and error text for other codes. The status field distinguishes outcomes: 1 for parsed data, -1
 * with "json_empty" for an empty body, and the HTTP code otherwise. An exception leaves the
 * returned value null.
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
import com.fenvotix.R;
import com.fenvotix.model.cart.CartDetail;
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

public class CartDetailPostApiCall extends ACLApiCallAbstract<ACLApiResult<CartDetail>> {

	/** The url **/
	private String url = null;

	/** The params **/
	private List<NameValuePair> params;

	/** Standard constructor. */
	public CartDetailPostApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/** Standard constructor. */
	public CartDetailPostApiCall(Context context, int apiID, String token, String cart_id, List<NameValuePair> params) {
		super(context, apiID);

		// getResources().getString reads the same channel_id resource that the sibling calls read
		// through context.getString.
		url = Constants.getCartDetailURL("0123456789", context.getResources().getString(R.string.channel_id), token, cart_id);
		this.params = params;

		ALog.d(url);
		// params.toString() dereferences params, so a null list throws here, during construction.
		ALog.d(params.toString());
	}

	/** Parse the stream. */
	@Override
	public ACLApiResult<CartDetail> parseResponse(InputStream response) throws ACLException {

		String jsonString = APIHelper.inputStreamToString(response);

		ACLApiResult<CartDetail> result;
		CartDetail cartDetail;

		if (jsonString != null && !jsonString.equals("")) {
			ALog.d(jsonString);

			JsonElement json = new JsonParser().parse(jsonString);

			// getAsJsonObject throws for an array or primitive body. That exception reaches
			// execute's catch block, and execute then returns null.
			JsonObject jObj = json.getAsJsonObject();

			cartDetail = APIHelper.getGson().fromJson(jObj, CartDetail.class);
			cartDetail.setStatusCode(1);

			result = new ACLApiResult<CartDetail>(apiID, cartDetail);
		} else {
			// An empty 200 body still yields a CartDetail, marked with -1 and "json_empty", rather
			// than a null value.
			cartDetail = new CartDetail(true);
			cartDetail.setStatusCode(-1);
			cartDetail.setReasonPhrase("json_empty");

			result = new ACLApiResult<CartDetail>(apiID, cartDetail);
		}

		return result;

	}

	@Override
	public ACLApiResult<CartDetail> execute() throws ACLException, TimeoutException {
		ACLApiResult<CartDetail> apiResult = null;
		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpClient client = new DefaultHttpClient(httpParameters);
		// Execute the post request and parse the response.
		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));
			int statusCode = resp.getStatusLine().getStatusCode();
			ALog.d("" + statusCode);
			if (statusCode == 200) {
				apiResult = this.parseResponse(resp.getEntity().getContent());
			} else {
				// The non-200 path also uses CartDetail(true), putting the HTTP status where the
				// empty-body case puts -1.
				CartDetail cartDetail = new CartDetail(true);
				cartDetail.setStatusCode(statusCode);
				cartDetail.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));

				apiResult = new ACLApiResult<CartDetail>(apiID, cartDetail);
			}

		} catch (Exception e) {

			// apiResult stays null here, so execute returns null rather than a result holding a
			// null value, unlike the GET list call.
			ALog.e(getClass(), "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}

}
