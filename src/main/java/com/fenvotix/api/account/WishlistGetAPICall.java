/*
 * Fetches a single wishlist with its items and maps the JSON into a Wishlist model. execute() goes
 * through APIHelper.getApiResultFromCacheOrNetwork with request type 2 and caching turned on,
 * passing this call and its class. It then accepts either an ACLApiResult that wraps a Wishlist or
 * a bare Wishlist. parseResponse reads the whole body as text and either builds the Wishlist or
 * returns one marked with status -1 and "json_empty".
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.CreatedDate;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.account.WishlistItem;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.AccountMappingObjectUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

public class WishlistGetAPICall extends ACLApiCallAbstract<ACLApiResult<Wishlist>>{
	
	private String url = null;
	private List<NameValuePair> params = null;
	private int requestType;
	
	public int getRequestType() {
		return requestType;
	}

	/**
	 * Leaves url null and requestType 0.
	 */
	public WishlistGetAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	public WishlistGetAPICall(Context context,int apiID,String token_id,String wishlist_id){
			super(context,apiID);
			// 2: get request
			requestType = 2;
			url = Constants.getAccountWishlistIdURL("0123456789", token_id,wishlist_id);
	}
	
	
	@Override
	public ACLApiResult<Wishlist> parseResponse(InputStream response) throws ACLException {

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
		// jsonString starts as "" and is assigned only after a full read, so a read error partway
		// through also ends in the empty branch.
		if(jsonString!=null && !jsonString.isEmpty())
		{
			JsonParser parser =new JsonParser();
			// Malformed JSON, or a top level that is not an object, throws an unchecked Gson
			// exception that is not caught here.
			JsonElement innerJson = parser.parse(jsonString);
			JsonObject jsonObject = innerJson.getAsJsonObject();
			Gson gson = APIHelper.getGson();
			Wishlist singleWishlist = new Wishlist();
	
			// id, user_id, is_default, privacy and name are required. A missing key makes get()
			// return null, and the getAsString call then throws.
			singleWishlist.setWishlist_id(jsonObject.get("id").getAsString());
			singleWishlist.setUser_id(jsonObject.get("user_id").getAsString());
			singleWishlist.setIs_default(jsonObject.get("is_default").getAsString());
			singleWishlist.setPrivacy(jsonObject.get("privacy").getAsString());
			singleWishlist.setName(jsonObject.get("name").getAsString());
			// Both dates are deserialized into CreatedDate through the shared Gson from APIHelper.
			singleWishlist.setCreated_date(gson.fromJson(jsonObject.get("created_date"), CreatedDate.class));
			singleWishlist.setLast_modified_date(gson.fromJson(jsonObject.get("last_modified_date"), CreatedDate.class));
			// img_url is optional; when it is absent or JSON null, the field stays unset.
			if(jsonObject.has("img_url") && !jsonObject.get("img_url").isJsonNull())
			{
				singleWishlist.setImg_url(jsonObject.get("img_url").getAsString());
			}
	
			List<WishlistItem> items = new ArrayList<WishlistItem>();
			// Items are read only when "items" is an object keyed by entry, for example
			// {"items":{"17":{...}}} gives one item. A JSON array such as [] leaves the list
			// empty.
			if(!jsonObject.get("items").isJsonArray())
			{
				JsonObject jsonObjItems =jsonObject.get("items").getAsJsonObject();
	
				Set<Map.Entry<String, JsonElement>> setEntry = jsonObjItems.entrySet();
				for (Map.Entry<String, JsonElement> entry : setEntry) {
					WishlistItem item = new WishlistItem();
					AccountMappingObjectUtil.setWishlistItem(entry.getValue().getAsJsonObject(), item);
					// This is set after the mapper runs, so the inner "id" overwrites any id the
					// mapper set.
					item.setWishlist_item_id(entry.getValue().getAsJsonObject().get("id").getAsString());
					items.add(item);
				}
			}
			singleWishlist.setItems(items);
			return new ACLApiResult<Wishlist>(apiID, singleWishlist);
		}else
		{
			// An empty body still gives a non-null result, marked with status -1 and reason
			// "json_empty".
			Wishlist singleWishlist = new Wishlist(false);
			singleWishlist.setStatusCode(-1);
			singleWishlist.setReasonPhrase("json_empty");
			
			return new ACLApiResult<Wishlist>(apiID,singleWishlist);
		}
	}

	@Override
	public ACLApiResult<Wishlist> execute() throws ACLException, TimeoutException {
		// Uses the application context from the singleton, not the context passed to the
		// constructor.
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<Wishlist> apiResult = null;
		ALog.d(url);
		boolean cachingWishlist = true;
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, params,cachingWishlist);
		// A null from the helper is passed straight back to the caller.
		if(objectResult == null) {
			return null;
		}
		if(objectResult instanceof ACLApiResult<?>) {
			// A wrapper whose result is null or not a Wishlist gives null.
			if(((ACLApiResult<?>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof Wishlist) {
				apiResult = (ACLApiResult<Wishlist>) objectResult;
			} else {
				apiResult = null;
			}
		} else if(objectResult instanceof Wishlist) {
			apiResult = new ACLApiResult<Wishlist>(apiID, (Wishlist) objectResult);
		}
		
		return apiResult;
	}
}
