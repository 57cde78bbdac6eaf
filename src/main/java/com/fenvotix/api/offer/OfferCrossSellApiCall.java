/*
 * Fetches the cross-sell data of one offer reference and maps the JSON reply into a CrossSell
 * model inside an ACLApiResult. On a parsed reply the whole mapping, status included, is left to
 * OfferMappingObject.setCrossSell. execute obtains the reply through APIHelper's cache-or-network
 * lookup and normalises it under this call's apiID.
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
import com.fenvotix.model.offer.CrossSell;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class OfferCrossSellApiCall extends
		ACLApiCallAbstract<ACLApiResult<CrossSell>> {

	/**
	 * Null unless the offer-reference constructor ran.
	 */
	private String url;

	public OfferCrossSellApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public OfferCrossSellApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferCrossSellURL("0123456789", offer_ref);
	}

	@Override
	public ACLApiResult<CrossSell> parseResponse(InputStream response)
			throws ACLException {
		ACLApiResult<CrossSell> apiResult = null;
		String jsonString = APIHelper.inputStreamToString(response);
		if (jsonString != null && !jsonString.equals("")) {
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();

			CrossSell cs = new CrossSell();
			// No status is set here on success, so the CrossSell carries whatever its constructor
			// or setCrossSell gives it.
			OfferMappingObject.setCrossSell(jObj, cs);

			apiResult = new ACLApiResult<CrossSell>(apiID, cs);
		} else {
			// An empty or null body gives a CrossSell built with the true flag, status -1 and
			// "json_empty", never a null result.
			CrossSell cs = new CrossSell(true);
			cs.setStatusCode(-1);
			cs.setReasonPhrase("json_empty");
			apiResult = new ACLApiResult<CrossSell>(apiID, cs);
		}
		return apiResult;
	}

	@Override
	public ACLApiResult<CrossSell> execute() throws ACLException,
			TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<CrossSell> apiResult = null;
		ALog.i("URL Cross Sell: " + url);
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);
		// A null from the helper becomes a wrapper holding null, and a bare CrossSell is rewrapped
		// with this call's apiID.
		if (objectResult == null) {
			apiResult = new ACLApiResult<CrossSell>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			if (((ACLApiResult<CrossSell>) objectResult).getResult() != null
					&& ((ACLApiResult<CrossSell>) objectResult).getResult() instanceof CrossSell) {
				apiResult = (ACLApiResult<CrossSell>) objectResult;
			} else {
				// A cached ACLApiResult with a null or non-CrossSell result makes execute return
				// null outright.
				apiResult = null;
			}
		} else if (objectResult instanceof CrossSell) {
			apiResult = new ACLApiResult<CrossSell>(apiID,
					(CrossSell) objectResult);
		} else {
			apiResult = new ACLApiResult<CrossSell>(apiID, null);
		}
		return apiResult;
	}

}
