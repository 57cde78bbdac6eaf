/*
 * Fetches the packs offered with one offer reference and maps the JSON reply into an OfferPacks
 * model inside an ACLApiResult. parseResponse gives the model an empty list, lets
 * OfferMappingObject.setOfferPacks fill it from the JSON object, then marks it successful. execute
 * fetches through APIHelper's cache-or-network lookup and rewraps what returns under this call's
 * apiID.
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
import com.fenvotix.model.offer.OfferPacks;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class OfferPackApiCall extends ACLApiCallAbstract<ACLApiResult<OfferPacks>>{

	
	/**
	 * Remains null with the two-argument constructor.
	 */
	private String url = null;
	
	public OfferPackApiCall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public OfferPackApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		url = Constants.getOfferPacksURL("0123456789", offer_ref);
	}

	@Override
	public ACLApiResult<OfferPacks> parseResponse(InputStream response) throws ACLException {
		 ACLApiResult<OfferPacks> apiResult = null;
		 String jsonString = APIHelper.inputStreamToString(response);
		 if( jsonString != null && !jsonString.equals("") )
		 {
			 
				JsonElement json = new JsonParser().parse(jsonString);
				JsonObject jObj = json.getAsJsonObject();
				
				OfferPacks packs = new OfferPacks();
				// A fresh empty list is set before mapping, so setOfferPacks works on a model
				// whose list is not null.
				packs.setPacks(new ArrayList<>());
				OfferMappingObject.setOfferPacks(jObj, packs);
				// Set after mapping, so a parsed reply is marked 1 whatever status the mapping
				// left.
				packs.setStatusCode(1);
				apiResult = new ACLApiResult<OfferPacks>(apiID, packs);
		 }else{
			 OfferPacks packs = new OfferPacks(true);
			 packs.setStatusCode(-1);
			 // The reason here reads "empty_json", in the reverse word order from the "json_empty"
			 // used by the other offer calls.
			 packs.setReasonPhrase("empty_json");
			 apiResult = new ACLApiResult<OfferPacks>(apiID, packs);
		 }
		
		 return apiResult;
	}

	@Override
	public ACLApiResult<OfferPacks> execute() throws ACLException, TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
	     ACLApiResult<OfferPacks> apiResult = null;
	     ALog.i("URL Offer Pack: "+url);
	    	Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);
	    	// A null from the helper gives a wrapper holding null, and a bare OfferPacks is
	    	// wrapped with this call's apiID.
	    	if( objectResult == null )
	    	{
	    		apiResult = new ACLApiResult<OfferPacks>(apiID, null);
	    	}else if( objectResult instanceof ACLApiResult )
	    	{
	    		if( ((ACLApiResult<OfferPacks>)objectResult).getResult() != null && ((ACLApiResult<OfferPacks>)objectResult).getResult() instanceof OfferPacks )
	    		{
	    			apiResult = (ACLApiResult<OfferPacks>) objectResult;
	    		}else{
	    			// A cached ACLApiResult whose result is null or not an OfferPacks makes
	    			// execute return null itself.
	    			apiResult = null;
	    		}
	    	}else if( objectResult instanceof OfferPacks )
	    	{
	    		apiResult = new ACLApiResult<OfferPacks>(apiID, (OfferPacks)objectResult);
	    	}else{
	    		apiResult = new ACLApiResult<OfferPacks>(apiID, null);
	    	}
		 return apiResult;
	}


}
