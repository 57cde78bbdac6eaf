/*
 * Fetches an account's document requests and returns them as an ACLApiResult<DocumentRequests>.
 * The five-argument constructor builds the URL from the token and user id. execute passes the URL
 * and request type to APIHelper.getApiResultFromCacheOrNetwork, which may return a cached object
 * or fetch and call parseResponse. parseResponse expects a JSON object with a "documentRequests"
 * array, maps each element with the shared Gson and wraps the list in a DocumentRequests. An empty
 * body or a missing key gives a null payload. execute then normalises the helper's result, keeping
 * only a DocumentRequests payload.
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
import com.fenvotix.model.account.DocumentRequest;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class DocumentRequestGetListAPICall extends ACLApiCallAbstract<ACLApiResult<DocumentRequests>> {
    private String url;
    private int requestType;

	public DocumentRequestGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}

    public DocumentRequestGetListAPICall(Context context, int apiID, String token, String userId , int requestType) {
        super(context, apiID);

        this.url = Constants.getAccountDocumentRequestGetURL("0123456789",  token, userId);
        ALog.d(this.url);
        this.requestType = requestType;
    }

	
	@Override
	public ACLApiResult<DocumentRequests> parseResponse(InputStream response) throws ACLException {
		String jsonString = "";
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();
		} catch (Exception e) {
            // A read failure leaves jsonString as "", since it is assigned only after the loop, so
            // the method ends with a null payload.
            ALog.e("", "parseResponse", e);
		}
		
		if(jsonString != null && !jsonString.isEmpty()) {
			JsonElement json = new JsonParser().parse(jsonString);
			// getAsJsonObject throws IllegalStateException when the body's top level is not an
			// object, e.g. a bare array.
			JsonObject jsonObject = json.getAsJsonObject();
			// Without the key the method falls through to the null-payload result, while a present
			// but empty array gives a DocumentRequests holding an empty list.
			if(jsonObject.has("documentRequests")) {
				// If the key maps to JSON null or a non-array, getAsJsonArray throws
				// IllegalStateException.
				JsonArray array = jsonObject.get("documentRequests").getAsJsonArray();
	            Iterator<JsonElement> iterator = array.iterator();
	            List<DocumentRequest> listDocumentRequests = new ArrayList<DocumentRequest>();
	            Gson gson = APIHelper.getGson();
	            while(iterator.hasNext()) {
	                JsonElement json2 = iterator.next();
	                // Each entry must be a JSON object; a primitive entry throws and aborts the
	                // whole list.
	                JsonObject jObj = json2.getAsJsonObject();


                    // Entries keep the array's order; for example, three array elements produce a
                    // three-item list in the same order.
                    DocumentRequest dr = gson.fromJson(jObj, DocumentRequest.class);
                    listDocumentRequests.add(dr);
	            }

                DocumentRequests documentRequests = new DocumentRequests();
                documentRequests.setListDocumentRequest(listDocumentRequests);

                return new ACLApiResult<DocumentRequests>(apiID, documentRequests);
	        }
        }
		return new ACLApiResult<DocumentRequests>(apiID, null);
	}

	@Override
	public ACLApiResult<DocumentRequests> execute() throws ACLException, TimeoutException {
        Context ctx = RDCApplication.getInstance().getApplicationContext();
        // No params are sent; the request type from the constructor is passed through unchanged.
        Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx,url, this, this.getClass() , null, requestType,  null, true);
        ACLApiResult<DocumentRequests> apiResult;

        if (objectResult == null) {
            apiResult = new ACLApiResult<DocumentRequests>(apiID, null);
        }
        else if (objectResult instanceof ACLApiResult<?>) {
            if (((ACLApiResult<?>) objectResult).getResult() != null && ((ACLApiResult<?>) objectResult).getResult() instanceof DocumentRequests) {
                apiResult = (ACLApiResult<DocumentRequests>) objectResult;
            }
            else {
                apiResult = new ACLApiResult<DocumentRequests>(apiID, null);
            }
        }
        else if (objectResult instanceof DocumentRequests) {
            apiResult = new ACLApiResult<DocumentRequests>(apiID, (DocumentRequests)objectResult);
        }
        else {
            apiResult = new ACLApiResult<DocumentRequests>(apiID, null);
        }

        return apiResult;
	}
}
