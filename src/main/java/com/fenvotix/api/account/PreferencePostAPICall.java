/*
 * Fetches a customer account's preferences by sending the given POST parameters to a URL built
 * from the entity id, and turns the JSON reply into a Preferences result. execute passes the URL,
 * this object and the parameters to APIHelper.getApiResultFromCacheOrNetwork, which can return
 * either a wrapped result or a bare model object; parseResponse is the hook that reads a response
 * stream into a result. execute then normalises what comes back: null stays null, a wrapped
 * Preferences is reused, a bare Preferences is wrapped, and anything else becomes a result with a
 * null payload.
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
import com.fenvotix.RDCApplication;
import com.fenvotix.model.Preferences;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

/**
 * Récupération des préférences du compte client
 *
 */
public class PreferencePostAPICall extends ACLApiCallAbstract<ACLApiResult<Preferences>> {

	/** Code de retour de la requête */
	public static final int API_NAV_CODE = 0;

	/**
	 * Built once in the constructor from the entity id and used by execute as the request target.
	 */
	private final String url;

	/**
	 * Paramètres de la requête
	 */
	private List<NameValuePair> params = null;

	/**
	 * Constructeur
	 * @param context Contexte appelant de l'API
	 * @param apiID Identifiant de l'API
	 * @param entityID Identifiant du client connecté
	 * @param params Liste des paramètres POST à envoyer
	 */
	public PreferencePostAPICall(Context context, int apiID, String entityID,List<NameValuePair> params) {
		super(context, apiID);

		url = Constants.getAccountPrefferenceURL(entityID);
		this.params = params;
		ALog.i("AccountPreference URL: "+url);
	}

	@Override
	public ACLApiResult<Preferences> parseResponse(InputStream response) throws ACLException {
		// If reading the stream throws, the error is logged and a result holding null is returned
		// without parsing.
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			// readLine strips line terminators, so each line is rejoined with the platform
			// separator; the JSON parser treats these as whitespace.
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = in.readLine()) != null) {
				sb.append(line+NL);
			}

			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e(PreferencePostAPICall.class, "parseResponse", e);
			return new ACLApiResult<Preferences>(apiID, null);
		}

		// Assumes the body is a JSON object: an empty body parses to a JSON null, and
		// getAsJsonObject then throws instead of returning a null result.
		JsonElement json = new JsonParser().parse(jsonString);
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = APIHelper.getGson();

		// Only the nested "preferences" object is mapped; if that key is absent, getAsJsonObject
		// returns null, Gson maps a null tree to null, and the result carries a null Preferences.
		JsonObject objPrefs = jsonObject.getAsJsonObject("preferences");
		Preferences prefs = gson.fromJson(objPrefs, Preferences.class);

		ACLApiResult<Preferences> apiResult = new ACLApiResult<Preferences>(apiID, prefs);
		return apiResult;
	}

	@Override
	public ACLApiResult<Preferences> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();

		// Here the request type is fixed at 1 and the POST parameters are forwarded, whereas
		// SponsorAPICall and UploadLotGetAPICall take their request type from a field.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, 1,params,false);

		ACLApiResult<Preferences> apiResult;

		if (objectResult == null) {
			apiResult = null;
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// A wrapped result is reused only if its payload is a Preferences; a wrapper
				// around another type or around null is replaced by a fresh result with this
				// call's apiID and a null payload.
				if (((ACLApiResult<?>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof Preferences) {
					apiResult = ((ACLApiResult<Preferences>)objectResult);
				} else {
					apiResult = new ACLApiResult<Preferences>(apiID, null);
				}
			} else if (objectResult instanceof Preferences) {
				apiResult = new ACLApiResult<Preferences>(apiID, (Preferences)objectResult);
			} else {
				apiResult = new ACLApiResult<Preferences>(apiID, null);
			}
		}

		return apiResult;
	}
}
