/*
 * Fetches the attribute list for one offer reference and returns it as an Attributes model inside
 * an ACLApiResult. parseResponse handles three outcomes: an empty body, a body lacking a usable
 * "attributes" array, and a body whose array is mapped into a list of Attribute. Each gives a
 * non-null result with its own status and reason. execute gets the reply through APIHelper's
 * cache-or-network lookup and rewraps it under this call's apiID.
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
import com.fenvotix.model.offer.Attribute;
import com.fenvotix.model.offer.Attributes;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class OfferAttributeApiCall extends
		ACLApiCallAbstract<ACLApiResult<Attributes>> {

	/**
	 * Left null by the two-argument constructor.
	 */
	private String url = null;

	public OfferAttributeApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public OfferAttributeApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferAttribueURL("0123456789", offer_ref);
	}

	@Override
	public ACLApiResult<Attributes> parseResponse(InputStream response)
			throws ACLException {
		ACLApiResult<Attributes> apiResult = null;
		String jsonString = APIHelper.inputStreamToString(response);
		if (jsonString != null && !jsonString.equals("")) {
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();

			Attributes ps = new Attributes();
			// All three checks must pass before mapping. A reply with no "attributes" key, with
			// "attributes": null, or with "attributes": {} lands in the -1 "no_attributes" branch.
			if (jObj.has("attributes") && !jObj.get("attributes").isJsonNull()
					&& jObj.get("attributes").isJsonArray()) {

				List<Attribute> list = new ArrayList<Attribute>();
				// The key name is passed through so setAttribues reads that array into list, which
				// then becomes the model's attributes.
				OfferMappingObject.setAttribues(jObj, list, "attributes");
				ps.setAttributes(list);
				ps.setStatusCode(1);
			} else {
				// This branch keeps the no-argument Attributes, while the empty-body branch below
				// uses the true-flag constructor.
				ps.setStatusCode(-1);
				ps.setReasonPhrase("no_attributes");
			}
			apiResult = new ACLApiResult<Attributes>(apiID, ps);
		} else {
			Attributes ps = new Attributes(true);
			ps.setStatusCode(-1);
			ps.setReasonPhrase("json_empty");
			apiResult = new ACLApiResult<Attributes>(apiID, ps);
		}
		return apiResult;
	}

	@Override
	public ACLApiResult<Attributes> execute() throws ACLException,
			TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<Attributes> apiResult = null;
		ALog.i("URL Search Product: " + url);
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);
		// A null from the helper gives a wrapper holding null, and a bare Attributes is wrapped
		// with this call's apiID.
		if (objectResult == null) {
			apiResult = new ACLApiResult<Attributes>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			if (((ACLApiResult<Attributes>) objectResult).getResult() != null
					&& ((ACLApiResult<Attributes>) objectResult).getResult() instanceof Attributes) {
				apiResult = (ACLApiResult<Attributes>) objectResult;
			} else {
				// A cached ACLApiResult with a null or non-Attributes result makes execute return
				// null itself.
				apiResult = null;
			}
		} else if (objectResult instanceof Attributes) {
			apiResult = new ACLApiResult<Attributes>(apiID, (Attributes) objectResult);
		} else {
			apiResult = new ACLApiResult<Attributes>(apiID, null);
		}
		return apiResult;
	}

}
