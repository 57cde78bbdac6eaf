/*
 * Creates a cart by POSTing name/value parameters and returns the new cart as an ACLApiResult
 * holding a Cart. The constructor builds the URL, keeps the parameters and logs each pair; execute
 * posts them and, on a 200 reply, parseResponse maps the JSON onto Cart with the shared Gson. The
 * Cart's status is 1 after a parse, -1 for an empty body, or the HTTP code for other replies,
 * while a thrown exception yields a result with no Cart.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CartPostApiCall extends ACLApiCallAbstract<ACLApiResult<Cart>> {

	private String url = null;
	private List<NameValuePair> params;

	public CartPostApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * params must not be null, because the logging loop below iterates it during construction.
	 */
	public CartPostApiCall(Context context, int apiID, List<NameValuePair> params) {
		super(context, apiID);

		url = Constants.getCartPostURL("0123456789");
		this.params = params;
		
		ALog.d("POST : "+url);
		ALog.d("Params : ");
		// Each pair is logged as name:value, for example qty:2.
		for(NameValuePair nvp : params){
			ALog.d(nvp.getName()+":"+nvp.getValue()+"\n");
		}
				
	}

	@Override
	public ACLApiResult<Cart> parseResponse(InputStream input)
			throws ACLException {
		ACLApiResult<Cart> result;
		String json = APIHelper.inputStreamToString(input);
		// An empty or missing body gives a placeholder Cart with status -1 and reason json_empty.
		if (json != null && !json.equals("")) {
			
			JsonParser parser = new JsonParser();

			JsonElement element = parser.parse(json);
			
			
			Cart cart = APIHelper.getGson().fromJson(element, Cart.class);
			// Status 1 marks a parsed body, apart from HTTP codes and the -1 of an empty body.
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
		// Only the connect phase is limited, to 10 s; no read timeout is set.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {

			
			HttpResponse res = httpclient
					.execute(APIHelper.getHttpPostRequest(url, params));
			int code = res.getStatusLine().getStatusCode();
		
			// Only 200 is parsed; a 201 reply, for instance, goes to the else branch and is
			// returned as a Cart with status 201.
			if (code == HttpStatus.SC_OK) {
				result = parseResponse(res.getEntity().getContent());

			} else {
				Cart cart = new Cart(true);
				cart.setStatusCode(code);
				cart.setReasonPhrase(APIHelper.parseResponseOnError(res.getEntity().getContent()));
				result = new ACLApiResult<Cart>(apiID, cart);
			}

		} catch (Exception e) {
	
			ALog.e(getClass(), "execute", e);
			// A null payload signals a failed request, distinct from the status codes a Cart
			// carries.
			result = new ACLApiResult<Cart>(apiID, null);

		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
