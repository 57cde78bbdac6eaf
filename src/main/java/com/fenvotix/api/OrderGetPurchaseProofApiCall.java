/*
 * Fetches the proof of purchase for one order with a direct HTTP GET and maps the JSON body to an
 * OrderPurchaseProof. The URL comes from the five-argument constructor. execute() applies
 * 10-second connect and read timeouts and parses only a 200 response. Every other outcome,
 * including exceptions raised while parsing, is reduced to a result with a null payload. The
 * client's connection manager is released on every path.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.fenvotix.Constants;
import com.fenvotix.model.account.OrderPurchaseProof;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Retrieves the proof of purchase of an order.
 *
 */
public class OrderGetPurchaseProofApiCall extends ACLApiCallAbstract<ACLApiResult<OrderPurchaseProof>> {

	/**
	 * Null until the five-argument constructor fills it.
	 */
	private String url = null;

	public OrderGetPurchaseProofApiCall(Context context, int apiID) {
		super(context, apiID);
		
	}
	
	public OrderGetPurchaseProofApiCall(Context context, int apiID, String access_token,
			String user_id, String order_id) {
		super(context, apiID);
		// The access token, user id and order id are all built into the URL here, so one instance
		// serves a single order.
		url = Constants.getAccountOrderPurchaseProofURL("0123456789" , access_token, user_id, order_id);
	}

	@Override
	public ACLApiResult<OrderPurchaseProof> parseResponse(InputStream response) throws ACLException {

		ACLApiResult<OrderPurchaseProof> result;
		String jsonString = APIHelper.inputStreamToString(response);
		
		// A null or empty body gives a null payload instead of a parse attempt.
		if (jsonString == null || jsonString.equals("")) {
			result = new ACLApiResult<OrderPurchaseProof>(apiID, null);
		} else {
			ALog.d("Result from get invoice : " +jsonString);
			Gson gson = APIHelper.getGson();
			// Gson maps the whole body onto OrderPurchaseProof; malformed JSON throws, and
			// execute() catches that and turns it into a null payload.
			OrderPurchaseProof oi = gson.fromJson(jsonString, OrderPurchaseProof.class);
			
			result = new ACLApiResult<OrderPurchaseProof>(apiID, oi);
			
		}
		return result;
	}

	@Override
	public ACLApiResult<OrderPurchaseProof> execute() throws ACLException {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		// Both limits are 10000 ms: the connection must open, and each read must get data, within
		// ten seconds, or the catch below takes over.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);
		
		ACLApiResult<OrderPurchaseProof> result;

		try {
									
			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			// Any status other than 200, such as 401 or 500, skips parsing and gives a null
			// payload.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = parseResponse(resp.getEntity().getContent());
			} else {
				result = new ACLApiResult<OrderPurchaseProof>(apiID, null);
			}
		} catch (Exception e) {
			ALog.e(this.getClass(), "execute", e);
			// Whatever fails, execute() never throws here; callers only see a wrapper whose
			// payload is null.
			result = new ACLApiResult<OrderPurchaseProof>(apiID, null);
		} finally {
			// Runs on every path, so the per-call client never outlives this method.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

}
