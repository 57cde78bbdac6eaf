/*
 * Retrieves the shipment options of an offer and returns them as an ACLApiResult of Shipments.
 * execute gives the offer URL and this instance to APIHelper.getApiResultFromCacheOrNetwork, then
 * converts its untyped answer. parseResponse parses a response body into Shipments via
 * OfferMappingObject.setShippements, or returns a Shipments marked with status -1 when the body is
 * empty. The URL is set only through the constructor that takes offer_ref.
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
import com.fenvotix.model.offer.Shipments;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class OfferShipmentApiCall extends ACLApiCallAbstract<ACLApiResult<Shipments>> {
	
	/**
	 * Remains null when the two-argument constructor is used.
	 */
	private String url;

	public OfferShipmentApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public OfferShipmentApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferShipmentURL("0123456789", offer_ref);
	}

	@Override
	public ACLApiResult<Shipments> parseResponse(InputStream response)
			throws ACLException {
		String jsonString =APIHelper.inputStreamToString(response);
		ACLApiResult<Shipments> result;
		// Both branches return a non-null Shipments. An empty or null string leads to
		// Shipments(true) with status code -1 and reason "json_empty".
		if(jsonString != null && !jsonString.equals("")){
			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();
			
			Shipments shipments = new Shipments();
			
			OfferMappingObject.setShippements(jObj, shipments);
			
			result = new ACLApiResult<Shipments>(apiID, shipments);
		}else{
			Shipments shipments = new Shipments(true);
			shipments.setStatusCode(-1);
			shipments.setReasonPhrase("json_empty");
			result = new ACLApiResult<Shipments>(apiID, shipments);
		}
		
		return result;
	}

	@Override
	public ACLApiResult<Shipments> execute() throws ACLException, TimeoutException {

		ACLApiResult<Shipments> apiResult;
		Context ctx = RDCApplication.getInstance().getApplicationContext();

		ALog.i("URL Offer Shipment: "+url);
		
		// The result is classified by type: null or an unknown object gives an ACLApiResult with a
		// null payload. A cached ACLApiResult is kept only when its payload is a Shipments,
		// otherwise null is returned. A bare Shipments is wrapped with this apiID.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this.getClass(), null);
		if (objectResult == null)
			apiResult = new ACLApiResult<Shipments>(apiID, null);
		else if (objectResult instanceof ACLApiResult<?>) {
			// cache
			if (((ACLApiResult) objectResult).getResult() != null
					&& ((ACLApiResult) objectResult).getResult() instanceof Shipments)
				apiResult = (ACLApiResult<Shipments>) objectResult;
			else
				apiResult = null;

		} else if (objectResult instanceof Shipments)
			apiResult = new ACLApiResult<Shipments>(apiID, (Shipments) objectResult);
		else
			apiResult = new ACLApiResult<Shipments>(apiID, null);
		return apiResult;
	}

}
