/*
 * Loads the products of a selection, by selection id alone or by id with page and page size,
 * through APIHelper's cache-or-network lookup. The result is the same SearchProduct model used for
 * search, wrapped in an ACLApiResult with this call's apiID. The chosen constructor builds the URL
 * from Constants, and addSeachParameters can extend it before execute. parseResponse gets the body
 * as text from APIHelper and maps the JSON object with SearchMappingObjectUtil.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.SearchMappingObjectUtil;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

public class SelectionProductAPICall extends ACLApiCallAbstract<ACLApiResult<SearchProduct>>{

	/**
	 * Set only by the three- and five-argument constructors; the two-argument constructor leaves
	 * it null.
	 */
	private String url;
	
	public SelectionProductAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public SelectionProductAPICall(Context context, int apiID, String idSelection, String page, String perPage) {
		super(context, apiID);
		// page and perPage are passed as strings to Constants, which places them in the URL.
		url = Constants.getSelectionProductURL(idSelection, page, perPage);
	}
	
	public SelectionProductAPICall(Context context, int apiID, String selection_id) {
		super(context, apiID);
		url = Constants.getSelectionProductURL(selection_id);
	}

	@Override
	public ACLApiResult<SearchProduct> parseResponse(InputStream response) throws ACLException {
		// Reading is delegated to APIHelper, so read failures follow that helper's handling, not a
		// local catch.
		String jsonString = APIHelper.inputStreamToString(response);

		JsonParser parser = new JsonParser();
		JsonElement json=parser.parse(jsonString);
		
		// Gson throws here if the body is not a JSON object.
		JsonObject object=json.getAsJsonObject();
		SearchProduct searchProduct=new SearchProduct();
		SearchMappingObjectUtil.setSearchProduct(object, searchProduct);
		
		ACLApiResult<SearchProduct> result = new ACLApiResult<SearchProduct>(apiID, searchProduct);
		return result;
	}

	@Override
	public ACLApiResult<SearchProduct> execute() throws ACLException, TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ALog.i("URL Selection Product: " + url);		
		ACLApiResult<SearchProduct> apiResult;
		// The result may come from a cache or from the network; the branches below normalize each
		// returned shape.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);

		if (objectResult == null) {
			apiResult = new ACLApiResult<SearchProduct>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			// Only a non-null SearchProduct payload lets a returned wrapper be reused; otherwise
			// the method returns null.
			if (((ACLApiResult<?>) objectResult).getResult() != null && ((ACLApiResult<?>) objectResult).getResult() instanceof SearchProduct) {
				apiResult = (ACLApiResult<SearchProduct>) objectResult;
			} else {
				apiResult = null;
			}
		} else if (objectResult instanceof SearchProduct){
		    // A bare model is wrapped with this call's apiID.
		    apiResult = new ACLApiResult<SearchProduct>(apiID, ((SearchProduct) objectResult));
		} else {
			apiResult = new ACLApiResult<SearchProduct>(apiID, null);
		}
		return apiResult;
	}
	
    /**
     * Appends raw text to the URL; call it before execute, and repeated calls accumulate.
     */
    public void addSeachParameters(String param) {
    	url += param;
    }
}
