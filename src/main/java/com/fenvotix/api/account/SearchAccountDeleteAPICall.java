/*
 * Deletes one saved search from the customer account by sending an HTTP DELETE to a URL built from
 * the token and the saved-search id. execute does the request itself with a new client and returns
 * the HTTP status code as the result payload, without going through parseResponse.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Suppression d'une recherche sauvegardée du compte client
 *
 */
public class SearchAccountDeleteAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>> {

	/** Code de retour de la requête */
	public static final int API_SEARCHPREF_CODE = 2;

	/**
	 * URL de la requête
	 */
	private final  String url;


	/**
	 * Constructeur
	 * @param context Contexte appelant de l'API
	 * @param apiID Identifiant de l'API
	 */
	public SearchAccountDeleteAPICall(Context context, int apiID, String token_id, String search_param_id) {
		super(context, apiID);
		String entity_id = "0123456789";
		// The URL combines a fixed entity id with the token and the saved-search id, and does not
		// change for the life of the object.
		url = Constants.getAccountSearchPreferenceDeleteURL(entity_id, token_id, search_param_id);
		ALog.i("SearchPreferenceAccountAPICall URL: "+url);
	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException {
		return null;
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException {

		HttpParams httpParameters = new BasicHttpParams();
		// Only the connection timeout is set, to 10000 ms; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		// Stays null if the request throws, so a null return means the request itself failed;
		// otherwise it holds the raw HTTP status, for example 200 or 404.
		ACLApiResult<Integer> apiResult = null;

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpDeleteRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				apiResult = new ACLApiResult<Integer>(apiID, statusCode);
			} else {
				apiResult = new ACLApiResult<Integer>(apiID, statusCode);
			}
		} catch (Exception e) {
			ALog.e(getClass(), "execute", e);
		} finally {
			// Shutting down the connection manager in finally releases this per-call client's
			// connections whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}
}
