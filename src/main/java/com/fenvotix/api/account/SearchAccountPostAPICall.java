/*
 * Saves a search into the customer account by POSTing the given parameters to the account's
 * saved-search URL, and returns the stored search as a SearchParam. execute sends the request with
 * its own client and, on status 200, hands the body to parseResponse. On any other status it
 * builds an error SearchParam that carries the status and the message parsed from the body. A
 * thrown exception is logged and leaves the result null.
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
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Enregistrement d'une recherche dans le compte client
 *
 */
public class SearchAccountPostAPICall extends ACLApiCallAbstract<ACLApiResult<SearchParam>> {

	/** Code de retour de la requête */
	public static final int API_SEARCHPREF_CODE = 2;

	/**
	 * URL de la requête
	 */
	private final  String url;
	/**
	 * POST body fields, kept as given by the constructor and passed to
	 * APIHelper.getHttpPostRequest in execute.
	 */
	private List<NameValuePair> params = null;

	/**
	 * Constructeur
	 * @param context Contexte appelant de l'API
	 * @param apiID Identifiant de l'API
	 */
	public SearchAccountPostAPICall(Context context, int apiID, String entityID, List<NameValuePair> params) {
		super(context, apiID);
		url = Constants.getAccountSearchPrefURL(entityID);
		ALog.i("SearchPreferenceAccountAPICall URL: "+url);
		this.params=params;
	}

	@Override
	public ACLApiResult<SearchParam> parseResponse(InputStream response) throws ACLException {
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
			ALog.e(SearchAccountPostAPICall.class, "parseResponse", e);
		}

		JsonElement json = new JsonParser().parse(jsonString);
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = APIHelper.getGson();

		SearchParam sp = gson.fromJson(jsonObject, SearchParam.class);
		// The id comes from the raw "id" member; a reply without it throws a NullPointerException,
		// which execute catches and logs, returning null.
		sp.setSearchparam_id(jsonObject.get("id").getAsString());

		ACLApiResult<SearchParam> apiResult = new ACLApiResult<SearchParam>(apiID, sp);
		return apiResult;
	}

	@Override
	public ACLApiResult<SearchParam> execute() throws ACLException, TimeoutException {

		ACLApiResult<SearchParam> apiResult = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connection timeout is set, to 10000 ms; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));

			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// Only a 200 reply is parsed as a saved search; for example, a 201 goes to the
				// error branch.
				apiResult = parseResponse(resp.getEntity().getContent());
			} else {
				// An error reply still yields a non-null result: a SearchParam built with true
				// that carries the HTTP status and the message parsed from the error body.
				SearchParam searchparam = new SearchParam(true);
				searchparam.setStatusCode(statusCode);
				searchparam.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
				apiResult = new ACLApiResult<SearchParam>(apiID, searchparam);
			}
		} catch (Exception e) {
			ALog.e(getClass(), "execute", e);
		} finally {
			// Runs whether the request succeeded, failed or threw, and releases the connections of
			// this per-call client.
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}
}
