/*
 * Fetches a cart header by id with an HTTP GET and returns it as an ACLApiResult holding a
 * CartHeader. The constructor builds the URL once; execute sends it and, for a 200 reply, passes
 * the body to parseResponse, which deserializes the JSON text directly with the shared Gson. The
 * header's status code is 1 after a parse, -1 for an empty body, or the HTTP code for any other
 * status.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.CartHeader;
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

public class CartHeaderGetApiCall extends
		ACLApiCallAbstract<ACLApiResult<CartHeader>> {

	private String url = null;

	/**
	 * Leaves url unset; only the three-argument constructor assigns it.
	 */
	public CartHeaderGetApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public CartHeaderGetApiCall(Context context, int apiID, String id) {
		super(context, apiID);

		url = Constants.getCartHeaderIdURL(id, "0123456789");
		ALog.d(url);
	}

	@Override
	public ACLApiResult<CartHeader> parseResponse(InputStream input)
			throws ACLException {
		ACLApiResult<CartHeader> result;
		String json = APIHelper.inputStreamToString(input);
		// An empty or missing body gives a placeholder header with status -1 and reason json_empty
		// instead of throwing.
		if (json != null && !json.equals("")) {
			
			ALog.d(json);
			
			CartHeader header = APIHelper.getGson().fromJson(json,
					CartHeader.class);
			// Status 1 marks a parsed body, apart from HTTP codes and the -1 of an empty body.
			header.setStatusCode(1);
			
			ALog.d(header.toString());
			result = new ACLApiResult<CartHeader>(apiID, header);
		} else {
			CartHeader header = new CartHeader(true);
			header.setStatusCode(-1);
			header.setReasonPhrase("json_empty");
			result = new ACLApiResult<CartHeader>(apiID, header);
		}
		return result;
	}

	@Override
	public ACLApiResult<CartHeader> execute() throws ACLException,
			TimeoutException {
		ACLApiResult<CartHeader> result = null;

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

			// Any other code, for example 500, is stored on a new header together with the reason
			// parsed from the error body.
			if (code == HttpStatus.SC_OK) {
				result = parseResponse(res.getEntity().getContent());

			} else {
				CartHeader header = new CartHeader(true);
				header.setStatusCode(code);
				header.setReasonPhrase(APIHelper.parseResponseOnError(res
						.getEntity().getContent()));
				result = new ACLApiResult<CartHeader>(apiID, header);
			}

		} catch (Exception e) {
			ALog.e(getClass(), "execute", e);
			// A failure returns a result whose payload is null, not a null result, so callers have
			// to check the payload.
			result = new ACLApiResult<CartHeader>(apiID, null);
		} finally {
			// Frees the client's connections on every path, after the body has been read inside
			// the try.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
