/*
 * Loads a user's order list: execute passes this object, the token-only order URL and the caller's
 * request type to APIHelper.getApiResultFromCacheOrNetwork and wraps the outcome in a non-null
 * ACLApiResult. parseResponse treats a JSON object with an "orders" array as the list and maps
 * each entry to an Order with APIHelper's Gson. It reads any other object as a single Order, and
 * the status code, 1 or -1, tells callers which case they got.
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
import com.fenvotix.model.account.Orders;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class OrderGetListAPICall extends ACLApiCallAbstract<ACLApiResult<Orders>> {
	private String url;
	private int requestType;
	
	public OrderGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public OrderGetListAPICall(Context context, int apiID, final int requestType, final String token) {
		super(context, apiID);
		// Uses the overload of getAccountOrderGetURL that takes only the token, where
		// OrderGetAPICall also passes an order id.
		url = Constants.getAccountOrderGetURL("0123456789", token);
		this.requestType = requestType;
	}

	@Override
	public ACLApiResult<Orders> parseResponse(InputStream response) throws ACLException {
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
			// the method returns a null result.
			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e("", "parseResponse", e);
		}
		//------------------  parsing JSON  -----------------------------
		if (jsonString != null && !jsonString.isEmpty()) {
			Orders orders = new Orders();
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			
			// The presence of the "orders" key alone selects the list case; its value must then be
			// a JSON array.
			if (jsonObject.has("orders")) {

				JsonArray jArray = jsonObject.get("orders").getAsJsonArray();
				Iterator<JsonElement> ite = jArray.iterator();
				List<Order> listOrder = new ArrayList<Order>();
				Gson gson = APIHelper.getGson();
				while (ite.hasNext()) {
					JsonElement jsonElement = ite.next();
					JsonObject jObj = jsonElement.getAsJsonObject();
					Order order = gson.fromJson(jObj, Order.class);
				    listOrder.add(order);
				}
				// The count comes from the server's "count" field, not from listOrder.size(), and
				// that field must be present alongside "orders".
				orders.setCount(jsonObject.get("count").getAsString());
				orders.setOrders(listOrder);
				orders.setStatusCode(1);
			}else {
				Gson gson = APIHelper.getGson();
				Order order = gson.fromJson(jsonObject, Order.class);
				// Without an "orders" key the whole object is read as one Order; status -1 marks
				// this case for callers.
				orders.setSingleOrder(order);
				orders.setStatusCode(-1);

			}
			// An empty body skips this branch and yields an ACLApiResult whose result is null, not
			// an empty Orders.
			return new ACLApiResult<Orders> (apiID,orders);
		}
		else
			return new ACLApiResult<Orders> (apiID, null);
	}
	
	@Override
	public ACLApiResult<Orders> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		String requestParamInOrderHistoryCall = null;
		
	    Object objectResult  = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this,getClass(),requestParamInOrderHistoryCall,requestType, null, true);
		
		ACLApiResult<Orders> apiResult = null;
		if (objectResult == null) {
			apiResult = new ACLApiResult<Orders>(apiID, null);
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// So we have the ack for success
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof Orders) {
					//if the extracted result from cache is Orders
					apiResult = (ACLApiResult<Orders>) objectResult;
				}else {
					// An ACLApiResult holding something other than Orders is replaced by one with
					// a null result, so callers must check getResult.
					apiResult = new ACLApiResult<Orders>(apiID, null);
				}
			} else if (objectResult instanceof Orders) {
				//if the extracted result from cache is Orders
				apiResult = new ACLApiResult<Orders>(apiID, (Orders) objectResult);
			}else{
				apiResult = new ACLApiResult<Orders>(apiID, null);
			}
		}
		
		return apiResult;
	}
}
