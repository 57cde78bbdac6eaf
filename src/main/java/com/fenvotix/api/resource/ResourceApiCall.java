/*
 * Downloads a list of named resources one at a time, records a status string for each in a map
 * supplied by the caller, and returns that map together with an overall success flag and the mode.
 * For each name, execute calls loadResource, then manageResultDownload, which stores or compares
 * content depending on mode. At the end isResourceStatusOK reduces the map to a single boolean.
 * Status keys replace hyphens with underscores. execute never calls parseResponse, which returns
 * null.
 */
package com.fenvotix.api.resource;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ResourceApiCall extends
		ACLApiCallAbstract<ACLApiResult<Object[]>> {

	private String[] resources_name;
	/**
	 * Holds the caller's map itself, not a copy, so the per-resource statuses written here are
	 * visible to the caller.
	 */
	private HashMap<String, String> resource_status;
	/**
	 * 0 stores each download, 1 compares against an existing local file; for any other value
	 * manageResultDownload records nothing.
	 */
	private int mode;

	public ResourceApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	public ResourceApiCall(Context context, int apiID, int mode,
			String[] resources_name, HashMap<String, String> resource_status) {
		super(context, apiID);
		this.resources_name = resources_name;
		this.resource_status = resource_status;
		this.mode = mode;
	}

	@Override
	public ACLApiResult<Object[]> parseResponse(InputStream response)
			throws ACLException {
		return null;
	}

	@Override
	public ACLApiResult<Object[]> execute() throws ACLException,
			TimeoutException {

		// Requires the five-argument constructor; the two-argument one leaves resources_name and
		// resource_status null.
		for (String resource_name : this.resources_name) {
			String url = Constants.getResourceApiURL("0123456789",
					resource_name);

			String resultDownloadResource;
			// "Test-Mock" is never fetched; a fixed string stands in for its downloaded content.
			if (resource_name.equals("Test-Mock"))
				resultDownloadResource = "{'test'':mock'}";
			else
				resultDownloadResource = loadResource(url);

			try {
				manageResultDownload(resource_name, resultDownloadResource);
			} catch (NoSuchAlgorithmException e) {
				ALog.e(e);
				this.resource_status.put(resource_name,"Error on check resource from network");
			}
		}

		// Layout of the payload: index 0 is the status map, 1 the boxed boolean verdict, 2 the
		// boxed mode.
		ACLApiResult<Object[]> apiResult = new ACLApiResult<Object[]>(apiID, new Object[] {this.resource_status, isResourceStatusOK(this.resource_status), mode});
		return apiResult;
	}

	private boolean isResourceStatusOK(HashMap<String, String> map_ressource_status) {

		//Check the response status of all resource.
		for (String resource_name : map_ressource_status.keySet()) {
			// The "title" key is ignored. Any other status starting with "Failed to" or "Error
			// on", or containing "are not equal", makes the whole check false. For example, "Local
			// and Downloaded description resource are not equal" gives false, while "OK" or "...
			// are equal" pass. An empty map gives true.
			if(!resource_name.equals("title")){
				if (map_ressource_status.get(resource_name).startsWith("Failed to")
						|| map_ressource_status.get(resource_name).startsWith(
								"Error on")
						|| map_ressource_status.get(resource_name).contains(
								"are not equal"))
					return false;
			}
		}

		return true;
	}

	private void manageResultDownload(String resource_name,String resultDownloadResource) throws NoSuchAlgorithmException {
		if (mode == 0) {

			// Failure is detected only by the "Failed to" prefix that loadResource puts on every
			// error message.
			if (resultDownloadResource.startsWith("Failed to"))
				resource_status.put(resource_name.replace("-", "_"),resultDownloadResource);
			else {
				
				// In mode 0 "Test-Mock" gets neither a status entry nor a file.
				if (!resource_name.equals("Test-Mock")) {
					resource_status.put(resource_name.replace("-", "_"), "OK");
					File resource_content_file = Utils.getExternalFile(context, resource_name.replace("-", "_"));
					Utils.writeOnFile(resultDownloadResource.getBytes(), resource_content_file);
				}
				
			}

		} else if (mode == 1) {

			// The local file name is the underscored key, so "Test-Mock" maps to "Test_Mock".
			File resource_content_file = Utils.getExternalFile(context, resource_name.replace("-", "_"));
			//Check if static resource is already in device cache.
			if (resource_content_file.exists()) {
				
				//Check if resource download was ok.
				if (resultDownloadResource.startsWith("Failed to")) {
					resource_status.put(resource_name.replace("-", "_"),
							resultDownloadResource);
				} else {

					byte[] resource_description = null;
					// For "Test-Mock" a fixed byte string replaces the file content. It differs
					// from the string execute supplies, so this path records "are not equal".
					if (resource_name.equals("Test-Mock"))
						resource_description = "{'test':'mockmock'}".getBytes();
					else
						resource_description = Utils.readOnFile(resource_content_file);

					// A null read is recorded as "Failed to access file content", which
					// isResourceStatusOK treats as a failure.
					if (resource_description != null) {

						String str_resource_description = new String(resource_description);
						// Compare local content with the downloaded content.
						if (str_resource_description.equals(resultDownloadResource)) 
							resource_status.put(resource_name.replace("-", "_"),"Local and Downloaded description resource are equal");
						else
							resource_status.put(resource_name.replace("-", "_"),"Local and Downloaded description resource are not equal");
							
					} else
						resource_status.put(resource_name.replace("-", "_"),"Failed to access file content");

				}

			} else {
				// Without a local copy, mode 1 acts like mode 0 and writes the file, this time
				// including "Test-Mock".
				if (resultDownloadResource.startsWith("Failed to"))
					resource_status.put(resource_name.replace("-", "_"), resultDownloadResource);
				else {
					resource_status.put(resource_name.replace("-", "_"),"OK");
					Utils.writeOnFile(resultDownloadResource.getBytes(), resource_content_file);
				}
			}

		}

	}

	/**
	 * Never throws. It returns the body on HTTP 200, or a message starting with "Failed to" on
	 * another status or on any exception, and callers detect failure by that prefix.
	 */
	private String loadResource(String url) {

		String resultDownloadResource;
		HttpClient client = null;

		try {

			HttpParams httpParameters = new BasicHttpParams();
			// The connection timeout is 10000 ms, applied only to opening the connection.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			client = new DefaultHttpClient(httpParameters);
			// Execute a GET request on the resource URL
			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));

			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode == 200)
				resultDownloadResource = APIHelper.inputStreamToString(resp.getEntity().getContent());
			else
				resultDownloadResource = "Failed to download resource from " + url + "with status : " + statusCode + "and responde : "+ APIHelper.parseResponseOnError(resp.getEntity().getContent());
		} catch (Exception e) {
			ALog.e(this.getClass(),"execute", e);
			resultDownloadResource = "Failed to url with exception : "
					+ e.getMessage();

		} finally {
			// Each call creates its own client, so its connection manager is shut down here on
			// success and on failure alike.
			if (client != null)
				client.getConnectionManager().shutdown();
		}

		return resultDownloadResource;
	}
	

}
