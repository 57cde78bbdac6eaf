/*
 * Fetches one Search object for the account identified by the id passed to the constructor.
 * execute() goes through APIHelper.getApiResultFromCacheOrNetwork and keeps a result only when it
 * holds, or is, a Search. Every other case gives a null result. parseResponse reads the whole
 * body, requires a JSON object at the root and maps it onto Search with Gson.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.Search;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Appel de l'API pour le compte utilisateur. Cette API retourne un Objet
 * {@link Search}
 *
 */
public class SearchPreferenceAccountAPICall extends ACLApiCallAbstract<ACLApiResult<Search>> {

	/**
	 * le code d'API de cette classe.
	 */
	public static final int API_SEARCHPREF_CODE = 2;

	/** initialisé l'url pour plus de flexibilité */
	private final String url;

	/**
	 * The URL is built once from objectId and the field is final, so each object id needs a new
	 * instance.
	 */
	public SearchPreferenceAccountAPICall(Context context, int apiID, String objectId) {
		super(context, apiID);
		url = Constants.getAccountSearchPrefURL(objectId);
		// The full request URL, including objectId, is written to the log at info level.
		ALog.i("SearchPreferenceAccountAPICall URL: " + url);
	}

	@Override
	public ACLApiResult<Search> parseResponse(InputStream response) throws ACLException {
		JsonObject mJson;
		String json1 = "";
		// The body is read line by line. If reading fails, the error is logged and passed on.
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String NL = System.getProperty("line.separator");
			// Each line is followed by the platform line separator; this adds only whitespace,
			// which the JSON parser ignores.
			while ((l = in.readLine()) != null) {
				sb.append(l + NL);
			}
			json1 = sb.toString();
		} catch (Exception e) {
			ALog.e(SearchPreferenceAccountAPICall.class, "parseResponse", e);
			// A read failure is logged and rethrown wrapped in ACLException, so no partial body is
			// parsed.
			throw new ACLException(e);
		}
		JsonParser parser = new JsonParser();
		JsonElement mJsonElm = parser.parse(json1);
		// A root that is an array or a primitive makes getAsJsonObject throw an
		// IllegalStateException.
		mJson = mJsonElm.getAsJsonObject();

		Gson gson = APIHelper.getGson();
		// Gson ignores keys that have no matching field in Search by default, and fields without a
		// key keep their default values.
		Search acr = gson.fromJson(mJson, Search.class);

		ACLApiResult<Search> apiResult = new ACLApiResult<Search>(apiID, acr);
		return apiResult;
	}

	@Override
	public ACLApiResult<Search> execute() throws ACLException, TimeoutException {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		@SuppressWarnings("unused")
		HttpClient client = new DefaultHttpClient(httpParameters);

		ACLApiResult<Search> apiResult;

		// Voir NavAPICall.execute() et APIHelper.getApiResultFromCacheOrNetwork
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		// The helper may hand back a full ACLApiResult, a bare Search or null; the branches below
		// map each one.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this
				.getClass(), null/* list URL distinct params */);

		if (objectResult == null) {
			apiResult = null;
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// The wrapper is kept only when its payload is a non-null Search; any other
				// payload gives a null result.
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof Search) {
					apiResult = (ACLApiResult<Search>) objectResult;
				} else {
					apiResult = null;
				}

			} else if (objectResult instanceof Search) {
				// A bare Search is wrapped with this call's apiID.
				apiResult = new ACLApiResult<Search>(apiID, (Search) objectResult);
			} else {
				// Any other object type also gives a null result rather than a wrapper with a null
				// payload.
				apiResult = null;
			}
		}

		return apiResult;
	}

}
