/*
 * Fetches the shipping information of one order and maps the "shippings" array of the JSON reply
 * into a Shippings model, one Shipping per array element. The full constructor builds the URL from
 * a token and an order id and stores the request type. execute passes them to
 * APIHelper.getApiResultFromCacheOrNetwork, which supplies a stored value or runs parseResponse on
 * the body. execute then normalises the outcome to a non-null ACLApiResult whose payload is a
 * Shippings or null.
 */
package com.fenvotix.api;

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
import com.fenvotix.model.account.Shipping;
import com.fenvotix.model.account.ShippingObject;
import com.fenvotix.model.account.Shippings;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class AccountOrderShippingAPICall extends ACLApiCallAbstract<ACLApiResult<Shippings>>{

	private String url;
	private int requestType;
	
	
	/**
	 * With this constructor url stays null and requestType stays 0.
	 */
	public AccountOrderShippingAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 * The argument order is token, order id, then request type.
	 */
	public AccountOrderShippingAPICall(Context context , int apiID , String token_id , String orderId, int requestType) {
		super(context, apiID);
		this.requestType = requestType;
		url = Constants.getAccountOrderShippingGetURL("0123456789", token_id, orderId);
	}
	

	@Override
	public ACLApiResult<Shippings> parseResponse(InputStream response) throws ACLException {
		ACLApiResult<Shippings> apiResult = null;
		String jsonString = "";
		try {
			// If reading fails, the error is logged and jsonString stays empty, which routes to
			// the "empty_json" branch below.
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e(AccountPreferenceAPICall.class, "parseResponse", e);

		}
		if ((jsonString != null) && !jsonString.equals("")) {
			// A non-empty body must be a JSON object at its top level, or getAsJsonObject throws.
			JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
			Gson gson = APIHelper.getGson();
			// When "shippings" is missing or is not an array, apiResult stays null, so
			// parseResponse returns null instead of a result.
			if(jsonObject.has("shippings")){
				if(jsonObject.get("shippings").isJsonArray()){
					Shippings ordershippings = new Shippings();
					List<Shipping> listShipping = new ArrayList<Shipping>();
					JsonArray shippings = jsonObject.get("shippings").getAsJsonArray();
					Iterator<JsonElement> iterator = shippings.iterator();
					while(iterator.hasNext()){
						// A Shipping is added for every element, even one with neither key, so the
						// list is as long as the array. For example, two elements where only the
						// first has store_name give two entries, and the second is empty.
						Shipping shippingitem = new Shipping();
						JsonObject jObj = iterator.next().getAsJsonObject();
						if(!jObj.isJsonNull()){
							// store_name goes into merchant_name only when it is present and not
							// JSON null. The nested "shipping" object is mapped separately with
							// the shared Gson.
							if(jObj.has("store_name") && !jObj.get("store_name").isJsonNull()){
								shippingitem.setMerchant_name(jObj.get("store_name").getAsString());
							}
							if(jObj.has("shipping") && !jObj.get("shipping").isJsonNull()){
								ShippingObject shippingobject = gson.fromJson(jObj.get("shipping"), ShippingObject.class);
								shippingitem.setShipping(shippingobject);
							}
						}
						listShipping.add(shippingitem);
					}
					ordershippings.setShippings(listShipping);
					// No status code is set on this path.
					apiResult = new ACLApiResult<Shippings>( apiID, ordershippings);
				}
			}
		}else{
			// An empty body gives a non-null Shippings with status -1 and reason "empty_json",
			// where AccountOrderAPICall would give a null payload.
			Shippings ordershipping = new Shippings(true);
			ordershipping.setStatusCode(-1);
			ordershipping.setReasonPhrase("empty_json");
			apiResult = new ACLApiResult<Shippings>( apiID, ordershipping);
		}
		return apiResult;
	}
	


	
	@Override
	public ACLApiResult<Shippings> execute() 
			throws ACLException, TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();

		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(
						ctx,
						url,
						this,
						this.getClass(),
						null,
						requestType, 
						null, true);


		ACLApiResult<Shippings> apiResult;
		// A null, a result whose payload is not a Shippings, or any other type becomes
		// ACLApiResult(apiID, null).
		if( objectResult == null )
			apiResult = new ACLApiResult<Shippings>( apiID, null );
		else if( objectResult instanceof ACLApiResult ){
			if( ((ACLApiResult)objectResult).getResult() != null && ((ACLApiResult)objectResult).getResult() instanceof Shippings )
				apiResult = (ACLApiResult<Shippings>)objectResult;
			else
				apiResult = new ACLApiResult<Shippings>( apiID, null );
		}
		else if( objectResult instanceof Shippings )
		{
			apiResult = new ACLApiResult<Shippings>( apiID, (Shippings)objectResult );
		}
		else
			apiResult = new ACLApiResult<Shippings>( apiID, null );
		return apiResult;           
	}

}
