/*
 * Fetches the extended characteristics of one offer reference as a flat string map wrapped in an
 * ACLApiResult. The status and reason are carried as map entries rather than model fields.
 * parseResponse passes the JSON object to OfferMappingObject.setCharacteristicsExtended with the
 * "characteristicsextended" key and its own reason string. execute obtains the reply through
 * APIHelper's cache-or-network lookup and normalises what it gets under this call's apiID.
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
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class OfferCharacteristicsExtendedApiCall extends
		ACLApiCallAbstract<ACLApiResult<HashMap<String, String>>> {

	/**
	 * Null when the two-argument constructor is used.
	 */
	private String url;

	public OfferCharacteristicsExtendedApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public OfferCharacteristicsExtendedApiCall(Context context, int apiID,
			String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferCharacteristicExtendedURL("0123456789",
				offer_ref);
	}

	@Override
	public ACLApiResult<HashMap<String, String>> parseResponse(
			InputStream response) throws ACLException {
		ACLApiResult<HashMap<String, String>> apiResult = null;
		String jsonString = APIHelper.inputStreamToString(response);
		if (jsonString != null && !jsonString.equals("")) {
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();

			HashMap<String, String> map = new HashMap<String, String>();
			// The mapper receives the key and the reason string. The map it fills is returned
			// unchanged, even if it adds no entries.
			OfferMappingObject.setCharacteristicsExtended(jObj, map,
					"characteristicsextended", "no_characteristics_extended");

			apiResult = new ACLApiResult<HashMap<String, String>>(apiID, map);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// An empty or null body yields a two-entry map: "status_code" holding the string "-1"
			// and "reason_phrase" holding "json_empty".
			map.put("status_code", "-1");
			map.put("reason_phrase", "json_empty");
			apiResult = new ACLApiResult<HashMap<String, String>>(apiID, map);
		}
		return apiResult;
	}

	@Override
	public ACLApiResult<HashMap<String, String>> execute()
			throws ACLException, TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<HashMap<String, String>> apiResult = null;
		ALog.i("URL Characteristics Extended: " + url);
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);
		if (objectResult == null) {
			apiResult = new ACLApiResult<HashMap<String, String>>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			// Only the raw HashMap type is checked at runtime, so the cast to a String-to-String
			// map trusts whatever the cache stored.
			if (((ACLApiResult<HashMap<String, String>>) objectResult)
					.getResult() != null
					&& ((ACLApiResult<HashMap<String, String>>) objectResult)
							.getResult() instanceof HashMap) {
				apiResult = (ACLApiResult<HashMap<String, String>>) objectResult;
			} else {
				// A cached ACLApiResult with a null or non-map result makes execute return null,
				// while a null from the helper gives a wrapper holding null.
				apiResult = null;
			}
		} else if (objectResult instanceof HashMap) {
			// A bare map from the helper is wrapped with this call's apiID.
			apiResult = new ACLApiResult<HashMap<String, String>>(apiID,
					(HashMap<String, String>) objectResult);
		} else {
			apiResult = new ACLApiResult<HashMap<String, String>>(apiID, null);
		}
		return apiResult;
	}

}
