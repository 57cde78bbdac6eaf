/*
 * Fetches the user's wishlists and builds an AccountWishlist that maps each wishlist id to a
 * Wishlist holding its id, default flag and name. execute() goes through APIHelper with caching
 * turned off and the request type the caller gave, then accepts either a wrapped AccountWishlist
 * or a bare one. parseResponse marks success with status 1, and an empty body with status -1 and
 * "json_empty".
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

public class WishlistGetListAPICall extends ACLApiCallAbstract<ACLApiResult<AccountWishlist>>{
	
	private String url = null;
	private List<NameValuePair> params = null;
	private int requestType;
	
	public int getRequestType() {
		return requestType;
	}

	public WishlistGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 * The URL depends only on the token; the caller supplies the request type.
	 */
	public WishlistGetListAPICall(Context context,int apiID,String token_id,int requestType){
		super(context,apiID);
		this.requestType = requestType;
		url = Constants.getAccountWishlistDefaultURL("0123456789", token_id);
		ALog.d("Url -> " + url);
		ALog.d("RequestType -> " + requestType);
	}
	
	@Override
	public ACLApiResult<AccountWishlist> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();
		} catch(Exception e) {
			ALog.e("", "parseResponse", e);
		}
		// jsonString is assigned only after a full read, so a read failure lands in the empty
		// branch.
		if(jsonString!=null && !jsonString.isEmpty())
		{
			JsonParser parser =new JsonParser();
			JsonElement json = parser.parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			AccountWishlist wishlist = new AccountWishlist();
			// "lists" must be a JSON array, and "count" and "user_id" must be present, or a
			// runtime exception escapes parseResponse.
			JsonArray elements = jsonObject.get("lists").getAsJsonArray();
			Iterator<JsonElement> iterator = elements.iterator();
			JsonElement innerJson;
			wishlist.setCount(jsonObject.get("count").getAsString());
			wishlist.setUser_id(jsonObject.get("user_id").getAsString());
	
	
	
			// The map is keyed by wishlist id, so when two entries share an id, the later one
			// replaces the earlier one. Server order is not kept.
			Map<String,Wishlist> list = new HashMap<String,Wishlist>();
			while(iterator.hasNext())
			{
				innerJson = iterator.next();
				JsonObject jObj = innerJson.getAsJsonObject();
				Wishlist singleWishlist = new Wishlist();
	
				singleWishlist.setWishlist_id(jObj.get("id").getAsString());
				singleWishlist.setDefault(jObj.get("is_default").getAsString());
				singleWishlist.setName(jObj.get("name").getAsString());
	
				list.put(singleWishlist.getWishlist_id(), singleWishlist);
			}
			wishlist.setLists(list);
			// 1 marks a parsed reply, as opposed to -1 for an empty body.
			wishlist.setStatusCode(1);
			return new ACLApiResult<AccountWishlist>(apiID, wishlist);
		}else
		{
			AccountWishlist wishlist = new AccountWishlist();
			wishlist.setStatusCode(-1);
			wishlist.setReasonPhrase("json_empty");
			
			return new ACLApiResult<AccountWishlist>(apiID, wishlist);
		}
		
	}

	@Override
	public ACLApiResult<AccountWishlist> execute() throws ACLException,	TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<AccountWishlist> apiResult = null;
		// Unlike the single-wishlist fetch, the list is requested with caching turned off.
		boolean cachingWishlist = false;
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, params,cachingWishlist);
		if(objectResult == null) {
			return null;
		}
		if(objectResult instanceof ACLApiResult<?>) {
			// A wrapper whose result is null or not an AccountWishlist gives null.
			if(((ACLApiResult<?>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof AccountWishlist) {
				apiResult = (ACLApiResult<AccountWishlist>) objectResult;
			} else {
				apiResult = null;
			}
		} else if(objectResult instanceof AccountWishlist) {
			apiResult = new ACLApiResult<AccountWishlist>(apiID, (AccountWishlist) objectResult);
		}
		return apiResult;
	}

}
