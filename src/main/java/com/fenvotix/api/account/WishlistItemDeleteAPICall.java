/*
 * Removes one item from a wishlist with an HTTP DELETE and returns the response status with apiID.
 * The six-argument constructor takes the request type from the caller and targets the item-id URL.
 * The five-argument one fixes the type at 6 and targets the item-delete URL. execute() uses a
 * 10-second connect timeout, sends only for type 6, logs any failure and returns null, and always
 * shuts the client down.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WishlistItemDeleteAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>>{

	private String url = null;
	private int requestType;

	public WishlistItemDeleteAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 * Only a requestType of 6 makes execute() send a request; any other value ends in a null
	 * result.
	 */
	public WishlistItemDeleteAPICall(Context context,int apiID,String token_id,int requestType,String idWishlist,String idItemRef){
		super(context,apiID);
		this.requestType = requestType;

		url = Constants.getAccountWishlistItemIdURL("0123456789", token_id,idWishlist,idItemRef);
	}

	public WishlistItemDeleteAPICall(Context context, int apiID,
			String token_id, String idWishlist, String idItemRef) {
		super(context, apiID);
		// 6: delete request
		requestType = 6;

		url = Constants.getAccountWishlistItemDeleteURL("0123456789", token_id,idWishlist,idItemRef);
	}

	public int getRequestType() {
		return requestType;
	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException {
		return null;
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException,	TimeoutException {
		HttpParams httpParameters = new BasicHttpParams();
		// This limits only connection setup; no read timeout is set.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		ACLApiResult<Integer> apiResult = null;
		HttpResponse resp = null;
		try {

			// For any other type resp stays null, so reading the status throws, and the catch logs
			// it and returns null.
			if(requestType==6)
			{
				resp = httpclient.execute(APIHelper.getHttpDeleteRequest(url));
			}
			int statusCode = resp.getStatusLine().getStatusCode();
			// Both branches wrap the status unchanged, so a non-200 reply still gives a non-null
			// result.
			if(statusCode == 200)
			{
				apiResult = new ACLApiResult<Integer>(apiID, statusCode);
			}else
				apiResult = new ACLApiResult<Integer>(apiID, statusCode);
		}catch (Exception e) {
			ALog.e(this.getClass(), "execute", e);
		}finally {
			httpclient.getConnectionManager().shutdown();
		}
		return apiResult;
	}

}
