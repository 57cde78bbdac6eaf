/*
 * Reads or changes the items of a wishlist through APIHelper.getApiResultFromCacheOrNetwork,
 * passing the URL, the request type and optional name/value params. The constructors choose the
 * URL: the wishlist's items URL, a single item's URL, or the items URL together with params.
 * Caching is turned on only for request type 2. parseResponse reads the body and returns null, so
 * it never builds a Wishlist itself. execute() keeps a wrapped Wishlist or wraps a bare one.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;

public class WishlistItemGetListAPICall extends ACLApiCallAbstract<ACLApiResult<Wishlist>>{

	private String url = null;
	private List<NameValuePair> params = null;
	private int requestType;

	public WishlistItemGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	public WishlistItemGetListAPICall(Context context,int apiID,String token_id,int requestType,String idwishlist){
		super(context,apiID);
		this.requestType = requestType;
		url = Constants.getAccountWishlistItemDefaultURL("0123456789", token_id,idwishlist);
	}

	/**
	 * Targets one item by id, with no params.
	 */
	public WishlistItemGetListAPICall(Context context, int apiID,
			String token_id, int requestType, String idWishlist,
			String idItemRef) {
		super(context,apiID);
		this.requestType = requestType;
		url = Constants.getAccountWishlistItemIdURL("0123456789", token_id,idWishlist,idItemRef);
	}

	/**
	 * Only this constructor sets params; the others leave them null for the helper.
	 */
	public WishlistItemGetListAPICall(Context context, int apiID,String token_id,int requestType,String idwishlist,List<NameValuePair> params)
	{
		super(context,apiID);
		this.requestType = requestType;
		url = Constants.getAccountWishlistItemDefaultURL("0123456789", token_id,idwishlist);
		this.params = params;
	}
	public int getRequestType() {
		return requestType;
	}

	@Override
	public ACLApiResult<Wishlist> parseResponse(InputStream response) throws ACLException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			// The text is collected but not turned into a result; the method returns null after a
			// read error as well.
			String resultString = sb.toString();

		} catch(Exception e) {
			ALog.e("", "parseResponse", e);
		}
		return null;
	}

	@Override
	public ACLApiResult<Wishlist> execute() throws ACLException,	TimeoutException {
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ACLApiResult<Wishlist> apiResult = null;
		boolean cachingWishlist;
		// only get requests (2) are cached
		if(requestType == 2)
			cachingWishlist = true;
		else
			cachingWishlist = false;
		// requestType and params go to the helper as given, with caching decided just above.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, params,cachingWishlist);
		if(objectResult == null) {
			return null;
		}
		if(objectResult instanceof ACLApiResult<?>) {
			// Kept only when the wrapped value is a Wishlist; any other wrapped value yields null.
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
