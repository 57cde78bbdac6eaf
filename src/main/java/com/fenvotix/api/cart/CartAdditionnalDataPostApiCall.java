/*
 * Posts one additional-data entry to a cart, sending the data type as "code" and the content as
 * "value", then maps the reply into AdditionnalData. The constructor builds the URL from the cart
 * token and stores both strings. execute assembles the two form pairs, POSTs them, and on status
 * 200 lets parseResponse fill a new object through CartMappingObject with status 1. Other statuses
 * carry the HTTP code and an error reason. On an exception execute logs and returns null; the
 * client is always shut down.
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
import com.fenvotix.model.cart.AdditionnalData;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.CartMappingObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartAdditionnalDataPostApiCall extends ACLApiCallAbstract<ACLApiResult<AdditionnalData>> {
	private String url = null;
	/**
	 * Sent under the "value" key; data_type goes under "code".
	 */
	private String data_to_post;
	private static final String CODE = "code";
	private static final String VALUE = "value";
	private String data_type;

	public CartAdditionnalDataPostApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public CartAdditionnalDataPostApiCall(Context context, int apiID,
			String cart_token, String data_type, String data_to_post) {
		super(context, apiID);
		url = Constants.getCartAdditionnalDataPOSTURL(cart_token, "0123456789");
		ALog.d(url);
	     this.data_to_post = data_to_post;
	     this.data_type = data_type;
	}

	@Override
	public ACLApiResult<AdditionnalData> parseResponse(
			InputStream response) throws ACLException {
		String jsonString = APIHelper.inputStreamToString(response);

		ACLApiResult<AdditionnalData> result;

		// A non-empty body must be a JSON object, or getAsJsonObject throws and execute's catch
		// turns the call into a null return.
		if (jsonString != null && !jsonString.equals("")) {
			JsonElement json = new JsonParser().parse(jsonString);
			ALog.d(json.toString());
			JsonObject jObj = json.getAsJsonObject();
			AdditionnalData additionnalData = new AdditionnalData();
			// CartMappingObject decides which JSON fields are copied onto the fresh object.
			CartMappingObject.setAdditionnalData(jObj,additionnalData);
			additionnalData.setStatusCode(1);
			result = new ACLApiResult<AdditionnalData>(apiID,additionnalData);
		} else {

			// An empty 200 body gives null data, unlike the error branch, which always supplies an
			// object.
			result = new ACLApiResult<AdditionnalData>(apiID,null);
		}
		return result;
	}

	@Override
	public ACLApiResult<AdditionnalData> execute()
			throws ACLException, TimeoutException {
		ACLApiResult<AdditionnalData> apiResult = null;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		
		// Capacity 2 matches the two pairs added; the list is rebuilt on every execute call.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair(CODE, data_type));
        nameValuePairs.add(new BasicNameValuePair(VALUE, data_to_post));

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, nameValuePairs));

			int statusCode = resp.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				apiResult = parseResponse(resp.getEntity().getContent());
			} else {
				AdditionnalData additionnalData = new AdditionnalData();
				additionnalData.setStatusCode(statusCode);
				// The reason phrase comes from APIHelper.parseResponseOnError applied to the error
				// body.
				additionnalData.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
            	apiResult = new ACLApiResult<AdditionnalData>(apiID, additionnalData);
			}

		} catch (Exception e) {
			// apiResult keeps its initial null, so callers get null rather than an exception.
			ALog.e(getClass(), "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}
}
