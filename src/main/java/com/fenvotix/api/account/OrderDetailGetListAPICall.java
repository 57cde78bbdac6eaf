/*
 * Loads the line items of one order: execute passes this object, the order URL and the caller's
 * request type to APIHelper.getApiResultFromCacheOrNetwork and wraps whatever comes back.
 * parseResponse turns a top-level JSON array into Detail objects through APIHelper's shared Gson
 * and stores them in an OrderDetail marked with status 1; an empty body yields OrderDetail(true)
 * instead. Every branch of execute returns a non-null ACLApiResult, using a null result for
 * anything it cannot use.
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
import com.fenvotix.model.account.Detail;
import com.fenvotix.model.account.OrderDetail;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class OrderDetailGetListAPICall extends ACLApiCallAbstract<ACLApiResult<OrderDetail>> {
	
	private String url;
	private int requestType;
	
	public OrderDetailGetListAPICall(Context context, int apiID) {
		super(context, apiID);

	}
	
	/**
	 * The requestType is chosen by the caller and forwarded unchanged to the cache-or-network
	 * helper in execute.
	 */
	public OrderDetailGetListAPICall(Context context, int apiID, final String token, String idOrder, int requestType) {
		super(context, apiID);
		url = Constants.getAccountOrderDetailGetURL("0123456789", token, idOrder);
		
		this.requestType = requestType;
	}

	
	@Override
	public ACLApiResult<OrderDetail> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String l = "";
			String nl = System.getProperty("line.separator");
			while ((l = in.readLine()) != null) {
				sb.append(l + nl);
			}
			// Set only once the whole stream has been read, so a read failure leaves the empty
			// string and selects the OrderDetail(true) branch.
			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e("", "parseResponse", e);

		}
		//------------------  parsing JSON  -----------------------------
		
		OrderDetail orderDetails = new OrderDetail();
		ACLApiResult<OrderDetail> apiResult ;
		
		if (jsonString != null) {
			if (!jsonString.isEmpty()) {
				JsonElement json = new JsonParser().parse(jsonString);
				
				// The body must be a JSON array; an object here makes getAsJsonArray throw
				// IllegalStateException.
				JsonArray jArray = json.getAsJsonArray();
				Iterator<JsonElement> ite = jArray.iterator();
				List<Detail> listOrderDetail = new ArrayList<Detail>();
				Gson gson = APIHelper.getGson();
				while (ite.hasNext()) {
					JsonElement jsonElement = ite.next();
					JsonObject jObj = jsonElement.getAsJsonObject();
					Detail orderDetail = gson.fromJson(jObj, Detail.class);
					
					listOrderDetail.add(orderDetail);
				}
				orderDetails.setItems(listOrderDetail);
				// An empty array still counts as success: items becomes an empty list and the
				// status is 1.
				orderDetails.setStatusCode(1);
				apiResult= new ACLApiResult<OrderDetail>(apiID, orderDetails);
			}
			else{
				// No status code is set on this object here, unlike the parsed branch.
				OrderDetail orderDetail = new OrderDetail(true);
				apiResult= new ACLApiResult<OrderDetail>(apiID, orderDetail);
			}
		}else{
			apiResult= new ACLApiResult<OrderDetail>(apiID, null);
		}
		
		return apiResult;
		
	}
	
	@Override
	public ACLApiResult<OrderDetail> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();
		String params = null;
	    // No request parameters and a true final flag are passed, matching the other order calls.
	    Object objectResult  = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this,getClass(),params,requestType, null, true);
		
		ACLApiResult<OrderDetail> apiResult = null;
		if (objectResult == null) {
			apiResult = new ACLApiResult<OrderDetail>(apiID, null);
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// So we have the ack for success
				if (((ACLApiResult<?>) objectResult).getResult() != null
						&& ((ACLApiResult<?>) objectResult).getResult() instanceof OrderDetail) {
					//if the extracted result from cache is OrderDetail
					apiResult = (ACLApiResult<OrderDetail>) objectResult;
				}else {
					// An ACLApiResult carrying anything other than an OrderDetail is replaced by
					// one with a null result rather than passed on.
					apiResult = new ACLApiResult<OrderDetail>(apiID, null);
				}
			} else if (objectResult instanceof OrderDetail) {
				//if the extracted result from cache is OrderDetail list
				apiResult = new ACLApiResult<OrderDetail>(apiID, (OrderDetail) objectResult);
			}else{
				apiResult = new ACLApiResult<OrderDetail>(apiID, null);
			}
		}
		
		return apiResult;
	}
}
