/*
 * Fetches the current deal offers and returns them as an ACLApiResult wrapping Anicos. The
 * constructor builds the URL from the device display scale. execute hands the URL and this call to
 * APIHelper.getApiResultFromCacheOrNetwork, which may return a cached object or go to the network
 * and use parseResponse. parseResponse parses the body as a JSON object and lets
 * OfferMappingObject fill a fresh Anicos marked with status 1. execute then normalises whatever
 * came back into an ACLApiResult<Anicos>, giving a null payload for anything it does not
 * recognise.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class AnicosApiCall extends ACLApiCallAbstract<ACLApiResult<Anicos>>{
	
	private String url = null;

	public AnicosApiCall(Context context, int apiID) {
		super(context, apiID);
		url = Constants.getCurrentDealOffers(Constants.getScaleFromDeviceDisplay(context));
	}

	@Override
	public ACLApiResult<Anicos> parseResponse(InputStream response)
			throws ACLException {
		String jsonString = APIHelper.inputStreamToString(response);

        ACLApiResult result ;
        if(jsonString != null && !jsonString.equals("")) {
            JsonElement json = new JsonParser().parse(jsonString);
            // getAsJsonObject throws IllegalStateException if the top level is an array or a
            // primitive, and nothing here catches it.
            JsonObject jObj  = json.getAsJsonObject();
            Anicos offers = new Anicos();
            // OfferMappingObject fills the passed Anicos in place rather than returning a new one.
            OfferMappingObject.setDealCurrentOffers(jObj , offers);

            offers.setStatusCode(1);

            result = new ACLApiResult<Anicos>(apiID, offers);
        }
        else {
            Anicos offers = new Anicos(true);
            offers.setStatusCode(-1);
            offers.setReasonPhrase("json_empty");
            result = new ACLApiResult<Anicos>(apiID, null);
        }
        return result;
	}

	@Override
	public ACLApiResult<Anicos> execute() throws ACLException, TimeoutException {
		// The application-wide context is used here, not the one passed to the constructor.
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ALog.i("URL Search Product: "+url);
        Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx,url,this,this.getClass(),null);
        ACLApiResult<Anicos> apiResult;
        if (objectResult == null) {
            apiResult = new ACLApiResult<Anicos>(apiID, null);
        }
        else if (objectResult instanceof ACLApiResult<?>) {
            if (((ACLApiResult<?>) objectResult).getResult() != null && ((ACLApiResult<?>) objectResult).getResult() instanceof Anicos) {
                // This unchecked cast is backed by the instanceof test on the payload just above.
                apiResult = (ACLApiResult<Anicos>) objectResult;
            }
            else {
                apiResult = new ACLApiResult<Anicos>(apiID, null);
            }
        }
        else if (objectResult instanceof Anicos) {
            apiResult = new ACLApiResult<Anicos>(apiID, (Anicos)objectResult);
        }
        else {
            apiResult = new ACLApiResult<Anicos>(apiID, null);
        }

        return apiResult;
	}

}
