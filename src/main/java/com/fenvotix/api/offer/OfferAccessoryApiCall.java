/*
 * Fetches the accessories for one offer reference and turns the JSON reply into an Accessories
 * model wrapped in an ACLApiResult. The three-argument constructor builds the URL. execute hands
 * that URL and this call to APIHelper.getApiResultFromCacheOrNetwork, then maps whatever comes
 * back onto an ACLApiResult. The two-argument constructor leaves url null, so only the
 * offer-reference form has an address to request.
 */
package com.fenvotix.api.offer;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.offer.Accessories;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class OfferAccessoryApiCall extends
		ACLApiCallAbstract<ACLApiResult<Accessories>> {

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String url = null;

	public OfferAccessoryApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public OfferAccessoryApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferAccessoryURL("0123456789", offer_ref);
	}

	@Override
	public ACLApiResult<Accessories> parseResponse(InputStream response)
			throws ACLException {
		ACLApiResult<Accessories> apiResult = null;
		String jsonString = APIHelper.inputStreamToString(response);
		// A null or empty body still yields a non-null result: an Accessories built with the true
		// flag, status -1 and reason "json_empty".
		if (jsonString != null && !jsonString.equals("")) {

			JsonElement json = new JsonParser().parse(jsonString);
			// Gson throws unchecked exceptions here on malformed JSON or on a top-level array or
			// primitive, and these pass out of parseResponse beside the declared ACLException.
			JsonObject jObj = json.getAsJsonObject();

			Accessories cs = new Accessories();
			// Status 1 marks a parsed reply before OfferMappingObject.setAccessories copies fields
			// from the JSON object into cs.
			cs.setStatusCode(1);
			OfferMappingObject.setAccessories(jObj, cs);
			apiResult = new ACLApiResult<Accessories>(apiID, cs);
		} else {
			Accessories cs = new Accessories(true);
			cs.setStatusCode(-1);
			cs.setReasonPhrase("json_empty");
			apiResult = new ACLApiResult<Accessories>(apiID, cs);
		}
		return apiResult;
	}

	@Override
	public ACLApiResult<Accessories> execute() throws ACLException,
			TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<Accessories> apiResult = null;
		ALog.i("URL Characteristics: " + url);
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);
		// The helper may return nothing, a ready ACLApiResult or a bare Accessories. Each case is
		// rewrapped with this call's apiID except the one below.
		if (objectResult == null) {
			apiResult = new ACLApiResult<Accessories>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			if (((ACLApiResult<Accessories>) objectResult).getResult() != null
					&& ((ACLApiResult<Accessories>) objectResult).getResult() instanceof Accessories) {
				apiResult = (ACLApiResult<Accessories>) objectResult;
			} else {
				// A cached ACLApiResult whose result is null or not an Accessories makes execute
				// return null itself. A null from the helper instead gives a wrapper holding null,
				// so callers must check both.
				apiResult = null;
			}
		} else if (objectResult instanceof Accessories) {
			apiResult = new ACLApiResult<Accessories>(apiID,
					(Accessories) objectResult);
		} else {
			apiResult = new ACLApiResult<Accessories>(apiID, null);
		}
		return apiResult;
	}

}
