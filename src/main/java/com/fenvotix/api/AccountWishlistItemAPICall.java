package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

/**
 * These api aims to manage the items of one wishlist owned by one Account
 *
 */
public class AccountWishlistItemAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>> {

	public int getRequestType() {return requestType;}

    /**
     * Passed to APIHelper and used by parseResponse to pick the status code. Only type 2 is
     * cached.
     */
    private int requestType;
	private String url = null;
	private List<NameValuePair> params = null;

    /**
     * 
     * Constructor of the API AccountWishlistItemAPICall
     * 
     * @param context
     * 		   		The context of application used for accessing application-specific resources
     * @param apiID
     * 		       	The ID of the API which is one of the static variable of the class Constants and is used as
     * 			   	identificator when the ACLApiCallService callback is notified or when a failure happened
     */
    public AccountWishlistItemAPICall(Context context, int apiID) {
        super(context, apiID);
    }
    
    public AccountWishlistItemAPICall(Context context, int apiID, String token_id, int requestType, String idWishlist, List<NameValuePair> params) {
        super(context, apiID);
        this.requestType = requestType;
        url = Constants.getAccountWishlistItemDefaultURL
											("0123456789",
											 token_id, 
											 idWishlist);
		// Only this constructor sets params; the others leave it null.
		this.params = params;
    }

    public AccountWishlistItemAPICall(Context context, int apiID, String token_id, int requestType, String idWishlist) {
        super(context, apiID);
        this.requestType = requestType;
        url = Constants.getAccountWishlistItemDefaultURL
											("0123456789",
											 token_id, 
											 idWishlist);
    }
    
    /**
     * 
     * Constructor of the API AccountWishlistItemAPICall
     * 
     * @param context
     * 		   		The context of application used for accessing application-specific resources
     * @param apiID
     * 		       	The ID of the API which is one of the static variable of the class Constants and is used as
     * 			   	identificator when the ACLApiCallService callback is notified or when a failure happened
     * @param token_id
     * 			The identifier given after a successful login
     */
    public AccountWishlistItemAPICall(Context context, int apiID, String token_id, int requestType, String idWishlist, String idItemRef) {
        super(context, apiID);
        this.requestType = requestType;
        url = Constants.getAccountWishlistItemIdURL
											("0123456789",
											 token_id, 
											 idWishlist,
											 idItemRef);
    }

    /**
     * Method called to parse the result given by the url
     *
     * @param       response  the result to parse, given as an input stream
     * @return      api result
     *             	return the status code of the wishlist item operation
     * @throws      ACLException
     */
	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response)
			throws ACLException {
		
		ACLApiResult<Integer> a;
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
			// On a read error the call maps to -1, like a parse failure.
			ALog.e(AccountPreferenceAPICall.class, "parseResponse", e);
			return new ACLApiResult<Integer>(apiID, -1);
		}
		
		// Status codes by body and request type: "#get" with type 1 gives 2, empty with type 6
		// gives 4, a body with type 2 goes through the parse below, and anything else gives 3.
		// Example: type 6 with a non-empty body gives 3.
		if (jsonString.trim().equals("#get") && this.requestType == 1) {
			a = new ACLApiResult<Integer>(apiID, 2); 
		}
		else if ((jsonString.equals("")) && (this.requestType == 6)) {
			a = new ACLApiResult<Integer>(apiID, 4);
		}
		else if ((!jsonString.equals("")) && (this.requestType == 2)) {
			try {
				// Parse the string to a JSON element; a JSON array gives 1
				JsonElement json = new JsonParser().parse(jsonString);
			
				if (json.isJsonArray()) {
					a = new ACLApiResult<Integer>(apiID, 1);
				}
				else {
					a = new ACLApiResult<Integer>(apiID, -1);
				}
			}
			catch (Exception e) {
				// Any parse failure maps to -1 instead of propagating.
				a = new ACLApiResult<Integer>(apiID, -1);
			}
		}
		else {
			a = new ACLApiResult<Integer>(apiID, 3);
		}
		return a;
	}

	/**
	 * Method called to retrieve the content of the url
	 *
	 * @return      api result holding the status code
	 */
	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException {
        Context ctx = RDCApplication.getInstance().getApplicationContext();
        // Only request type 2 is cached
        boolean cachingWishlist = false;
        if (requestType == 2) {
        	cachingWishlist = true;
        }

		ACLApiResult<Integer> apiResult = null;
        Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, this.getClass(), null, requestType, params, cachingWishlist);
        // A bare Integer from the helper is rewrapped under this apiID. A wrapper with a null or
        // non-Integer payload, or any other object, gives null rather than a status code.
        apiResult = (objectResult == null) ? null :
        		(objectResult instanceof ACLApiResult<?>) ? 
        				(((ACLApiResult<Integer>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof Integer) ? (ACLApiResult<Integer>)objectResult : null : 
        		(objectResult instanceof Integer) ? new ACLApiResult<Integer>(apiID, (Integer) objectResult) : null;
        
        return apiResult;
	}

}
