/*
 * Fetches an order's shipping details and turns a JSON object with a "shippings" array into a
 * Shippings that holds one Shipping per element. Each Shipping gets a merchant name, a Gson-mapped
 * ShippingObject, and lists of shipped and not-shipped parcels. parseResponse drives the mapping
 * from the top down: the shipped and not-shipped walkers hand each parcel to an item mapper, and
 * both mappers reuse one product mapper. Status 1 marks success, and -1 with a reason phrase marks
 * an empty body or an unusable "shippings" value. execute passes the URL and request type from the
 * five-argument constructor to APIHelper and sorts the outcome into an ACLApiResult.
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
import com.fenvotix.model.account.NotShippedItem;
import com.fenvotix.model.account.ShippedItem;
import com.fenvotix.model.account.ShippedItemProduct;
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

public class OrderShippingGetListAPICall extends ACLApiCallAbstract<ACLApiResult<Shippings>> {
	
	
	/**
	 * Forwarded unchanged to APIHelper in execute; stays 0 when the two-argument constructor is
	 * used.
	 */
	private int requestType;
	
	private String url;

	/**
	 * Leaves url null and requestType at 0.
	 */
	public OrderShippingGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 *  Here we will provide the parameter to the constructor that will create the URL
	 * @param context
	 * @param apiID
	 */
	public OrderShippingGetListAPICall(Context context, int apiID, String token_id, String orderId, int requestType) {
		super(context, apiID);
		this.requestType = requestType;
		// Built from the fixed first argument, the token and the order id, and unlike the return
		// calls it is not logged.
		url = Constants.getAccountOrderShippingGetURL("0123456789", token_id, orderId);
	}

	/** 
	 * Specify here how to read data from the inputStream 
	 * If you need to parse JSON, create a Model Object
	 * 
	 * @see com.android.acl.api.ACLApiCallAbstract#parseResponse(java.io.InputStream)
	 */
	@Override
	public ACLApiResult<Shippings> parseResponse(InputStream response) throws ACLException {
		ACLApiResult<Shippings> apiResult = null;
		
		// PARSE RESPONCE TO STRING
		BufferedReader in = null;
		// The string is only replaced after the loop completes, so a read failure at any point
		// leaves it "" and yields the "empty_json" result.
		String jsonString = "";
		try {
			in = new BufferedReader(new InputStreamReader(response));
		    StringBuffer sb = new StringBuffer("");
		    String l = "";
		    String nl = System.getProperty("line.separator");
		    while ((l = in.readLine()) != null) {
		        sb.append(l + nl);
		    }
		    // put the data in the string instead of the string buffer
		    jsonString = sb.toString();
		} catch (Exception e) {
			// Logged, not rethrown: a stream error surfaces as status -1, not as an ACLException.
			ALog.e("","parseResponse",e);
		}
		
		// PARSE STRING TO OBJECT
		if (jsonString == null || jsonString.equals("")) {
			Shippings ordershipping = new Shippings(true);
			
			ordershipping.setStatusCode(-1);
			ordershipping.setReasonPhrase("empty_json");
			apiResult = new ACLApiResult<Shippings>(apiID, ordershipping);
		} else {
			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(jsonString);
			// The top level must be a JSON object; an array or primitive makes getAsJsonObject
			// throw, and that propagates instead of giving status -1.
			JsonObject jsonObject = json.getAsJsonObject();
			
			Gson gson = APIHelper.getGson();
			
			
			// A missing key, or one holding null, an object or a scalar, gives "json_error". For
			// example {"shippings":null} fails here, while {"shippings":[]} succeeds with an empty
			// list.
			if(! jsonObject.has("shippings") || ! jsonObject.get("shippings").isJsonArray() ) {
				Shippings ordershipping = new Shippings(true);
				
				ordershipping.setStatusCode(-1);
				ordershipping.setReasonPhrase("json_error");
				apiResult = new ACLApiResult<Shippings>(apiID, ordershipping);
			} else {
				Shippings ordershipping = new Shippings();
				
				Iterator<JsonElement> iterator = jsonObject.get("shippings").getAsJsonArray().iterator();
				List<Shipping>			listOrderShippingItem = new ArrayList<Shipping>();
				while(iterator.hasNext()){
					JsonElement 			jsonElement = iterator.next();
					// A fresh Shipping per element, so keys absent from that element leave its
					// fields at their defaults.
					Shipping				shippingitem = new Shipping();
					// Each element must be a JSON object; anything else makes getAsJsonObject
					// throw and aborts the whole parse.
					JsonObject 				jObj = jsonElement.getAsJsonObject();
					if (! jObj.isJsonNull() ) {
						// Every optional key follows the same rule: when it is absent or JSON
						// null, the setter is simply not called.
						if (jObj.has("merchant_name") && ! jObj.get("merchant_name").isJsonNull()) {
							shippingitem.setMerchant_name(jObj.get("merchant_name").getAsString());
						}
						if (jObj.has("shipping") && ! jObj.get("shipping").isJsonNull()) {
							// The shipping block is mapped wholesale by Gson, while every other
							// field here is copied key by key.
							shippingitem.setShipping(gson.fromJson(jObj.get("shipping"), ShippingObject.class));
						}
						
						// If "shipped" is present but not an array, setShipped's getAsJsonArray
						// throws rather than skipping the key.
						if (jObj.has("shipped") && ! jObj.get("shipped").isJsonNull()) {
							List<ShippedItem>		listShipped = new ArrayList<ShippedItem>();
							setShipped(jObj, listShipped);
							shippingitem.setShipped(listShipped);
						}
						if (jObj.has("not_shipped") && ! jObj.get("not_shipped").isJsonNull()) {
							List<NotShippedItem>		listNotShipped = new ArrayList<NotShippedItem>();
							setNotShipped(jObj, listNotShipped);
							shippingitem.setNot_shipped(listNotShipped);
						}						
						
						// The Shipping is added even when none of the four keys were present.
						listOrderShippingItem.add(shippingitem);
						
					}
				}
				ordershipping.setShippings(listOrderShippingItem);
				ordershipping.setStatusCode(1);
				apiResult = new ACLApiResult<Shippings>(apiID, ordershipping);
			}
		}
		return apiResult;
	}
	
	/**
	 * Appends one ShippedItem per array element to the caller's list in array order; the caller
	 * has already checked that the key exists and is not JSON null.
	 */
	private void setShipped(JsonObject jObj, List<ShippedItem> list) {
		ShippedItem item;
		JsonArray jArray = jObj.get("shipped").getAsJsonArray();
		for (JsonElement jElmt : jArray) {
			item = new ShippedItem();
			setShippedItem(jElmt.getAsJsonObject(), item);
			list.add(item);
		}
	}
	
	/**
	 * Date, tracking and mode values are stored as the raw strings sent, with no date parsing.
	 */
	private void setShippedItem(JsonObject jObj, ShippedItem item) {
		// Unlike "shipped" and "not_shipped", a "products" value that is not an array is skipped
		// silently, and the item's products are then never set.
		if(jObj.has("products") && jObj.get("products").isJsonArray()  && ! jObj.get("products").isJsonNull()) {
			List<ShippedItemProduct> products = new ArrayList<ShippedItemProduct>();
			ShippedItemProduct product;
			
			// Each product entry must be a JSON object, or getAsJsonObject throws.
			for (JsonElement jElmt : jObj.get("products").getAsJsonArray()) {
				product = new ShippedItemProduct();
				setShippedItemProduct(jElmt.getAsJsonObject(), product);
				products.add(product);
			}				
			item.setProducts(products);
		}				
		
		if (jObj.has("shipping_mode_name") && ! jObj.get("shipping_mode_name").isJsonNull()) {
			item.setShipping_mode_name(jObj.get("shipping_mode_name").getAsString());
		}
		if (jObj.has("parcel_expedition_date") && ! jObj.get("parcel_expedition_date").isJsonNull()) {
			item.setParcel_expedition_date(jObj.get("parcel_expedition_date").getAsString());
		}
		if (jObj.has("parcel_delivery_date") && ! jObj.get("parcel_delivery_date").isJsonNull()) {
			item.setParcel_delivery_date(jObj.get("parcel_delivery_date").getAsString());
		}
		if (jObj.has("parcel_tracking_last_modified") && ! jObj.get("parcel_tracking_last_modified").isJsonNull()) {
			item.setParcel_tracking_last_modified(jObj.get("parcel_tracking_last_modified").getAsString());
		}
		if (jObj.has("parcel_tracking_url") && ! jObj.get("parcel_tracking_url").isJsonNull()) {
			item.setParcel_tracking_url(jObj.get("parcel_tracking_url").getAsString());
		}
	}	
	
	/**
	 * Mirrors setShipped for the "not_shipped" key, and has the same precondition that the key
	 * exists and is not null.
	 */
	private void setNotShipped(JsonObject jObj, List<NotShippedItem> list) {
		NotShippedItem item;
		JsonArray jArray = jObj.get("not_shipped").getAsJsonArray();
		for (JsonElement jElmt : jArray) {
			item = new NotShippedItem();
			setNotShippedItem(jElmt.getAsJsonObject(), item);
			list.add(item);
		}
	}
	
	/**
	 * A not-shipped entry carries only products, stored through setItems, and uses the same
	 * ShippedItemProduct type as the shipped entries.
	 */
	private void setNotShippedItem(JsonObject jObj, NotShippedItem item) {
		if(jObj.has("products") && jObj.get("products").isJsonArray()  && ! jObj.get("products").isJsonNull()) {
			List<ShippedItemProduct> products = new ArrayList<ShippedItemProduct>();
			ShippedItemProduct product;
			
			for (JsonElement jElmt : jObj.get("products").getAsJsonArray()) {
				product = new ShippedItemProduct();
				setShippedItemProduct(jElmt.getAsJsonObject(), product);
				products.add(product);
			}				
			item.setItems(products);
		}
	}
	
	/**
	 * Shared by the shipped and not-shipped mappers, so a change here affects both lists.
	 */
	private void setShippedItemProduct(JsonObject jObj, ShippedItemProduct product) {
		if (jObj.has("product_reference") && !jObj.get("product_reference").isJsonNull()){
			product.setProduct_reference(jObj.get("product_reference").getAsString());
		}
		if (jObj.has("product_title") && !jObj.get("product_title").isJsonNull()){
			product.setProduct_title(jObj.get("product_title").getAsString());
		} 
		if (jObj.has("product_quantity") && !jObj.get("product_quantity").isJsonNull()){
			// The quantity is kept as text: getAsString turns JSON 2 and "2" into the same "2".
			product.setProduct_quantity(jObj.get("product_quantity").getAsString());
		}		
	}	

	/** 
	 * Specify here the location of the data to be retrieved
	 * @see com.android.acl.api.ACLApiCallAbstract#execute()
	 */
	@Override
	public ACLApiResult<Shippings> execute() throws ACLException, TimeoutException {

		ACLApiResult<Shippings> apiResult = null;


		Context ctx = RDCApplication.getInstance().getApplicationContext();
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, null, true);
		// A null or unrecognised result gives a wrapper with a null payload. A cached ACLApiResult
		// is reused only when it holds a Shippings, and a bare Shippings is wrapped with this
		// apiID.
		if(objectResult == null) {
		apiResult = new ACLApiResult<Shippings>(apiID, null);
		} else if(objectResult instanceof ACLApiResult) {
			if(((ACLApiResult) objectResult).getResult() != null && ((ACLApiResult) objectResult).getResult() instanceof Shippings) {
				apiResult = (ACLApiResult<Shippings>) objectResult;
			} else {
				apiResult = new ACLApiResult<Shippings>(apiID, null);
			}
		} else if(objectResult instanceof Shippings) {
			apiResult = new ACLApiResult<Shippings>(apiID, (Shippings)objectResult);
		} else {
			apiResult = new ACLApiResult<Shippings>(apiID, null);
		}

		return apiResult;
	}

}
