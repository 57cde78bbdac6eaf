package com.fenvotix.api;

import android.content.Context;
import android.text.TextUtils;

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
import com.fenvotix.model.Nav;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * Appels de l'API pour les univers / rayons / familles.
 * 
 */
public class NavAPICall extends ACLApiCallAbstract<ACLApiResult<List<Nav>>> {

	/** code d'API de cette classe */
	public static final int API_NAV_CODE = 0;
	
	/** initialisé l'url pour plus de flexibilité */
	private String url;

	public NavAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * Parse la chaîne json et puis trouver les nav
	 * items
	 */
	@Override
	public ACLApiResult<List<Nav>> parseResponse(InputStream response) throws ACLException {
		// Reads the whole body into one string, adding the platform line separator after each
		// line. If reading fails, the error is logged and passed on.
		JsonObject object;
		JsonArray array;
		String json1 = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			@SuppressWarnings("static-access")
			String NL = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + NL);
			}
			json1 = sb.toString();
		} catch (Exception e) {
			ALog.e(NavAPICall.class, "parseResponse", e);
			throw new ACLException(e);
		}
		ALog.d("RESPONSE NAV OUTPUT: " + json1);

		// The root must be a JSON object. Anything else makes getAsJsonObject throw, so the call
		// fails rather than returning an empty list.
		JsonParser parser = new JsonParser();
		JsonElement mJson = parser.parse(json1);
		object = mJson.getAsJsonObject();
		
		List<Nav> navs = new ArrayList<Nav>();

		// Only the first key found is read, checked in the order universes, areas, categories. A
		// response with none of them gives an empty list.
		if (object.has("universes")) {
			array = object.get("universes").getAsJsonArray();
			 for(JsonElement jsonElement : array){
				 Gson gson = APIHelper.getGson();
				Nav nav = gson.fromJson(jsonElement, Nav.class);
				// Entries whose id is 0 are left out of the list.
				if(nav.getId()!=0L){
					navs.add(nav);
				}
			 }
			
		} else if (object.has("areas")) {
			array = object.get("areas").getAsJsonArray();
			 for(JsonElement jsonElement : array){
				 Gson gson = APIHelper.getGson();
					Nav nav = gson.fromJson(jsonElement, Nav.class);
					if(nav.getId()!=0L){
						navs.add(nav);
					}
			 }
			
		} else if (object.has("categories")) {
			array = object.get("categories").getAsJsonArray();
			
			 for(JsonElement jsonElement : array){
				 Gson gson = APIHelper.getGson();
				 Nav nav = gson.fromJson(jsonElement, Nav.class);
				 if(nav.getId()!=0L){
					navs.add(nav);
				 }
			 }
		}
		
		ACLApiResult<List<Nav>> apiResult = new ACLApiResult<List<Nav>>(apiID, navs);
		return apiResult;		
	}

	/**
	 * The result comes through the shared cache-or-network helper. The return is null when nothing
	 * came back or when the payload is not a list.
	 */
	@Override
	public ACLApiResult<List<Nav>> execute() throws ACLException, TimeoutException {
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		HttpClient client = new DefaultHttpClient(httpParameters);
		
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<List<Nav>> apiResult;
		
		@SuppressWarnings("unused")
		List<Nav> listNav = new ArrayList<Nav>();

		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this
				.getClass(), null/* list URL distinct params */);

		if (objectResult == null) {
			apiResult = null;
		} else {
			// The helper may hand back either a wrapped ACLApiResult or a bare List. A bare list
			// is wrapped with this call's apiID. Element types are not checked, so the casts are
			// unchecked.
			if (objectResult instanceof ACLApiResult<?>) {
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof List<?>) {

					apiResult = (ACLApiResult<List<Nav>>) objectResult;

				} else {
					apiResult = null;
				}

			} else if (objectResult instanceof List<?>) {
				
				apiResult = new ACLApiResult<List<Nav>>(apiID, (List<Nav>) objectResult);
				
			} else {
				apiResult = null;
			}

		}

		return apiResult;
	
	}
	
	/**
	 * Permet d'initialiser l'URL de requête de l'appel d'API des Navs Univers
	 */
	public void setParamUniverseURL() {
		url = Constants.getSearchNavUniverseURL();
	}

	/** Permet d'initialiser l'URL de requête de l'appel d'API des Navs rayons */
	public void setParamAreaURL(long universe_id) {
		// The ids are substituted into the URL template in the order universe, then area.
		url = String.format(Constants.getSearchNavAreaByUniverseURL(), universe_id);
	}

	/**
	 * Permet d'initialiser l'URL de requête de l'appel d'API des Navs familles
	 */
	public void setParamCategoryURL(long universe_id, long area_id) {
		url = String.format(Constants.getSearchNavCategoryByAreaAndUniverseURL(), universe_id, area_id);
	}
	
	/**
	 * Ajoute la chaîne de recherche à l'URL de requête
	 */
	public void setSearchString(String search) {
	
		// This appends to url, so one of the setParam*URL methods must be called first. The "&"
		// prefix expects the base URL to already carry a query string. A null or empty search
		// leaves url unchanged.
		if(!TextUtils.isEmpty(search)) {
		
			try {
				url = url+"&s="+URLEncoder.encode(search, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			   // If UTF-8 encoding is unavailable, the raw search text is appended instead.
			   url = url+"&s="+search;
			}
		
		}
		
	}
	
	/** ajouter la marque à l'URL */
	public void setBrand(String brandName) {
		
		// A null or empty brand is ignored. If encoding fails, no brand parameter is added.
		if(!TextUtils.isEmpty(brandName)) {			
			 try {
					url = url + "&m=" + URLEncoder.encode(brandName, "UTF-8");
				} catch (UnsupportedEncodingException e) {				
					e.printStackTrace();
				}

		}
		
	}

}
