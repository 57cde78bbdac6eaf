/*
 * Calls the account's sponsor URL with a caller-chosen request type and a list of name-value
 * parameters, and maps the reply into a Sponsors model. The full constructor stores the URL built
 * from the token, the type and the parameters. execute passes all three to
 * APIHelper.getApiResultFromCacheOrNetwork with a final false flag, where the order calls pass
 * true. parseResponse accepts a plain "#get" body for request type 1 and otherwise expects a JSON
 * object.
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
import com.fenvotix.model.account.Sponsors;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

public class AccountSponsorAPICall extends ACLApiCallAbstract<ACLApiResult<Sponsors>>{

	private String url ;
	private int requestType;
	private List<NameValuePair> params;


	/**
	 * With this constructor url and params stay null and requestType stays 0.
	 */
	public AccountSponsorAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	
	public AccountSponsorAPICall(Context context, int apiID,  String token_id, int requestType, List<NameValuePair> params) {
		super(context, apiID);
		this.url =  Constants.getAccountSponsorURL("0123456789",token_id);
		this.params = params;
		this.requestType = requestType;
	}

	@Override
	public ACLApiResult<Sponsors> parseResponse(InputStream response) throws ACLException {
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
			// If reading fails, the error is only logged and jsonString stays empty.
			ALog.e(AccountSponsorAPICall.class, "parseResponse", e);
		}
		ACLApiResult<Sponsors> result;
		
		// trim removes the line separator appended while reading, so a body of exactly #get
		// matches. That body is accepted only when requestType is 1, and it becomes a Sponsors
		// built with true, status 1 and reason "#get".
		if( jsonString.trim().equals("#get") && requestType == 1){
			Sponsors sponsor = new Sponsors(true);
			sponsor.setStatusCode(1);
			sponsor.setReasonPhrase("#get");
			result = new ACLApiResult<Sponsors>(apiID, sponsor);
		}else{
			
			// An empty body is not treated separately here. It parses to JsonNull, and
			// getAsJsonObject then throws IllegalStateException.
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			Gson gson = APIHelper.getGson();
			Sponsors sponsor = gson.fromJson(jsonObject, Sponsors.class);
			// Status 1 is set on every reply that parses as an object.
			sponsor.setStatusCode(1);
			result = new ACLApiResult<Sponsors>(apiID, sponsor);
		}
		
		
	
		return result;
	}

	@Override
	public ACLApiResult<Sponsors> execute() 
			throws ACLException, TimeoutException {
	
		Context ctx = RDCApplication.getInstance()
				.getApplicationContext();

		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(
						ctx,
						this.url,
						this,
						this.getClass(),
						null,
						requestType, 
						params, false);


		ACLApiResult<Sponsors> apiResult;
		// A null from the helper makes execute return null, while an unexpected payload or type
		// still gives ACLApiResult(apiID, null).
		if( objectResult == null )
			apiResult = null;
		else if( objectResult instanceof ACLApiResult ){
			if( ((ACLApiResult)objectResult).getResult() != null && ((ACLApiResult)objectResult).getResult() instanceof Sponsors )
				apiResult = (ACLApiResult<Sponsors>)objectResult;
			else
				apiResult = new ACLApiResult<Sponsors>( apiID, null );
		}
		else if( objectResult instanceof Sponsors )
		{
			apiResult = new ACLApiResult<Sponsors>( apiID, (Sponsors)objectResult );
		}
		else
			apiResult = new ACLApiResult<Sponsors>( apiID, null );
		return apiResult;           
	}
}
