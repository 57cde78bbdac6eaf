/*
 * Turns a JSON object describing one saved search of the customer account into a SearchParam
 * result. parseResponse maps the whole object with the shared Gson instance, copies the raw "id"
 * member into the search-param id, and then calls setQueryField. The first constructor builds the
 * request URL from the entity id; the second leaves it null.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

/**
 * Récupération d'une recherche sauvegardée du compte client
 *
 */
public class SearchAccountGetAPICall extends ACLApiCallAbstract<ACLApiResult<SearchParam>> {

	/** Code de retour de la requête */
	public static final int API_SEARCHPREF_CODE = 2;

	/**
	 * URL de la requête
	 */
	private final String url;


	/**
	 * Constructeur
	 * @param context Contexte appelant de l'API
	 * @param apiID Identifiant de l'API
	 */
	public SearchAccountGetAPICall(Context context, int apiID, String entityID) {
		super(context, apiID);
		url = Constants.getAccountSearchPrefURL(entityID);
		ALog.i("SearchPreferenceAccountAPICall URL: " + url);
	}

	/**
	 * Constructeur
	 * @param context Contexte appelant de l'API
	 * @param apiID Identifiant de l'API
	 */
	public SearchAccountGetAPICall(Context context, int apiID, String token_id, String search_param_id) {
		super(context, apiID);
		url = null;
	}

	@Override
	public ACLApiResult<SearchParam> parseResponse(InputStream response) throws ACLException {
		// Starts empty, so a read failure, which is only logged, leaves an empty string; the parse
		// below then yields a JSON null and getAsJsonObject throws.
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = in.readLine()) != null) {
				sb.append(line+NL);
			}

			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e(SearchAccountGetAPICall.class, "parseResponse", e);
		}

		JsonElement json = new JsonParser().parse(jsonString);
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = APIHelper.getGson();

		SearchParam acr = gson.fromJson(jsonObject, SearchParam.class);

		// The id is taken from the raw "id" member, so a reply without an id makes get return null
		// and getAsString throw a NullPointerException.
		acr.setSearchparam_id(jsonObject.get("id").getAsString());
		// setQueryField runs after the id is set, in the same order SearchAccountGetListAPICall
		// uses for each item.
		acr.setQueryField();

		ACLApiResult<SearchParam> apiResult = new ACLApiResult<SearchParam>(apiID, acr);
		return apiResult;
	}

	@Override
	public ACLApiResult<SearchParam> execute() throws ACLException, TimeoutException {
		return null;
	}

}
