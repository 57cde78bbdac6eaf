/*
 * Fetches the reviews of one offer and returns them inside an ACLApiResult tagged with this call's
 * apiID. execute hands the URL and this call object to APIHelper.getApiResultFromCacheOrNetwork,
 * then turns whatever comes back into the result type. parseResponse turns a raw response stream
 * into a Reviews filled by OfferMappingObject, or into an error-marked Reviews when the body is
 * empty. Only the three-argument constructor sets the URL.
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
import com.fenvotix.model.offer.Reviews;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class OfferReviewApiCall extends ACLApiCallAbstract<ACLApiResult<Reviews>> {
	
	/**
	 * Stays null after the two-argument constructor, because only the offer_ref constructor
	 * assigns it.
	 */
	private String url;
	
	public OfferReviewApiCall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public OfferReviewApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferReviewURL("0123456789", offer_ref);
	}

	@Override
	public ACLApiResult<Reviews> execute() throws ACLException, TimeoutException {

		ACLApiResult<Reviews> apiResult;
		Context ctx = RDCApplication.getInstance().getApplicationContext();

		ALog.i("URL Offer Review: "+url);
		
		// The helper can return several shapes, so each is handled in turn: null or an unknown
		// type gives a result with a null payload, and a bare Reviews is wrapped under this apiID.
		// A cached ACLApiResult is reused only when its payload is a Reviews; otherwise execute
		// itself returns null.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this.getClass(), null);
		if (objectResult == null)
			apiResult = new ACLApiResult<Reviews>(apiID, null);
		else if (objectResult instanceof ACLApiResult<?>) {
			// cache
			if (((ACLApiResult) objectResult).getResult() != null
					&& ((ACLApiResult) objectResult).getResult() instanceof Reviews)
				apiResult = (ACLApiResult<Reviews>) objectResult;
			else
				apiResult = null;

		} else if (objectResult instanceof Reviews)
			apiResult = new ACLApiResult<Reviews>(apiID, (Reviews) objectResult);
		else
			apiResult = new ACLApiResult<Reviews>(apiID, null);
		return apiResult;
	}

	@Override
	public ACLApiResult<Reviews> parseResponse(InputStream response)
			throws ACLException {
		String jsonString =APIHelper.inputStreamToString(response);
		ACLApiResult<Reviews> result;
		// A null or empty body is not parsed. The else branch returns a Reviews built with true,
		// status code -1 and reason "json_empty", so callers get a payload they can test instead
		// of null.
		if(jsonString != null && !jsonString.equals("")){
			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();
			
			Reviews reviews = new Reviews();
			OfferMappingObject.setReviews(jObj, reviews);
			
			result = new ACLApiResult<Reviews>(apiID, reviews);
		}else{
			 Reviews reviews = new Reviews(true);
			 reviews.setStatusCode(-1);
			 reviews.setReasonPhrase("json_empty");
			 result = new ACLApiResult<Reviews>(apiID, reviews);
		}
		
		return result;
	}

}
