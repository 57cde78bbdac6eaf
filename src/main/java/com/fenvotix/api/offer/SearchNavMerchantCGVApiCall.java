/*
 * Loads a merchant's CGV text, made of a title and a body, and returns it as an ACLApiResult of
 * MerchantCGV. execute asks APIHelper.getApiResultFromCacheOrNetwork for the merchant URL and
 * normalises the object it returns. Unlike the offer calls, parseResponse reads the two JSON
 * fields itself. It sets status code 1 on a parsed body and -1 with "json_empty" on an empty one.
 * The URL exists only when the idMerchant constructor is used.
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
import com.fenvotix.model.MerchantCGV;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class SearchNavMerchantCGVApiCall extends ACLApiCallAbstract<ACLApiResult<MerchantCGV>> {

	private String url;
	
	public SearchNavMerchantCGVApiCall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public SearchNavMerchantCGVApiCall(Context context, int apiID, String idMerchant) {
		super(context, apiID);
		url = Constants.getSearchNavMerchantCGV("0123456789", idMerchant);
	}

	@Override
	public ACLApiResult<MerchantCGV> execute() throws ACLException,
			TimeoutException {
		

		ACLApiResult<MerchantCGV> apiResult;
		Context ctx = RDCApplication.getInstance().getApplicationContext();

		ALog.i("URL Search Nav Merchant CGV: "+url);

		// A null or unrecognised return gives a result with a null payload, and a plain
		// MerchantCGV is wrapped. A cached ACLApiResult is passed through only if its payload is a
		// MerchantCGV; otherwise the method returns null.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this.getClass(), null);
		if (objectResult == null)
			apiResult = new ACLApiResult<MerchantCGV>(apiID, null);
		else if (objectResult instanceof ACLApiResult<?>) {
			// cache
			if (((ACLApiResult) objectResult).getResult() != null
					&& ((ACLApiResult) objectResult).getResult() instanceof MerchantCGV)
				apiResult = (ACLApiResult<MerchantCGV>) objectResult;
			else
				apiResult = null;

		} else if (objectResult instanceof MerchantCGV)
			apiResult = new ACLApiResult<MerchantCGV>(apiID, (MerchantCGV) objectResult);
		else
			apiResult = new ACLApiResult<MerchantCGV>(apiID, null);
		return apiResult;
	}

	@Override
	public ACLApiResult<MerchantCGV> parseResponse(InputStream response)
			throws ACLException {

		String jsonString =APIHelper.inputStreamToString(response);
		ACLApiResult<MerchantCGV> result;
		if(jsonString != null && !jsonString.equals("")){
			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();
			
			MerchantCGV cgv = new MerchantCGV();
			
			// Each field is copied only when present and not JSON null, because getAsString on a
			// JsonNull throws. A missing title or body leaves that field at whatever MerchantCGV
			// defaults to.
			if(jObj.has("title") && !jObj.get("title").isJsonNull())
				cgv.setTitle(jObj.get("title").getAsString());
			
			if(jObj.has("body") && !jObj.get("body").isJsonNull())
				cgv.setBody(jObj.get("body").getAsString());
			
			// Status 1 marks a parsed response, set even when neither field was present, as
			// opposed to -1 for an empty body.
			cgv.setStatusCode(1);
			result = new ACLApiResult<MerchantCGV>(apiID, cgv);
		}else{	
			MerchantCGV cgv = new MerchantCGV(true);
			cgv.setStatusCode(-1);
			cgv.setReasonPhrase("json_empty");
			result = new ACLApiResult<MerchantCGV>(apiID, cgv);
		}

		return result;
	}

}
