/*
 * Fetches the carrier options for a cart via GET, with the channel id taken from the app's string
 * resources along with token, cart and address ids. On status 200 parseResponse deserialises the
 * whole body into CartCarriers with status 1, while an empty body gives a CartCarriers flagged
 * true with status -1 and reason "json_empty". Other statuses carry the HTTP code with the raw
 * error body as reason phrase. An exception yields a null return, and the client is always shut
 * down.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.model.cart.CartCarriers;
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

/**
 * Retrieves the carrier list of a cart.
 */
public class CartCarrierGetListApiCall extends ACLApiCallAbstract<ACLApiResult<CartCarriers>> {

	private String url = null;

	public CartCarrierGetListApiCall(Context context, int apiID) {
		super(context, apiID);

	}

	/**
	 * The channel id comes from a string resource, so the Context must be able to resolve
	 * R.string.channel_id.
	 */
	public CartCarrierGetListApiCall(Context context, int apiID, String token_id, String cart_id, String address_id) {
		super(context, apiID);
		url = Constants.getCartCarrierGETURL("0123456789", context.getString(R.string.channel_id), token_id, cart_id, address_id);
		ALog.d(url);
		
	}

	@Override
	public ACLApiResult<CartCarriers> parseResponse(
			InputStream response) throws ACLException {
		String jsonString = APIHelper.inputStreamToString(response);
		ACLApiResult<CartCarriers> result;
		if (jsonString != null && !jsonString.equals("")) {
			// Gson maps the whole body onto CartCarriers, so its field names decide which JSON
			// keys are read.
			CartCarriers Carriers = APIHelper.getGson().fromJson(
					jsonString, CartCarriers.class);
			Carriers.setStatusCode(1);
			result = new ACLApiResult<CartCarriers>(apiID, Carriers);
		} else {
			// Built with true for the empty-body case; the non-200 branch below uses the
			// no-argument constructor.
			CartCarriers Carriers = new CartCarriers(true);
			
			Carriers.setStatusCode(-1);
			Carriers.setReasonPhrase("json_empty");
			result = new ACLApiResult<CartCarriers>(apiID, Carriers);
		}
		return result;
	}

	@Override
	public ACLApiResult<CartCarriers> execute() throws ACLException,
			TimeoutException {
		ACLApiResult<CartCarriers> apiResult = null;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));

			int statusCode = resp.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				apiResult = parseResponse(resp.getEntity().getContent());
			} else {
				CartCarriers carriers = new CartCarriers();
				carriers.setStatusCode(statusCode);
				// Unlike the other calls, the raw error body is used directly as the reason
				// phrase, not passed through parseResponseOnError.
				carriers.setReasonPhrase(APIHelper.inputStreamToString(resp.getEntity().getContent()));
            	apiResult = new ACLApiResult<CartCarriers>(apiID, carriers);
			}

		} catch (Exception e) {
			// apiResult stays null here, so callers must handle a null return.
			ALog.e(getClass(), "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;
	}
}
