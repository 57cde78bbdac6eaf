/*
 * Loads one order: execute passes this object, the order URL and the caller's request type to
 * APIHelper.getApiResultFromCacheOrNetwork and wraps the outcome in a non-null ACLApiResult.
 * parseResponse reads the body into a string and lets APIHelper's Gson map the JSON object onto an
 * Order. It then rereads the "shop_name" and "status" fields by hand, because each may arrive as a
 * single value or an array. A parsed order gets status 1; an empty body gives Order(true) with
 * status -1 and reason "json empty".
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
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.StatusOrder;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class OrderGetAPICall extends ACLApiCallAbstract<ACLApiResult<Order>> {
	private String url;
	private int requestType;
	
	public OrderGetAPICall(Context context, int apiID) {
		super(context, apiID);

	}
	
	/**
	 * Takes the request type before the token and order id, the reverse of
	 * OrderDetailGetListAPICall's argument order.
	 */
	public OrderGetAPICall(Context context, int apiID, final int requestType, final String token, final String idOrder) {
		super(context, apiID);
		url = Constants.getAccountOrderGetURL("0123456789", token, idOrder);
		this.requestType = requestType;
	}

	@Override
	public ACLApiResult<Order> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String nl = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + nl);
			}
			// Assigned only after the whole stream is read, so a read failure leaves it empty and
			// produces the "json empty" order.
			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e("", "parseResponse", e);
		}
		//------------------  parsing JSON  -----------------------------
		
		Order order;
		if (jsonString != null && !jsonString.isEmpty()) {
			order = new Order();
			
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			Gson gson = APIHelper.getGson();
			// Gson fills whatever fields it can map; setOrderStatus then sets the shop-name and
			// status lists from the same JSON object.
			order = gson.fromJson(jsonObject, Order.class);
			setOrderStatus(gson, jsonObject, order);
			order.setStatusCode(1);
		}
		else{
			order=new Order(true);
			order.setStatusCode(-1);
			order.setReasonPhrase("json empty");
		}
		return new ACLApiResult<Order> (apiID,order);
		
	}
	
	/**
	 * Normalizes two fields to lists: an array gives one entry per element, a single value gives a
	 * one-entry list, and a missing key or JSON null gives null. For example "shop_name":"A"
	 * yields [A], while ["A","B"] yields [A, B].
	 */
	private void setOrderStatus(Gson gson,JsonObject jObj, Order order){
		List<String> shopNameList = null;
		    //for getting shop_name field
		    if(jObj.has("shop_name")){
		    	
		    	if(jObj.get("shop_name").isJsonArray() && !jObj.get("shop_name").isJsonNull()){
		    		
				    JsonArray jArray = jObj.get("shop_name").getAsJsonArray();
					Iterator<JsonElement> ite = jArray.iterator();
					shopNameList = new ArrayList<String>();
					while (ite.hasNext()) { 
						JsonElement jsonElement = ite.next();
						// Elements are read with getAsString, so each one is expected to be a
						// string or another JSON primitive.
						shopNameList.add(jsonElement.getAsString());
					}
		    	}
				else if(!jObj.get("shop_name").isJsonNull()){
						shopNameList = new ArrayList<String>();
						shopNameList.add(jObj.get("shop_name").getAsString());
				}
		    }
		    // Called even when the list is null, so an absent or null field is set as null.
		    order.setShopNameArray(shopNameList);
		    
		    List<StatusOrder> statusList = null;
		    //for getting status field
		    if(jObj.has("status")){
		    	
		    	if(jObj.get("status").isJsonArray() && !jObj.get("status").isJsonNull()){
		    		
				    JsonArray jArray = jObj.get("status").getAsJsonArray();
					Iterator<JsonElement> ite = jArray.iterator();
					statusList = new ArrayList<StatusOrder>();
					while (ite.hasNext()) { 
						JsonElement jsonElement = ite.next();
						// Each status array element must be a JSON object, which Gson maps to a
						// StatusOrder.
						JsonObject jObjNested = jsonElement.getAsJsonObject();
						StatusOrder status = gson.fromJson(jObjNested, StatusOrder.class);
						statusList.add(status);
					}
		    	}
				else if(!jObj.get("status").isJsonNull()){
						statusList = new ArrayList<StatusOrder>();
						// A single status must itself be a JSON object; it becomes a one-entry
						// list.
						StatusOrder status = gson.fromJson(jObj.get("status").getAsJsonObject(), StatusOrder.class);
						statusList.add(status);
				}
		    }
		    order.setStatusArray(statusList);
		    
	}
	
	@Override
	public ACLApiResult<Order> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		String requestParamInOrderHistoryCall = null;
		
	    Object objectResult  = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this,getClass(),requestParamInOrderHistoryCall,requestType, null, true);
		
		ACLApiResult<Order> apiResult = null;
		if (objectResult == null) {
			apiResult = new ACLApiResult<Order>(apiID, null);
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// So we have the ack for success
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof Order) {
					//if the extracted result from cache is Order
					apiResult = (ACLApiResult<Order>) objectResult;
				}else {
					// An ACLApiResult holding something other than an Order is replaced by one
					// with a null result, so callers must check getResult.
					apiResult = new ACLApiResult<Order>(apiID, null);
				}
			} else if (objectResult instanceof Order) {
				//if the extracted result from cache is Order
				apiResult = new ACLApiResult<Order>(apiID, (Order) objectResult);
			}else{
				apiResult = new ACLApiResult<Order>(apiID, null);
			}
		}
		
		return apiResult;
	}
}
