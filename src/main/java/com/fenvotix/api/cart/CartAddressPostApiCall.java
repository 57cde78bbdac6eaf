/*
 * Assigns an address to a cart by POSTing its address_id to a URL built from the cart token and
 * the user token, then reads the returned billing address. On status 200, parseResponse takes the
 * "billing" object from the reply, fills a CartAddress through AccountMappingObjectUtil and sets
 * status 1. Other statuses give a CartAddress marked with true, the HTTP code and an error reason.
 * An exception makes execute log and return null; the client is shut down in finally.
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
import com.fenvotix.model.cart.CartAddress;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.AccountMappingObjectUtil;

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

public class CartAddressPostApiCall extends ACLApiCallAbstract<ACLApiResult<CartAddress>> {

	private String url = null;
	private String address_id;
	/**
	 * The form key under which address_id is posted.
	 */
	private static final String TAG_ADDRESS_ID = "address_id";

	public CartAddressPostApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public CartAddressPostApiCall(Context context, int apiID,
			String cart_token, String token_id, String address_id) {
		super(context, apiID);
		url = Constants.getCartAddressPOSTURL(cart_token, "0123456789", token_id);
		ALog.d(url);
		// The address id is logged before it is stored.
		ALog.d(address_id);
		this.address_id = address_id;
	}

	@Override
	public ACLApiResult<CartAddress> parseResponse(
			InputStream response) throws ACLException {
		String jsonString = APIHelper.inputStreamToString(response);

		ACLApiResult<CartAddress> result;

		if (jsonString != null && !jsonString.equals("")) {
			JsonElement json = new JsonParser().parse(jsonString);
			// Only the nested "billing" object is mapped; if the key is missing, get returns null
			// and the next call throws, which execute catches and turns into a null return.
			JsonObject jObj = json.getAsJsonObject().get("billing").getAsJsonObject();
			CartAddress address = new CartAddress();
			AccountMappingObjectUtil.setAddress(jObj,address);
			// Status 1 marks a parsed success; error results carry the raw HTTP code instead.
			address.setStatusCode(1);
			result = new ACLApiResult<CartAddress>(apiID,address);
		} else {

			// An empty 200 body yields null data rather than an error object.
			result = new ACLApiResult<CartAddress>(apiID,null);
		}
		return result;
	}

	@Override
	public ACLApiResult<CartAddress> execute()
			throws ACLException, TimeoutException {
		ACLApiResult<CartAddress> apiResult = null;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		
		// A single pair, address_id, is the whole request body.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair(TAG_ADDRESS_ID, address_id));

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, nameValuePairs));

			int statusCode = resp.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				apiResult = parseResponse(resp.getEntity().getContent());
			} else {
				// The true flag is passed only on this non-200 path; the success path uses the
				// no-argument constructor.
				CartAddress addr = new CartAddress(true);
				
				addr.setStatusCode(statusCode);
				addr.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
            	apiResult = new ACLApiResult<CartAddress>(apiID, addr);
			}

		} catch (Exception e) {
			// No result is created here, so apiResult stays null for the caller.
			ALog.e(getClass(), "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}
}
