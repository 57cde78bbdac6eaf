/*
 * Loads every saved search of the customer account and returns them as one Search holding the list
 * and its count. execute asks APIHelper.getApiResultFromCacheOrNetwork for the entity's URL and
 * passes itself in, so that parseResponse can turn a response stream into the result.
 * parseResponse reads the body into a string, maps each element of the "searches" array to a
 * SearchParam, sets its id and query field, and wraps the list. execute then normalises the
 * helper's return: null stays null, a wrapped Search is reused, a bare Search is wrapped, and
 * anything else yields a null payload.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.Search;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Récupération des recherches sauvegardées du compte client
 *
 */
public class SearchAccountGetListAPICall extends ACLApiCallAbstract<ACLApiResult<Search>> {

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
	public SearchAccountGetListAPICall(Context context, int apiID, String entityID) {
		super(context, apiID);
		// Built by the same Constants method that SearchAccountGetAPICall and
		// SearchAccountPostAPICall use, so listing and saving target the same URL for a given
		// entity id.
		url = Constants.getAccountSearchPrefURL(entityID);
		ALog.i("SearchPreferenceAccountAPICall URL: " + url);
	}

	@Override
	public ACLApiResult<Search> parseResponse(InputStream response) throws ACLException {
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
			ALog.e(SearchAccountGetListAPICall.class, "parseResponse", e);
			// The error is logged and rethrown unchecked with its cause attached, because
			// parseResponse may only declare ACLException.
			throw new IllegalStateException("Unable to read saved searches response", e);
		}

		// The body must be a JSON object. A read failure stops here before any parsing.
		JsonElement json = new JsonParser().parse(jsonString);
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = APIHelper.getGson();

		//Liste des recherches sauvegardées
		Search search = null;


		// A missing "searches" key makes get return null and getAsJsonArray throw; an empty array
		// gives a Search with count 0 and an empty list.
		JsonArray jsonSearches = jsonObject.get("searches").getAsJsonArray();
		Iterator<JsonElement> iterator = jsonSearches.iterator();

		JsonObject jObj;

		List<SearchParam> list = new ArrayList<SearchParam>();
		while (iterator.hasNext()) {

			jObj = iterator.next().getAsJsonObject();
			SearchParam searchparam = gson.fromJson(jObj, SearchParam.class);
			// The id is read from each raw element, not from the mapped object, and an element
			// without "id" throws.
			searchparam.setSearchparam_id(jObj.get("id").getAsString());
			searchparam.setQueryField();

			list.add(searchparam);
		}
		search = new Search();
		// The count comes from the parsed list and is not read from the body; for example, three
		// array elements give setCount(3).
		search.setCount(list.size());
		// The cast holds because list was created as an ArrayList above.
		search.setSearches((ArrayList<SearchParam>) list);

		ACLApiResult<Search> apiResult = new ACLApiResult<Search>(apiID, search);
		return apiResult;
	}

	@Override
	public ACLApiResult<Search> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		new DefaultHttpClient(httpParameters);

		ACLApiResult<Search> apiResult;

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		// This shorter overload passes no request type or parameters, unlike the call in
		// PreferencePostAPICall.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);

		if (objectResult == null) {
			apiResult = null;
		} else {
			if (objectResult instanceof ACLApiResult) {
				// A wrapper is reused only when it holds a Search; otherwise a new result with
				// this call's apiID and a null payload is returned.
				if (((ACLApiResult<?>) objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof Search) {
					apiResult = ((ACLApiResult<Search>)objectResult);
				} else {
					apiResult = new ACLApiResult<Search>(apiID, null);
				}
			} else if (objectResult instanceof Search) {
				Search object = (Search) objectResult;
				apiResult = new ACLApiResult<Search>(apiID, object);
			} else {
				apiResult = new ACLApiResult<Search>(apiID, null);
			}
		}

		return apiResult;
	}

}
