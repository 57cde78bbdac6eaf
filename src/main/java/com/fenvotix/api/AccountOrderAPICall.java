/*
 * Fetches the account's orders, either the whole list or a single order, and turns the JSON reply
 * into an Orders model wrapped in an ACLApiResult. A full constructor builds the URL from a token
 * id, plus an order id if given, and stores the request type. execute hands the URL, this object
 * and that type to APIHelper.getApiResultFromCacheOrNetwork, which either supplies a stored value
 * or runs parseResponse on a fresh body. execute then normalises the result, so it returns a
 * non-null ACLApiResult whose payload is an Orders or null.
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

public class AccountOrderAPICall extends ACLApiCallAbstract<ACLApiResult<Orders>>{

	private String url;
	private int requestType;


	/**
	 * Leaves url null and requestType 0, so execute would pass a null URL to the helper; real
	 * requests go through the constructors below.
	 */
	public AccountOrderAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	public AccountOrderAPICall(Context context , int apiID , int requestType , String tokenId) {
		super(context, apiID);
		url = Constants.getAccountOrderGetURL("0123456789",tokenId);
		this.requestType = requestType;

	}

	public AccountOrderAPICall(Context context , int apiID , int requestType , String tokenId , String orderId) {
		super(context, apiID);
		// parseResponse does not know which constructor was used; it tells a list reply from a
		// single-order reply only by the presence of an "orders" key.
		url = Constants.getAccountOrderGetURL("0123456789",tokenId , orderId);
		this.requestType = requestType;

	}

	@Override
	public ACLApiResult<Orders> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			// Each line gets the platform line separator appended, so a one-line body {} becomes
			// "{}" plus a newline. If reading throws, the error is only logged and jsonString
			// stays empty, because the assignment comes after the loop.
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
		ACLApiResult<Orders> apiResult = null;
		if ((jsonString != null) && (!jsonString.isEmpty())) {
			Orders orders = new Orders();
			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			// List reply: each array element must be an object and is mapped with the shared Gson.
			// A "count" key must also be present, since get("count") returns null when it is
			// absent and getAsString would then throw.
			if (jsonObject.has("orders")) {
				JsonArray array = jsonObject.get("orders").getAsJsonArray();
				Iterator<JsonElement> iterator = array.iterator();
				List<Order> listOrder = new ArrayList<Order>();
				Gson gson = APIHelper.getGson();
				while (iterator.hasNext()) {
					JsonElement json2 = iterator.next();
					JsonObject jObj = json2.getAsJsonObject();
					Order order = gson.fromJson(jObj, Order.class);
					listOrder.add(order);
				}
				orders.setCount(jsonObject.get("count").getAsString());
				orders.setOrders(listOrder);
				orders.setStatusCode(1);
			}else{
				Gson gson = APIHelper.getGson();
				Order order = gson.fromJson(jsonObject, Order.class);
				orders.setSingleOrder(order);
				orders.setStatusCode(1);
			}
			apiResult = new ACLApiResult<Orders>( apiID,orders );

		}else{
			// An empty body, including one left by a failed read, gives a result with a null
			// payload.
			apiResult = new ACLApiResult<Orders>( apiID, null);
		}



		return apiResult;
	}




	@Override
	public ACLApiResult<Orders> execute() 
			throws ACLException, TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();

		// The reply is typed as Object because the helper may return an ACLApiResult, a bare
		// Orders or something else.
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(
						ctx,
						url,
						this,
						this.getClass(),
						null,
						requestType,
						null, true);


		ACLApiResult<Orders> apiResult;
		// A null, a result whose payload is not an Orders, or any other type all become
		// ACLApiResult(apiID, null). A result that holds Orders is returned as it is, and a bare
		// Orders is wrapped.
		if( objectResult == null )
			apiResult = new ACLApiResult<Orders>( apiID, null );
		else if( objectResult instanceof ACLApiResult ){
			if( ((ACLApiResult)objectResult).getResult() != null && ((ACLApiResult)objectResult).getResult() instanceof Orders )
				apiResult = (ACLApiResult<Orders>)objectResult;
			else
				apiResult = new ACLApiResult<Orders>( apiID, null );
		}
		else if( objectResult instanceof Orders )
		{
			apiResult = new ACLApiResult<Orders>( apiID, (Orders)objectResult );
		}
		else
			apiResult = new ACLApiResult<Orders>( apiID, null );
		return apiResult;
	}

}
