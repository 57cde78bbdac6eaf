package com.fenvotix.api;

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
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.CreatedDate;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.account.WishlistItem;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

/**
 * These api aims to retrieve the list of all the wishlist owned by one Account or even details about one wishlist
 *
 */
public class AccountWishlistAPICall extends ACLApiCallAbstract<ACLApiResult<AccountWishlist>> {

	public int getRequestType() {return requestType;}
	/**
	 * Selectors for how parseResponse maps a JSON body. The constructors taking params set -1,
	 * which matches neither, so a JSON reply then gives a result with a null wishlist.
	 */
	private static final int SINGLE_WISHLIST = 0;
	private static final int ALL_WISHLIST = 1;
	
	private String url=null;
	private List<NameValuePair> params = null;
    /**
     * Passed through to APIHelper. It also decides which bodies parseResponse treats as a reply
     * without content (types 1, 5 and 6), and whether the call is cached (type 2 only).
     */
    private int requestType;
    private int typeAccountWishList = -1;
    /**
     * 
     * Constructor of the API AccountWishlistAPICall
     * 
     * @param context
     * 		   		The context of application used for accessing application-specific resources
     * @param apiID
     * 		       	The ID of the API which is one of the static variable of the class Constants and is used as
     * 			   	identificator when the ACLApiCallService callback is notified or when a failure happened
     */
    
    public AccountWishlistAPICall(Context context, int apiID) {
        // Leaves url null and typeAccountWishList at -1.
        super(context, apiID);
    }
    
    /**
     * 
     * Constructor of the API AccountWishlistAPICall
     * 
     * @param context
     * 		   		The context of application used for accessing application-specific resources
     * @param apiID
     * 		       	The ID of the API which is one of the static variable of the class Constants and is used as
     * 			   	identificator when the ACLApiCallService callback is notified or when a failure happened
     * @param token_id
     * 			The identifier given after a successful login
     */
    public AccountWishlistAPICall(Context context, int apiID, String token_id, int requestType) {
        super(context, apiID);
        this.requestType = requestType;
        url = Constants.getAccountWishlistDefaultURL("0123456789",
        												token_id);
        // Whole-account list: the body is mapped to AccountWishlist in one Gson call.
        typeAccountWishList = ALL_WISHLIST;
    }
    
    /**
     * 
     * Constructor of the API AccountWishlistAPICall
     * 
     * @param context
     * 		   		The context of application used for accessing application-specific resources
     * @param apiID
     * 		       	The ID of the API which is one of the static variable of the class Constants and is used as
     * 			   	identificator when the ACLApiCallService callback is notified or when a failure happened
     * @param token_id
     * 			The identifier given after a successful login
     * @param idWishlist
     * 			The identifier of the wishlist
     */
    public AccountWishlistAPICall(Context context, int apiID, String token_id, int requestType, int idWishlist) {
    	super(context, apiID);
    	this.requestType = requestType;
    	url = Constants.getAccountWishlistIdURL("0123456789",
    	   											token_id, 
    	   											Integer.toString(idWishlist));
    	typeAccountWishList = SINGLE_WISHLIST;
    }
    
    /**
     * Variant with request params. typeAccountWishList is -1 here, so only the request-type
     * replies checked in parseResponse yield a wishlist.
     */
    public AccountWishlistAPICall(Context context, int apiID, String token_id, int requestType, int idWishlist, List<NameValuePair> params) {
    	super(context, apiID);
    	this.requestType = requestType;
    	this.params = params;
    	url = Constants.getAccountWishlistIdURL("0123456789",
    	   											token_id, 
    	   											Integer.toString(idWishlist));
    	typeAccountWishList = -1;
    }
    
    /**
     * 
     * Constructor of the API AccountWishlistAPICall
     * 
     * @param context
     * 		   		The context of application used for accessing application-specific resources
     * @param apiID
     * 		       	The ID of the API which is one of the static variable of the class Constants and is used as
     * 			   	identificator when the ACLApiCallService callback is notified or when a failure happened
     * @param token_id
     * 			The identifier given after a successful login
     * @param idWishlist
     * 			The identifier of the wishlist
     */
    public AccountWishlistAPICall(Context context, int apiID, String token_id, int requestType, String idWishlist) {
    	super(context, apiID);
    	this.requestType = requestType;
    	url = Constants.getAccountWishlistIdURL("0123456789",
    	   											token_id, 
    	   											idWishlist);
    	typeAccountWishList = SINGLE_WISHLIST;
    }
    
    public AccountWishlistAPICall(Context context, int apiID, String token_id, int requestType, String idWishlist, List<NameValuePair> params) {
    	super(context, apiID);
    	this.requestType = requestType;
    	this.params = params;
    	url = Constants.getAccountWishlistIdURL("0123456789",
    	   											token_id, 
    	   											idWishlist);
    	typeAccountWishList = -1;
    }
    
    public AccountWishlistAPICall(Context context, int apiID, String token_id, int requestType, List<NameValuePair> params) {
    	super(context, apiID);
    	this.requestType = requestType;
    	this.params = params;
    	url = Constants.getAccountWishlistDefaultURL("0123456789",
    	   											token_id);
    	typeAccountWishList = -1;
    }

    /**
     * Method called to parse the result given by the url
     *
     * @param       response  the result to parse, given as an input stream
     * @return      api result
     *             	return the AccountWishlist from the result
     * @throws      ACLException
     */
	@Override
	public ACLApiResult<AccountWishlist> parseResponse(InputStream response)
			throws ACLException {
		
		ACLApiResult<AccountWishlist> a;
		// Parse result as String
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
		}
		catch (Exception e) {
			// A read error is passed on, so nothing is parsed or cached.
			ALog.e(AccountPreferenceAPICall.class, "parseResponse", e);
			throw new ACLException(e);
		}
		
		// Request types 1 and 5 answer "#get", request type 6 answers an empty body
		if ((jsonString.trim().equals("#get") && (this.requestType == 1 || this.requestType == 5)) ||
			((jsonString.equals("") && (this.requestType == 6)))) {
			AccountWishlist wishlist = new AccountWishlist(true);
			a = new ACLApiResult<AccountWishlist>(apiID, wishlist);
		}
		else {
			// Parse the string to a JSON object
			JsonElement json = new JsonParser().parse(jsonString);
			// Throws if the body is not a JSON object. Nothing here catches it, so it leaves
			// parseResponse.
			JsonObject jsonObject = json.getAsJsonObject();
			Gson gson = APIHelper.getGson();

			AccountWishlist wishlist = null;
 			if (typeAccountWishList == ALL_WISHLIST) {
				wishlist = (AccountWishlist) gson.fromJson(jsonObject, AccountWishlist.class);
			}
			else if (typeAccountWishList == SINGLE_WISHLIST) {
				// Fields are copied by hand. A missing key makes get() return null, and
				// getAsString() then throws NullPointerException, so every listed key must be
				// present.
				Wishlist singleWishlist = new Wishlist();
				singleWishlist.setWishlist_id(jsonObject.get("id").getAsString());
				singleWishlist.setUser_id(jsonObject.get("user_id").getAsString());
				singleWishlist.setIs_default(jsonObject.get("is_default").getAsString());
				singleWishlist.setPrivacy(jsonObject.get("privacy").getAsString());
				singleWishlist.setName(jsonObject.get("name").getAsString());
				singleWishlist.setCreated_date((CreatedDate) gson.fromJson(jsonObject.get("created_date"), CreatedDate.class));
				singleWishlist.setLast_modified_date((CreatedDate) gson.fromJson(jsonObject.get("last_modified_date"), CreatedDate.class));
				
				// Parse WishlistItem items
				JsonObject jsonObjItems = jsonObject.get("items").getAsJsonObject();
				// items is a JSON object whose values are the items, and its keys are dropped.
				// Example: {"a":{...},"b":{...}} gives a list of two in the object's order, and {}
				// gives an empty list.
				Set<Map.Entry<String, JsonElement>> setEntry = jsonObjItems.entrySet();
				List<WishlistItem> items = new ArrayList<WishlistItem>();
				for (Map.Entry<String, JsonElement> entry : setEntry) {
					WishlistItem item = (WishlistItem)gson.fromJson(entry.getValue(), WishlistItem.class);
					items.add(item);
				}
				singleWishlist.setItems(items);
				
				wishlist = new AccountWishlist();
				wishlist.setWishlist(singleWishlist);
				// A single-wishlist result has wishlist set and wishlists null, which is how it
				// differs from an ALL_WISHLIST result.
				wishlist.setWishlists(null);
			}
			a = new ACLApiResult<AccountWishlist>(apiID, wishlist);
		}
		return a;
	}

	/**
	 * Method called to retrieve the content of the url
	 *
	 * @return      api result holding the AccountWishlist
	 */
	@Override
	public ACLApiResult<AccountWishlist> execute() throws ACLException, TimeoutException {
        Context ctx = RDCApplication.getInstance().getApplicationContext();
        // Only request type 2 is cached
        boolean cachingWishlist = false;
        if (requestType == 2) {
        	cachingWishlist = true;
        }

        ACLApiResult<AccountWishlist> apiResult = null;
        Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this.getClass(), null, requestType, params, cachingWishlist);
        // The helper may return a wrapped result or a bare AccountWishlist. A bare one is
        // rewrapped under this apiID, while a wrapper is returned as is and keeps its own apiID. A
        // null payload, another payload type or any other object gives null.
        apiResult = (objectResult == null) ? null :
        		(objectResult instanceof ACLApiResult<?>) ? 
        				(((ACLApiResult<AccountWishlist>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof AccountWishlist) ? (ACLApiResult<AccountWishlist>)objectResult : null : 
        		(objectResult instanceof AccountWishlist) ? new ACLApiResult<AccountWishlist>(apiID, (AccountWishlist) objectResult) : null;
        
        return apiResult;
	}

}
