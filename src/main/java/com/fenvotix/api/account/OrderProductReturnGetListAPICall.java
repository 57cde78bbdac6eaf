/*
 * Fetches the account's list of product returns and turns a JSON array response into a
 * ProductReturns that holds one ProductReturn per array element. The four-argument constructor
 * builds the URL and keeps the request type, and execute hands both, with this object, to
 * APIHelper's cache-or-network lookup. It then sorts whatever comes back into an ACLApiResult.
 * parseResponse reads a response stream to text and maps it, marking success with status 1 and an
 * empty body with status -1 and the reason "empty_json".
 */
package com.fenvotix.api.account;

import android.content.Context;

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
import com.fenvotix.model.account.ProductReturn;
import com.fenvotix.model.account.ProductReturns;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderProductReturnGetListAPICall extends ACLApiCallAbstract<ACLApiResult<ProductReturns>> {

	private String  url;
	private int		requestType;

	/**
	 * Leaves url null and requestType at 0.
	 */
	public OrderProductReturnGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 *  Here we will provide the parameter to the constructor that will create the URL
	 * @param context
	 * @param apiID
	 */
	public OrderProductReturnGetListAPICall(Context context, int apiID, int requestType, String token) {
		super(context, apiID);
		// Built from the fixed first argument and the account token only; no order id goes into
		// this URL.
		url = Constants.getAccountOrderProductReturnGetURL("0123456789", token);
		ALog.d(url);
		this.requestType = requestType;
	}

	/** 
	 * Specify here how to read data from the inputStream 
	 * If you need to parse JSON, create a Model Object
	 * 
	 * @see com.android.acl.api.ACLApiCallAbstract#parseResponse(java.io.InputStream)
	 */
	@Override
	public ACLApiResult<ProductReturns> parseResponse(InputStream response)
			throws ACLException {
		
		ACLApiResult<ProductReturns> apiResult = null;
		
		// PARSE RESPONCE TO STRING
		BufferedReader in = null;
		// Since the string is only replaced after the whole loop, any read failure leaves it ""
		// and lands in the empty-body branch below.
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
			// The exception is logged but not rethrown, so a broken stream is reported as status
			// -1 rather than as an ACLException.
			ALog.e("","parseResponse",e);
		}
		
		// PARSE STRING TO OBJECT
		ProductReturns productReturnObject = null;
		if (jsonString == null || jsonString.isEmpty()) {
			productReturnObject = new ProductReturns(true);
			productReturnObject.setStatusCode(-1);
			productReturnObject.setReasonPhrase("empty_json");
			apiResult = new ACLApiResult<ProductReturns>(apiID, productReturnObject);
		} else {
			JsonParser  parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			// The top level must be a JSON array; Gson's getAsJsonArray throws
			// IllegalStateException on an object, and nothing here catches it.
			JsonArray 	jsonArray = json.getAsJsonArray();
			productReturnObject = new ProductReturns();
			
			Gson gson = APIHelper.getGson();
			
			// An empty array "[]" is not an error: it yields an empty item list with status 1.
			Iterator<JsonElement> iterator = jsonArray.iterator();
			List<ProductReturn> 		listOrderProductReturnItem = new ArrayList<ProductReturn>();
			while(iterator.hasNext()){
				JsonElement 			jsonElement = iterator.next();
				// Each element must be a JSON object; a null or number element makes
				// getAsJsonObject throw and aborts the whole parse instead of skipping that entry.
				JsonObject 				jObj = jsonElement.getAsJsonObject();
				ProductReturn 		itemProductReturn = gson.fromJson(jObj, ProductReturn.class);
				// The "id" key is copied by hand into productreturn_id; a missing or JSON-null id
				// leaves whatever Gson put there.
				if (jObj.has("id") && ! jObj.get("id").isJsonNull()) {
					itemProductReturn.setProductreturn_id(jObj.get("id").getAsString());
				}
				listOrderProductReturnItem.add(itemProductReturn);
			}
			
			productReturnObject.setItems(listOrderProductReturnItem);
			productReturnObject.setStatusCode(1);
			apiResult = new ACLApiResult<ProductReturns>(apiID, productReturnObject);
		}
		return apiResult;
	}

	
	/** 
	 * Specify here the location of the data to be retrieved
	 * @see com.android.acl.api.ACLApiCallAbstract#execute()
	 */
	@Override
	public ACLApiResult<ProductReturns> execute() throws ACLException {
		ACLApiResult<ProductReturns> apiResult = null;
		  
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		  Object objectResult =
		  APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, null, true);
		  // Each branch returns a non-null wrapper. A cached ACLApiResult is reused as is only
		  // when its payload is a ProductReturns, and a bare ProductReturns is wrapped with this
		  // apiID. Anything else, null included, gives a null payload, so a null getResult() and
		  // status -1 are two separate failure signals.
		  if(objectResult == null) {
		  apiResult = new ACLApiResult<ProductReturns>(apiID, null); } else
		  if(objectResult instanceof ACLApiResult) {
		  if(((ACLApiResult) objectResult).getResult() != null &&
		  ((ACLApiResult) objectResult).getResult() instanceof ProductReturns) {
		  apiResult = (ACLApiResult<ProductReturns>) objectResult; } else {
		  apiResult = new ACLApiResult<ProductReturns>(apiID, null); } } else if(objectResult instanceof
		  ProductReturns) { apiResult = new ACLApiResult<ProductReturns>(apiID,
		  (ProductReturns)objectResult); } else { apiResult = new
		  ACLApiResult<ProductReturns>(apiID, null); }
		 

		return apiResult;
	}

}
