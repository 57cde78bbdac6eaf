/*
 * Fetches a list of catalogue selections, each pairing an optional universe Nav with an optional
 * area Nav, and returns it as a NavCatalogSelections result. execute() passes the URL built in the
 * constructor, this object and its class to APIHelper.getApiResultFromCacheOrNetwork, then maps
 * whatever comes back to an ACLApiResult. parseResponse reads the whole body. An empty body, or a
 * root that is not a non-empty array, gives status -1 with a reason phrase. Otherwise it builds
 * one NavCatalogSelection per array element and sets status 1, copying only fields that are
 * present and not JSON null.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.Nav;
import com.fenvotix.model.NavCatalogSelection;
import com.fenvotix.model.NavCatalogSelections;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Appel de l'API pour les sélections du catalogue (univers / rayons).
 */
public class NavCatalogSelectionAPICall extends
		ACLApiCallAbstract<ACLApiResult<NavCatalogSelections>> {

	/**
	 * Request URL, fixed in the constructor; every execute() on this instance targets the same
	 * address.
	 */
	private String url;

	public NavCatalogSelectionAPICall(Context context, int apiID) {
		super(context, apiID);
		url = Constants.getNavCatalogSelectionURL("0123456789");
	}

	@Override
	public ACLApiResult<NavCatalogSelections> parseResponse(InputStream response)
			throws ACLException {
		// Null and "" are both treated below as an empty answer.
		String jsonString = APIHelper.inputStreamToString(response);
		ACLApiResult<NavCatalogSelections> result;
		// An empty body still yields a NavCatalogSelections object, not a null payload, carrying
		// status -1 and reason "json_empty", so callers can test the status code.
		if (jsonString == null || jsonString.equals("")) {
			NavCatalogSelections ucss = new NavCatalogSelections(true);
			ucss.setStatusCode(-1);
			ucss.setReasonPhrase("json_empty");
			result = new ACLApiResult<NavCatalogSelections>(apiID,
					ucss);
		} else {
			JsonParser parser = new JsonParser();
			JsonElement rootElmt = parser.parse(jsonString);
			
			// A JSON null, a root that is not an array (for example {...}) and an empty [] all
			// give status -1 with reason "not_array".
			if (rootElmt.isJsonNull() || !rootElmt.isJsonArray() || rootElmt.getAsJsonArray().size() <= 0) {
				NavCatalogSelections ucss = new NavCatalogSelections(true);
				ucss.setStatusCode(-1);
				ucss.setReasonPhrase("not_array");
				result = new ACLApiResult<NavCatalogSelections>(apiID,
						ucss);
			} else {
				List<NavCatalogSelection> ncsList = new ArrayList<NavCatalogSelection>();
				NavCatalogSelections ncs = new NavCatalogSelections();
				NavCatalogSelection ncsObj;
				JsonArray rootArray = rootElmt.getAsJsonArray();
				
				// Each element must be a JSON object, since getAsJsonObject throws for a number or
				// a string; an array of three objects gives a list of three, in array order.
				for (JsonElement jElmt : rootArray) {
					ncsObj = new NavCatalogSelection();
					setNavCatalogSelection(jElmt.getAsJsonObject(), ncsObj);
					ncsList.add(ncsObj);
				}
				
				ncs.setCatalog_selections(ncsList);
				// An empty array never reaches this point, so status 1 always comes with at least
				// one selection.
				ncs.setStatusCode(1);
				
				result = new ACLApiResult<NavCatalogSelections>(apiID, ncs);
			}
		}

		return result;
	}
	
	/**
	 * A universe or area Nav is created only when its key exists and is not JSON null; a missing
	 * key leaves that field as NavCatalogSelection starts it.
	 */
	private void setNavCatalogSelection(JsonObject jObj, NavCatalogSelection ncs) { 
		if (jObj.has("universe") && !jObj.get("universe").isJsonNull()) {
			ncs.setUniverse(new Nav());
			setNav(jObj.get("universe").getAsJsonObject(), ncs.getUniverse());
		}
		if (jObj.has("area") && !jObj.get("area").isJsonNull()) {
			ncs.setArea(new Nav());
			setNav(jObj.get("area").getAsJsonObject(), ncs.getArea());
		}
	}
	
	/**
	 * For example {"id":12,"label":"Garden"} sets id 12 and label "Garden", while {"id":null}
	 * leaves both untouched.
	 */
	private void setNav(JsonObject jObj, Nav nav) {
		if (jObj.has("id") && !jObj.get("id").isJsonNull()) {
			nav.setId(jObj.get("id").getAsLong());
		}
		if (jObj.has("label") && !jObj.get("label").isJsonNull()) {
			nav.setLabel(jObj.get("label").getAsString());
		}
	}

	@Override
	public ACLApiResult<NavCatalogSelections> execute()
			throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();

		ACLApiResult<NavCatalogSelections> apiResult;
		{
			// The helper may give back a full ACLApiResult, a bare NavCatalogSelections or null,
			// and each branch below maps one of these.
			Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this,
					this.getClass(), null);
	
			if (objectResult == null) {
				// Null from the helper gives a wrapper with a null payload, not a null result.
				apiResult = new ACLApiResult<NavCatalogSelections>(apiID, null);
			} else {
				if (objectResult instanceof ACLApiResult<?>) {
					if (((ACLApiResult<?>) objectResult).getResult() != null
							&& ((ACLApiResult<?>) objectResult).getResult() instanceof NavCatalogSelections) {
	
						apiResult = (ACLApiResult<NavCatalogSelections>) objectResult;
	
					} else {
						// An ACLApiResult whose payload is null or of another type makes execute()
						// return null itself, so callers must handle both a null result and a null
						// payload.
						apiResult = null;
					}
	
				} else if (objectResult instanceof NavCatalogSelections) {
	
					apiResult = new ACLApiResult<NavCatalogSelections>(apiID,
							(NavCatalogSelections) objectResult);
	
				} else {
					apiResult = new ACLApiResult<NavCatalogSelections>(apiID, null);
				}
	
			}
		}
		return apiResult;
	}

}
