/*
 * Fetches a cart's additional data with a GET and maps the JSON body onto AdditionalData through
 * the shared Gson. The full constructor builds the URL from the cart id, and execute sends the
 * request with a 10-second connect timeout. A 200 reply is parsed, any other status gives an empty
 * AdditionalData, and an exception gives a result with null data. The client is shut down in
 * finally.
 */
package com.fenvotix.api.cart;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.model.cart.AdditionalData;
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

public class CartAdditionalDataApiCAll extends ACLApiCallAbstract<ACLApiResult<AdditionalData>> {

	private String url = null;

	public CartAdditionalDataApiCAll(Context context, int apiID) {
		super(context, apiID);

	}

	public CartAdditionalDataApiCAll(Context context, int apiID,
			String id) {
		super(context, apiID);
		// Note the argument order here: the id comes first, ahead of the fixed key string.
		url = Constants.getCartAdditionalDataIdURL(id, "0123456789");
		ALog.d(url);

	}

	@Override
	public ACLApiResult<AdditionalData> parseResponse(
			InputStream response) throws ACLException {
		String jsonString = APIHelper.inputStreamToString(response);
		ACLApiResult<AdditionalData> result;
		// Non-empty text is deserialised whole into AdditionalData, so the class's fields define
		// which JSON keys are read.
		if (jsonString != null && !jsonString.equals("")) {
			ALog.d(jsonString);			
			AdditionalData data = APIHelper.getGson().fromJson(
					jsonString, AdditionalData.class);
			result = new ACLApiResult<AdditionalData>(apiID, data);
		} else {
			// An empty body still yields a non-null, default-constructed object rather than null
			// data.
			AdditionalData data = new AdditionalData();
			result = new ACLApiResult<AdditionalData>(apiID, data);
		}
		return result;
	}

	@Override
	public ACLApiResult<AdditionalData> execute() throws ACLException,
			TimeoutException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		
		ACLApiResult<AdditionalData> apiResult;

		try {

			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				apiResult =  parseResponse(resp.getEntity()
						.getContent());
			} else {
				// The HTTP status is not recorded; a 404 produces the same empty object as an
				// empty 200 body.
				AdditionalData errorManage = new AdditionalData();
				apiResult = new ACLApiResult<AdditionalData>(
						apiID, errorManage);
			}

		} catch (Exception e) {
			ALog.e(getClass(),"execute", e);
			// The exception is not rethrown; callers see a result whose data is null.
			apiResult = new ACLApiResult<AdditionalData>(
					apiID, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return apiResult;
	}
}
