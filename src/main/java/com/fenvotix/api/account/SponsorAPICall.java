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
import com.fenvotix.model.account.Sponsors;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

/**
 * Sponsor call for the logged-in customer. The request type and parameters given at construction
 * are passed on to the cache-or-network helper.
 */
public class SponsorAPICall extends ACLApiCallAbstract<ACLApiResult<Sponsors>> {

	/** URL de la requête */
	private String url;

	/** Liste des paramètres de la requête */
	private List<NameValuePair> params;

	/** Type de la requête */
	private int requestType;

	/**
	 * Constructeur
	 * @param context Contexte appelant
	 * @param apiResultCode Code de la requête
	 */
	public SponsorAPICall(Context context, int apiResultCode) {
		// This constructor sets no URL and no parameters, and requestType stays 0.
		super(context, apiResultCode);
	}

	/**
	 * Constructeur
	 * @param context Contexte appelant
	 * @param apiResultCode Code de la requête
	 * @param token Jeton du client connecté
	 * @param requestType Type de la requête
	 * @param params Liste des paramètres de la requête
	 */
	public SponsorAPICall(Context context, int apiResultCode, String token, int requestType, List<NameValuePair> params) {
		super(context, apiResultCode);
		// The URL is built once from the customer token.
		url = Constants.getAccountSponsorURL("0123456789", token);
		this.params = params;
		this.requestType = requestType;
	}

	@Override
	public ACLApiResult<Sponsors> parseResponse(InputStream response) throws ACLException {

		// A read failure is only logged, and the checks below then run on this initial value.
		String jsonString = "";

		try {
			//Parsing du résultat de la requête
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");

			String line = null;
			while ((line = in.readLine()) != null) {
				sb.append(line+NL);
			}

			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e(SponsorAPICall.class, "parseResponse", e);
		}

		//Parsing en objet Classe
		ACLApiResult<Sponsors> result = null;

		if (jsonString.trim().equals("#get") && requestType == 1) {
			Sponsors sponsor = new Sponsors(true);
			sponsor.setStatusCode(1);
			sponsor.setReasonPhrase("#get");
			result = new ACLApiResult<Sponsors>(apiID, sponsor);
		} else {
			// Any other body, for any request type, must be a JSON object or parsing throws.
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			Gson gson = APIHelper.getGson();

			Sponsors sponsor = gson.fromJson(jsonObject, Sponsors.class);
			sponsor.setStatusCode(1); //on a recu une réponse du serveur
			result = new ACLApiResult<Sponsors>(apiID, sponsor);
		}

		return result;
	}

	@Override
	public ACLApiResult<Sponsors> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();

		// The request type and the parameters go to the helper. The answer may come from cache or
		// from the network.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, params, false);

		ACLApiResult<Sponsors> apiResult;

		if (objectResult == null) {
			// A null from the helper is passed on as a null result.
			apiResult = null;
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				if (((ACLApiResult<?>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof Sponsors) {
					apiResult = ((ACLApiResult<Sponsors>)objectResult);
				} else {
					// A wrapped value that is null or not a Sponsors becomes a result holding
					// null.
					apiResult = new ACLApiResult<Sponsors>(apiID, null);
				}
			} else if (objectResult instanceof Sponsors) {
				apiResult = new ACLApiResult<Sponsors>(apiID, (Sponsors)objectResult);
			} else {
				apiResult = new ACLApiResult<Sponsors>(apiID, null);
			}
		}

		return apiResult;
	}
}
