/*
 * Loads a user's newsletter subscriptions: execute hands this object, the URL and request type 2
 * to APIHelper.getApiResultFromCacheOrNetwork and narrows whatever it returns to an ACLApiResult
 * of NewsLetters. parseResponse reads a response stream into a string and maps each entry of its
 * "newsletters" array to a NewsLetter. It then sorts them and marks the set with status 1, or
 * returns an empty-flagged set with status -1 and reason "json empty" when the body is empty.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.NewsLetter;
import com.fenvotix.model.account.NewsLetters;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class NewsLettersGetListAPICall extends ACLApiCallAbstract<ACLApiResult<NewsLetters>> {

	
	private int requestType;
	private String url;
	private String option;
	
	public NewsLettersGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public NewsLettersGetListAPICall(Context context, int apiID, String userToken) {
		super(context, apiID);
		requestType = 2;
		url = Constants.getAccountNewsLettersGetURL("0123456789", userToken);
	}
	
	@Override
	public ACLApiResult<NewsLetters> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String nl = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + nl);
			}
			// Assigned only after the whole stream is read, so a read failure leaves jsonString
			// empty and leads to the "json empty" branch.
			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e("", "parseResponse", e);
		}

		if (jsonString != null && !jsonString.isEmpty()) {
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			NewsLetters newsletters=new NewsLetters();
			
			// The top-level value must be a JSON object holding a "newsletters" array; Gson's
			// getAs methods throw IllegalStateException on other shapes.
			JsonArray jArray = jsonObject.get("newsletters").getAsJsonArray();
			Iterator<JsonElement> ite = jArray.iterator();
			List<NewsLetter> list =new ArrayList<NewsLetter>();
			while (ite.hasNext()) {
				JsonElement jsonElement = ite.next();
				JsonObject jObj = jsonElement.getAsJsonObject();
				NewsLetter newsletter=new NewsLetter();
				setNewsLetter(jObj,newsletter);
				list.add(newsletter);
			}
			// Orders entries by NewsLetter's own compareTo, which Collections.sort requires
			// NewsLetter to implement through Comparable.
			Collections.sort(list);
			newsletters.setNewsletters(list);
			newsletters.setStatusCode(1);
			return new ACLApiResult<NewsLetters>(apiID, newsletters);
		}
		else {
			NewsLetters newsletters=new NewsLetters(false);
			newsletters.setStatusCode(-1);
			newsletters.setReasonPhrase("json empty");
			return new ACLApiResult<NewsLetters>(apiID, newsletters);
		}
	}
	
	/**
	 * Copies id, description, label, optin and order as strings. Each of these keys must be
	 * present in the object, and a JSON null leaves that field as the NewsLetter constructor set
	 * it.
	 */
	private void setNewsLetter(JsonObject jObj,NewsLetter newsletter){
		if(!jObj.get("id").isJsonNull()){
			newsletter.setId_newsletter(jObj.get("id").getAsString());
		}
		if(!jObj.get("description").isJsonNull()){
			newsletter.setDescription(jObj.get("description").getAsString());
		}
		if(!jObj.get("label").isJsonNull()){
			newsletter.setLabel(jObj.get("label").getAsString());
		}
		if(!jObj.get("optin").isJsonNull()){
			newsletter.setOptin(jObj.get("optin").getAsString());
		}
		if(!jObj.get("order").isJsonNull()){
			newsletter.setOrder(jObj.get("order").getAsString());
		}
	}
	
	
	@Override
	public ACLApiResult<NewsLetters> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		String requestParamInOrderHistoryCall = null;
		
	    // A null request parameter and false as the last flag are passed here, whereas the order
	    // calls pass true.
	    Object objectResult  = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this,getClass(),requestParamInOrderHistoryCall,requestType, null, false);
		
		ACLApiResult<NewsLetters> apiResult = null;
		// A null from the helper, or an ACLApiResult whose result is not NewsLetters, leaves
		// apiResult null, so callers of this execute can receive null itself.
		if (objectResult == null) {
			apiResult = null;
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// So we have the ack for success
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof NewsLetters) {
					//if the extracted result from cache is NewsLetter
					apiResult = (ACLApiResult<NewsLetters>) ((ACLApiResult<?>) objectResult);
				}
			} else if (objectResult instanceof NewsLetters) {
				//if the extracted result from cache is NewsLetter
				apiResult = new ACLApiResult<NewsLetters>(apiID, (NewsLetters) objectResult);
			}
		}
		
		return apiResult;
	}
	
	
}
