/*
 * Fetches the site's Bootstrap structure with a direct HTTP GET and no cache. execute sends the
 * request with a 10 second connection timeout. A 200 answer goes to parseResponse, which maps the
 * JSON to a Bootstrap with status code 1, or builds an empty Bootstrap with -1 and "json_empty"
 * when the body is empty or null. Any other HTTP status gives an empty Bootstrap that carries that
 * status and the error text from the body.
 */
package com.fenvotix.api;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.model.Bootstrap;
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

/**
 * These api aims to retrieve the Bootstrap structures of the web site.
 *
 */
public class BootStrapAPICall extends ACLApiCallAbstract<ACLApiResult<Bootstrap>>{

	private String url=null;
	
	public BootStrapAPICall (Context context, int apiId) {
		
		super(context, apiId);
		this.url = Constants.getBootstrapURL();
		ALog.d(this.url);
	}

	@Override
	public ACLApiResult<Bootstrap> parseResponse(InputStream response)
			throws ACLException {
		ACLApiResult<Bootstrap> a;
		
		String jsonString=APIHelper.inputStreamToString(response);
		ALog.d(jsonString);
		if((jsonString!=null) && (!jsonString.equals(""))){
			Bootstrap bootstrap = APIHelper.getGson().fromJson(jsonString, Bootstrap.class);
			// Status 1 marks a parsed body, unlike the -1 for an empty body and the HTTP status
			// for an error answer.
			bootstrap.setStatusCode(1);
			a = new ACLApiResult<Bootstrap>(apiID, bootstrap);
		}
		else{
			Bootstrap bootstrap= new Bootstrap(true);
			bootstrap.setStatusCode(-1);
			bootstrap.setReasonPhrase("json_empty");
			a = new ACLApiResult<Bootstrap>(apiID, bootstrap);
		}
		return a;
		
	}

	@Override
	public ACLApiResult<Bootstrap> execute() throws ACLException, TimeoutException {
		
		// Set the timeout in milliseconds
		ACLApiResult<Bootstrap> apiResult = null;
		HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {
			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();
			if(statusCode == 200){
				apiResult = parseResponse(resp.getEntity().getContent());
			}
			else {
				Bootstrap bootstrap= new Bootstrap(true);
				bootstrap.setStatusCode(statusCode);
				bootstrap.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
				apiResult = new ACLApiResult<Bootstrap>(apiID, bootstrap);
			}
		} catch (Exception e) {
			// Any failure, whether in the network, the parsing or the reading of the error body,
			// is only logged. apiResult is then still null, so execute returns null.
			ALog.e(getClass(), "execute", e);
		} finally {
			// The connection manager is shut down in finally whether the request worked or threw.
			// The body has already been read inside the try by then.
			client.getConnectionManager().shutdown();
		}
		
		return apiResult;
	}
	
}
