/*
 * Fetches the signed-in account's product returns and maps the JSON array reply into a
 * ProductReturns model, either as one return's detail or as a list of returns. The only
 * constructor reads the token through Constants.getAccountInstance().getAuthentification() when
 * the object is built, so that chain must yield non-null objects at that point. It also fixes the
 * request type rather than taking it from the caller. execute passes the URL and type to
 * APIHelper.getApiResultFromCacheOrNetwork and normalises the result the same way as the other
 * order calls.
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

public class AccountOrderProductReturnAPICall extends ACLApiCallAbstract<ACLApiResult<ProductReturns>>{

	private String url;
	private int requestType;

	public AccountOrderProductReturnAPICall(Context context, int apiID) {
		super(context, apiID);
		// The signed-in account's list of returns, read with a GET.
		url = Constants.getAccountOrderProductReturnGetURL("0123456789", Constants.getAccountInstance().getAuthentification().getToken_id());
		requestType = 2;
	}

	@Override
	public ACLApiResult<ProductReturns> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			// If reading fails, the error is logged and jsonString stays empty.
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
		ACLApiResult<ProductReturns> apiResult = null;
		if ((jsonString != null)  ) {
			// An empty body, including one left by a failed read, returns a result whose payload
			// is null.
			if(jsonString.isEmpty()){
				ProductReturns productReturnObject = new ProductReturns(true);
				productReturnObject.setStatusCode(-1);
				productReturnObject.setReasonPhrase("empty_json");
				apiResult = new ACLApiResult<ProductReturns>( apiID, null);
			}else{
				JsonElement jsonObject = new JsonParser().parse(jsonString);
				ProductReturn itemProductReturn;
				ProductReturns productReturnObject = new ProductReturns();
				Gson gson = APIHelper.getGson();
				// Only a top-level array is mapped. An object or primitive reply still returns a
				// non-null result, holding an empty ProductReturns.
				if(jsonObject.isJsonArray()){
					JsonArray jsonArray = jsonObject.getAsJsonArray();
					// The first element decides the shape. If it has "order_id", only element 0 is
					// mapped, as a single return's detail with status 1. Otherwise every element
					// is mapped into the item list. An empty array [] makes get(0) throw
					// IndexOutOfBoundsException.
					if(jsonArray.get(0).isJsonObject()){
						JsonObject jsObjProductReturn = jsonArray.get(0).getAsJsonObject();
						if(jsObjProductReturn.has("order_id")){
							itemProductReturn = gson.fromJson(jsObjProductReturn, ProductReturn.class);
							productReturnObject.setProductReturnDetail(itemProductReturn);
							productReturnObject.setStatusCode(1);
						}else{
							Iterator<JsonElement> iterator = jsonArray.iterator();
							List<ProductReturn> listOrderProductReturnItem = new ArrayList<ProductReturn>();
							while(iterator.hasNext()){
								JsonElement jsonElement = iterator.next();
								JsonObject jObj = jsonElement.getAsJsonObject();
								itemProductReturn = gson.fromJson(jObj, ProductReturn.class);
								listOrderProductReturnItem.add(itemProductReturn);
							}

							// The list branch sets items but no status code, unlike the detail
							// branch.
							productReturnObject.setItems(listOrderProductReturnItem);
						}
					}
				}
				apiResult = new ACLApiResult<ProductReturns>( apiID, productReturnObject);
			}
		}
		return apiResult;
	}




	@Override
	public ACLApiResult<ProductReturns> execute() 
			throws ACLException {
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


		ACLApiResult<ProductReturns> apiResult;
		// A null, a result whose payload is not a ProductReturns, or any other type becomes
		// ACLApiResult(apiID, null). A matching result is returned as it is, and a bare
		// ProductReturns is wrapped.
		if( objectResult == null )
			apiResult = new ACLApiResult<ProductReturns>( apiID, null );
		else if( objectResult instanceof ACLApiResult ){
			if( ((ACLApiResult)objectResult).getResult() != null && ((ACLApiResult)objectResult).getResult() instanceof ProductReturns )
				apiResult = (ACLApiResult<ProductReturns>)objectResult;
			else
				apiResult = new ACLApiResult<ProductReturns>( apiID, null );
		}
		else if( objectResult instanceof ProductReturns )
		{
			apiResult = new ACLApiResult<ProductReturns>( apiID, (ProductReturns)objectResult );
		}
		else
			apiResult = new ACLApiResult<ProductReturns>( apiID, null );
		return apiResult;           
	}
}
