/*
 * Fetches the line items of one order and maps the JSON array reply into an OrderDetail that holds
 * a list of Detail objects. The full constructor builds the URL from a token and an order id and
 * stores the request type. execute passes both to APIHelper.getApiResultFromCacheOrNetwork, which
 * either supplies a stored value or runs parseResponse on the body. The outcome is normalised, so
 * execute returns a non-null ACLApiResult whose payload is an OrderDetail or null.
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

public class AccountOrderDetailAPICall extends ACLApiCallAbstract<ACLApiResult<OrderDetail>>{
	
	private String url;
	private int requestType;
	
	/**
	 * With this constructor url stays null and requestType stays 0.
	 */
	public AccountOrderDetailAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * The request type comes last here, after tokenId and orderId, while AccountOrderAPICall takes
	 * it before the token.
	 */
	public AccountOrderDetailAPICall(Context context , int apiID , String tokenId , String orderId , int requestType ) {
		super(context, apiID);
		url = Constants.getAccountOrderDetailGetURL("0123456789",tokenId,orderId);
		this.requestType = requestType;
		
	}

	@Override
	public ACLApiResult<OrderDetail> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			// If reading fails, the error is logged and jsonString stays empty, which leads to the
			// empty-body branch below.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append( line + NL);
			}
			jsonString = sb.toString();
		} catch (Exception e) {
			ALog.e(AccountPreferenceAPICall.class, "parseResponse", e);
		
		}
		ACLApiResult<OrderDetail> apiResult ; 
		OrderDetail orderDetails = new OrderDetail();
		if ((jsonString != null)  ) {
			if(!jsonString.isEmpty()){
				// The top level of the body must be a JSON array, because getAsJsonArray throws
				// IllegalStateException for an object, and every element must be an object. An
				// empty array [] gives an OrderDetail with an empty item list and status 1.
				JsonElement json = new JsonParser().parse(jsonString);
				JsonArray jsonArray = json.getAsJsonArray();
				Iterator<JsonElement> iterator = jsonArray.iterator();
				List<Detail> listOrderDetail = new ArrayList<Detail>();
				Gson gson = APIHelper.getGson();
				while(iterator.hasNext()){
					JsonElement jsonElement = iterator.next();
					JsonObject jObj = jsonElement.getAsJsonObject();
					Detail orderDetail = gson.fromJson(jObj, Detail.class);
					listOrderDetail.add(orderDetail);
				}
				orderDetails.setItems(listOrderDetail);
				orderDetails.setStatusCode(1);	
				apiResult =  new ACLApiResult<OrderDetail>(apiID, orderDetails);
			}else{
				// An empty body gives an OrderDetail built with the true flag, so the payload here
				// is not null.
				orderDetails = new OrderDetail(true);
				apiResult =  new ACLApiResult<OrderDetail>(apiID, orderDetails);
			}
			
		}else     	         		
			apiResult = new ACLApiResult<OrderDetail>( apiID, null);

		return apiResult;
	}




	@Override
	public ACLApiResult<OrderDetail> execute() 
			throws ACLException, TimeoutException {
		Context ctx = RDCApplication.getInstance()
				.getApplicationContext();

		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(
						ctx,
						url,
						this,
						this.getClass(),
						null,
						requestType, 
						null, true);


		ACLApiResult<OrderDetail> apiResult;
		// Same normalisation as the other order calls: anything other than an OrderDetail payload
		// becomes ACLApiResult(apiID, null).
		if( objectResult == null )
			apiResult = new ACLApiResult<OrderDetail>( apiID, null );
		else if( objectResult instanceof ACLApiResult ){
			if( ((ACLApiResult)objectResult).getResult() != null && ((ACLApiResult)objectResult).getResult() instanceof OrderDetail )
				apiResult = (ACLApiResult<OrderDetail>)objectResult;
			else
				apiResult = new ACLApiResult<OrderDetail>( apiID, null );
		}
		else if( objectResult instanceof OrderDetail )
		{
			apiResult = new ACLApiResult<OrderDetail>( apiID, (OrderDetail)objectResult );
		}
		else
			apiResult = new ACLApiResult<OrderDetail>( apiID, null );
		return apiResult;           
	}

}
