/*
 * Fetches the services of one offer, identified by offer_id, and returns them as an ACLApiResult
 * carrying a Service. execute passes the URL and this object to
 * APIHelper.getApiResultFromCacheOrNetwork and sorts out the type of what it gets back.
 * parseResponse builds the Service from JSON through OfferMappingObject.setService, or builds a
 * failure-marked Service when the body is empty. The single constructor always sets the URL.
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
import com.fenvotix.model.offer.Service;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class OfferServiceApiCall extends ACLApiCallAbstract<ACLApiResult<Service>> {
	
	private String url;
	public OfferServiceApiCall(Context context, int apiID, String offer_id) {
		super(context, apiID);
		url = Constants.getOfferServicesURL("0123456789", offer_id);
	}

	@Override
	public ACLApiResult<Service> parseResponse(InputStream response)
			throws ACLException {
		String jsonString =APIHelper.inputStreamToString(response);
		ACLApiResult<Service> result;
		// An empty or null body takes the else branch: Service(true) with status code -1 and
		// reason "json_empty" is returned in place of a parsed object.
		if(jsonString != null && !jsonString.equals("")){
			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();
			
			Service serv = new Service();
			
			// The mapper fills serv in place, so the same instance is then wrapped and returned.
			OfferMappingObject.setService(jObj,serv);
			
			result = new ACLApiResult<Service>(apiID, serv);
		}else{
			Service serv = new Service(true);
			serv.setStatusCode(-1);
			serv.setReasonPhrase("json_empty");
			result = new ACLApiResult<Service>(apiID, serv);
		}
		
		return result;
	}

	@Override
	public ACLApiResult<Service> execute() throws ACLException, TimeoutException {

		ACLApiResult<Service> apiResult;
		Context ctx = RDCApplication.getInstance().getApplicationContext();

		ALog.i("URL Offer Service: "+url);

		// null or an unexpected object yields a result whose payload is null, and a plain Service
		// is wrapped under this apiID. A cached ACLApiResult is returned as is only if it carries
		// a Service; any other cached payload makes execute return null.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this.getClass(), null);
		if (objectResult == null)
			apiResult = new ACLApiResult<Service>(apiID, null);
		else if (objectResult instanceof ACLApiResult<?>) {
			// cache
			if (((ACLApiResult) objectResult).getResult() != null
					&& ((ACLApiResult) objectResult).getResult() instanceof Service)
				apiResult = (ACLApiResult<Service>) objectResult;
			else
				apiResult = null;

		} else if (objectResult instanceof Service)
			apiResult = new ACLApiResult<Service>(apiID, (Service) objectResult);
		else
			apiResult = new ACLApiResult<Service>(apiID, null);
		return apiResult;
	}
	
	

}
