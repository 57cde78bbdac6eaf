/*
 * Creates a wishlist by POSTing caller-supplied name/value pairs to the account's default wishlist
 * URL and turns the reply into a Wishlist wrapped in an ACLApiResult. On status 200 execute hands
 * the body to parseResponse, which reads it into a string, maps fixed JSON fields onto a new
 * Wishlist and sets status 1. Any other status gives a Wishlist carrying the HTTP code and a
 * reason phrase read from the error body. If an exception is thrown, the result holds null data.
 * The client is shut down in finally.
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
import com.fenvotix.model.account.CreatedDate;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WishlistPostAPICall extends ACLApiCallAbstract<ACLApiResult<Wishlist>>
{
	private int requestType;
	private String url = null;
	private List<NameValuePair> params = null;
	
	public int getRequestType() {
		return requestType;
	}

	/**
	 * Leaves url and params null; execute relies on the five-argument constructor having set them.
	 */
	public WishlistPostAPICall(Context context, int apiID)
	{
		super(context, apiID);
	}
	
	public WishlistPostAPICall(Context context, int apiID, String id_token, int requestType, List<NameValuePair> params)
	{
		super(context, apiID);
		this.requestType = requestType;
		this.params = params;
		this.url = Constants.getAccountWishlistDefaultURL("0123456789", id_token);
	}

	@Override
	public ACLApiResult<Wishlist> parseResponse(InputStream response) throws ACLException 
	{
		// Initialised to "", so the null check below is never what rejects it; only the empty
		// check matters.
		String jsonString = "";
        try
        {
	        BufferedReader in = new BufferedReader(new InputStreamReader(response));
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        while ((line = in.readLine()) != null) {
	            sb.append(line + NL);
	        }
	        jsonString = sb.toString();
	        // The full body is written to the log at error level before parsing.
	        ALog.e(jsonString);
        }
        catch (Exception e)
        {
        	ALog.e("", "parseResponse", e);
        }
        ACLApiResult<Wishlist> result;
        // An empty body takes the else branch, yielding a Wishlist built with false, status -1 and
        // reason "json_empty".
        if (jsonString != null && !jsonString.isEmpty()) 
        {
        	// Parsing happens outside the try, so malformed JSON or a missing field (get returns
        	// null, then getAsString throws) propagates out of parseResponse to execute's catch,
        	// which returns null data.
        	JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jsonObject = json.getAsJsonObject();
			Gson gson = APIHelper.getGson();
			Wishlist singleWishlist = new Wishlist();
			// These five fields are read with getAsString, so numeric or boolean JSON values such
			// as is_default come back as their string form.
			singleWishlist.setWishlist_id(jsonObject.get("id").getAsString());
			singleWishlist.setUser_id(jsonObject.get("user_id").getAsString());
			singleWishlist.setIs_default(jsonObject.get("is_default").getAsString());
			singleWishlist.setPrivacy(jsonObject.get("privacy").getAsString());
			singleWishlist.setName(jsonObject.get("name").getAsString());

			// Both dates are deserialised with the shared Gson from APIHelper into the same
			// CreatedDate type.
			singleWishlist.setCreated_date(gson.fromJson(jsonObject.get("created_date"),CreatedDate.class));
			singleWishlist.setLast_modified_date(gson.fromJson(jsonObject.get("last_modified_date"),CreatedDate.class));
			
			
			// 1 marks a parsed success, in contrast to -1 for an empty body and the raw HTTP code
			// for errors.
			singleWishlist.setStatusCode(1);
			
			result = new ACLApiResult<Wishlist>(apiID, singleWishlist);
        } 
        else
        {
        	Wishlist singleWishlist = new Wishlist(false);
        	singleWishlist.setStatusCode(-1);
        	singleWishlist.setReasonPhrase("json_empty");
        	result = new ACLApiResult<Wishlist>(apiID, singleWishlist);
        }
		return result;
	}

	@Override
	public ACLApiResult<Wishlist> execute() throws ACLException, TimeoutException 
	{
		ACLApiResult<Wishlist> apiResult;
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        try 
        {
        	HttpResponse resp = client.execute(APIHelper.getHttpPostRequest(url, params));
          
            int statusCode = resp.getStatusLine().getStatusCode();
           
            // Only exactly 200 is parsed; for example 201 goes to the error branch.
            if (statusCode == 200)
            {
            	apiResult = parseResponse(resp.getEntity().getContent());
            }
            else
            {
            	// Built with true, unlike the false used for an empty 200 body.
            	Wishlist errorWislist = new Wishlist(true);
            	
            	errorWislist.setStatusCode(statusCode);
            	
            	// The error body is read through APIHelper.parseResponseOnError and kept as the
            	// reason phrase.
            	String result = APIHelper.parseResponseOnError(resp.getEntity().getContent());
            	
            	errorWislist.setReasonPhrase(result);
            	
            	apiResult = new ACLApiResult<Wishlist>(apiID, errorWislist);
            }
        }
        catch (Exception e) 
        {
        	ALog.e(getClass(),"execute", e);
        	// Result object is still returned, but with null data, so callers must check the data
        	// before use.
        	apiResult = new ACLApiResult<Wishlist>(apiID, null);
        } finally {
            client.getConnectionManager().shutdown();
        }
        
       return apiResult;
	}

	
}
