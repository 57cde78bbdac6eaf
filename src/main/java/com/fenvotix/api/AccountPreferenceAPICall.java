/*
 * Loads the preferences for an object id and maps the "preferences" member of the JSON reply into
 * a Preferences model. The constructor builds the URL and logs it. execute calls the five-argument
 * form of APIHelper.getApiResultFromCacheOrNetwork, with no request type or parameters, which may
 * return a stored value or run parseResponse on the body. Unlike the order calls, a failed read is
 * rethrown as ACLException, and execute returns null itself when nothing usable comes back.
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
import com.fenvotix.model.Preferences;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class AccountPreferenceAPICall extends ACLApiCallAbstract<ACLApiResult<Preferences>>{

	public static final int API_NAV_CODE = 0;

	/**
	 * Final and set once in the constructor, so each instance targets one object id.
	 */
	private final String url;

	public AccountPreferenceAPICall(Context context, int apiID , String objectId ) {
		super(context, apiID);
		this.url =  Constants.getAccountPrefferenceURL(objectId);
		ALog.i("AccountPreference URL: " + url);
	}

	@Override
	public ACLApiResult<Preferences> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();
		} catch (Exception e) {
			// Because the error is rethrown, parsing never runs on an empty or partial body after
			// a read failure.
			ALog.e(AccountPreferenceAPICall.class, "parseResponse", e);
			throw new ACLException(e);
		}
		// There is no empty-body check: an empty body parses to JsonNull, and
		// getAsJsonObject then throws IllegalStateException.
		JsonElement json = new JsonParser().parse(jsonString);
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = APIHelper.getGson();
		// getAsJsonObject("preferences") returns null when the key is absent, and Gson's fromJson
		// returns null for a null element, so the result would then carry a null payload. A
		// "preferences" value that is not an object throws ClassCastException.
		JsonObject objPrefs = jsonObject.getAsJsonObject("preferences");
		Preferences prefs = gson.fromJson(objPrefs, Preferences.class);
		ACLApiResult<Preferences> apiResult = new ACLApiResult<Preferences>( apiID, prefs );
		return apiResult;
	}

	@Override
	public ACLApiResult<Preferences> execute() 
			throws ACLException, TimeoutException {
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		Context ctx = RDCApplication.getInstance()
				.getApplicationContext();

		// This overload takes no request type, parameter list or final flag.
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(
						ctx,
						url,
						this,
						this.getClass(),
						null);


		ACLApiResult<Preferences> apiResult;
		// Every case that the order calls turn into a null-payload result makes execute return
		// null here, so callers must check the result itself, not only its payload.
		if( objectResult == null )
			apiResult = null;
		else if( objectResult instanceof ACLApiResult ){
			if( ((ACLApiResult)objectResult).getResult() != null && ((ACLApiResult)objectResult).getResult() instanceof Preferences )
				apiResult = (ACLApiResult<Preferences>)objectResult;
			else
				apiResult = null;
		}
		else if( objectResult instanceof Preferences )
		{
			apiResult = new ACLApiResult<Preferences>( apiID, (Preferences)objectResult );
		}
		else
			apiResult = null;
		return apiResult;           
	}
}
