package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.Preferences;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.AccountMappingObjectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Loads the account preferences for objectId. Unlike the order calls, there is no status code and
 * no empty-body result.
 */
public class PreferenceGetListAPICall extends ACLApiCallAbstract<ACLApiResult<Preferences>> {

	private final String url;
	
	public static final int API_NAV_CODE = 0;

	/**
	 *  Here we will provide the parameter to the constructor that will create the URL
	 * @param context
	 * @param apiID
	 */
	public PreferenceGetListAPICall(Context context, int apiID, String objectId) {
		super(context, apiID);
		// The URL is built from objectId alone, without a token.
		this.url = Constants.getAccountPrefferenceURL(objectId);
		ALog.i("AccountPreference URL: "+ this.url );
	}

	/** 
	 * Specify here how to read data from the inputStream 
	 * If you need to parse JSON, create a Model Object
	 * 
	 * @see com.android.acl.api.ACLApiCallAbstract#parseResponse(java.io.InputStream)
	 */
	@Override
	public ACLApiResult<Preferences> parseResponse(InputStream response) throws ACLException {

		// PARSE RESPONCE TO STRING
		BufferedReader in = null;
		String jsonString = "";
		try {
			in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String nl = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + nl);
			}
			// put the data in the string instead of the string buffer
			jsonString = sb.toString();
		} catch (Exception e) {
			// A read failure is logged and passed on.
			ALog.e(PreferenceGetListAPICall.class,"parseResponse",e);
			throw new ACLException(e);
		}
		
		// PARSE STRING TO OBJECT
		JsonElement json = new JsonParser().parse(jsonString);
		// If "preferences" is absent, objPrefs is null and is passed on as null.
		JsonObject objPrefs = json.getAsJsonObject().getAsJsonObject("preferences");
		
		Preferences prefs = new Preferences();
		AccountMappingObjectUtil.setPreferences(objPrefs, prefs);
		
		ACLApiResult<Preferences> apiResult = new ACLApiResult<Preferences>(apiID, prefs);
		return apiResult;
	}

	/** 
	 * Specify here the location of the data to be retrieved
	 * @see com.android.acl.api.ACLApiCallAbstract#execute()
	 */
	@Override
	public ACLApiResult<Preferences> execute() throws ACLException, TimeoutException {
		ACLApiResult<Preferences> apiResult;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		new DefaultHttpClient(httpParameters);

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		// This uses the shorter overload, which passes no requestType and no flag.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx,	url, this, getClass(), null);
		// Here any unmatched outcome returns null itself rather than a result wrapping null, so
		// callers must null-check the returned value.
		if(objectResult == null) {
			apiResult = null;
		} else if(objectResult instanceof ACLApiResult) {
			if(((ACLApiResult) objectResult).getResult() != null && ((ACLApiResult) objectResult).getResult() instanceof Preferences) {
				apiResult = (ACLApiResult<Preferences>) objectResult;
			} else {
				apiResult = null;
			}
		} else if(objectResult instanceof Preferences) {
			apiResult = new ACLApiResult<Preferences>(apiID, (Preferences)objectResult);
		} else {
			apiResult = null;
		}

		return apiResult;
	}


}
