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
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

/**
 * Fetches one product return of an order. The ProductReturn always carries a status code: 1 when
 * an object was mapped, and -1 when the body was empty or was an empty array.
 */
public class OrderProductReturnGetAPICall extends ACLApiCallAbstract<ACLApiResult<ProductReturn>> {

	private String  url;
	private int		requestType;

	/**
	 * This constructor leaves url null and requestType 0. Only the five-argument constructor
	 * prepares a request.
	 */
	public OrderProductReturnGetAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 *  Here we will provide the parameter to the constructor that will create the URL
	 * @param context
	 * @param apiID
	 */
	public OrderProductReturnGetAPICall(Context context, int apiID, int requestType, String token, String order_id) {
		super(context, apiID);
		// The URL is built once, from the token and the order id.
		url = Constants.getAccountOrderProductReturnGetURL("0123456789", token, order_id);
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
	public ACLApiResult<ProductReturn> parseResponse(InputStream response)
			throws ACLException {
		
		ACLApiResult<ProductReturn> apiResult = null;
		
		// PARSE RESPONCE TO STRING
		BufferedReader in = null;
		String jsonString = "";
		try {
			in = new BufferedReader(new InputStreamReader(response));
		    StringBuffer sb = new StringBuffer("");
		    String l = "";
		    String nl = System.getProperty("line.separator");
		    // readLine strips line terminators, so each line is re-terminated with the platform
		    // separator. For example, a body "{}" becomes "{}" plus that separator.
		    while ((l = in.readLine()) != null) {
		        sb.append(l + nl);
		    }
		    // put the data in the string instead of the string buffer
		    jsonString = sb.toString();
		} catch (Exception e) {
			// jsonString is only assigned after the loop ends, so any read failure leaves it ""
			// and the empty-body branch below runs.
			ALog.e("","parseResponse",e);
		}
		
		// PARSE STRING TO OBJECT
		ProductReturn productReturnObject = null;
		// An empty body still yields a ProductReturn, with status -1 and reason "json empty",
		// instead of a null payload.
		if (jsonString == null || jsonString.isEmpty()) {
			productReturnObject = new ProductReturn(true);
			productReturnObject.setStatusCode(-1);
			productReturnObject.setReasonPhrase("json empty");
			apiResult = new ACLApiResult<ProductReturn>(apiID, productReturnObject);
		} else {
			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			
			
			productReturnObject = setProductReturn(json, productReturnObject);
			apiResult = new ACLApiResult<ProductReturn>(apiID, productReturnObject);
		}
		return apiResult;
	}

	/**
	 * Maps the first element of an array, or the object itself, to a ProductReturn.
	 */
	private ProductReturn setProductReturn(JsonElement json, ProductReturn prodReturn) {
		ProductReturn prodReturn1 = null;
		
		// The response may be either a bare object or an array. Only element 0 of an array is
		// mapped and any further elements are ignored. An empty array gives status -1 with no
		// reason phrase.
		if(json.isJsonArray()) {
			JsonArray			jArray = json.getAsJsonArray();
			if (jArray.size() > 0 ) {
				JsonObject 				jsonObject = jArray.get(0).getAsJsonObject();
				prodReturn1 = setProductReturnAux(jsonObject, prodReturn);
			} else {
				prodReturn1 = new ProductReturn(true);
				prodReturn1.setStatusCode(-1);
			}
				
			
		} else {
			JsonObject 				jsonObject = json.getAsJsonObject();
			prodReturn1 = setProductReturnAux(jsonObject, prodReturn);
		}
		
		return prodReturn1;
	}
	
	/**
	 * Maps a JSON object to a ProductReturn and copies its "id".
	 */
	private ProductReturn setProductReturnAux(JsonObject jObj, ProductReturn prodReturn) {
		// The result is a new instance built by Gson. The prodReturn argument does not feed into
		// it.
		Gson gson = APIHelper.getGson();
		ProductReturn 		prodReturn1 = gson.fromJson(jObj, ProductReturn.class);
		// The JSON key "id" is copied into productreturn_id. If "id" is missing or JSON null, the
		// field stays as Gson set it.
		if (jObj.has("id") && ! jObj.get("id").isJsonNull()) {
			prodReturn1.setProductreturn_id(jObj.get("id").getAsString());
		}
		prodReturn1.setStatusCode(1);
		
		
		return prodReturn1;
	}

	/** 
	 * Specify here the location of the data to be retrieved
	 * @see com.android.acl.api.ACLApiCallAbstract#execute()
	 */
	@Override
	public ACLApiResult<ProductReturn> execute() throws ACLException, TimeoutException {
		ACLApiResult<ProductReturn> apiResult = null;

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		  Object objectResult =
		  APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, null, true);
		// Every branch builds a non-null ACLApiResult. Any outcome other than a ProductReturn
		// carries a null payload. A bare ProductReturn is wrapped with this call's apiID.
		if(objectResult == null) {
		apiResult = new ACLApiResult<ProductReturn>(apiID, null);
		} else if(objectResult instanceof ACLApiResult) {
		if(((ACLApiResult) objectResult).getResult() != null &&
		((ACLApiResult) objectResult).getResult() instanceof ProductReturn) {
		apiResult = (ACLApiResult<ProductReturn>) objectResult;
		} else {
		apiResult = new ACLApiResult<ProductReturn>(apiID, null);
		}
		} else if(objectResult instanceof ProductReturn) {
		apiResult = new ACLApiResult<ProductReturn>(apiID, (ProductReturn)objectResult);
		} else {
		apiResult = new ACLApiResult<ProductReturn>(apiID, null);
		}

		return apiResult;
	}

}
