/*
 * Uploads a document image together with order and user fields to an account endpoint as a
 * multipart POST, and reports the HTTP status that comes back. The full constructor builds the
 * target URL from the token and user id. execute() assembles the text fields, adds the bitmap as
 * PNG bytes when one is given, sends the request with a fresh DefaultHttpClient and shuts that
 * client down afterwards. parseResponse reads the stream to its end but always returns SC_OK, so
 * only execute() carries the server's real status. getLocalIpAddress supplies the user_ip field
 * from the device's network interfaces.
 */
package com.fenvotix.api.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.fenvotix.Constants;
import com.fenvotix.util.ALog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadLotPostAPICall extends ACLApiCallAbstract<ACLApiResult<Integer>>{
	
	private String orderId;
	private String userId;
	private String userIp;
	private String emailId;
	private String customerId;
	private String userMessage;
	private String documentType;
	private Bitmap img;
	/**
	 * Only the full constructor sets this; the two-argument constructor leaves it null.
	 */
	private String url;
	private int requestType;

	public UploadLotPostAPICall(Context context, int apiID) {
		super(context, apiID);
	}
	
	/**
	 * The token is used only to build the URL and is not kept as a field.
	 */
	public UploadLotPostAPICall(Context context, int apiID, String token, String userId, String orderId, Bitmap img, String documentType, String userMessage ,int requestType) {
		super(context, apiID);
		this.img = img;
		this.userId = userId;
		this.orderId = orderId;
		this.documentType = documentType;
		this.userMessage = userMessage;
		url = Constants.getAccountUploadLotRequestPostURL("0123456789", token, userId);
		ALog.d(url);
		this.requestType = requestType;
	}

	@Override
	public ACLApiResult<Integer> parseResponse(InputStream response) throws ACLException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			String resultString = sb.toString();
			
		} catch(Exception e) {
			ALog.e("", "parseResponse", e);
		}
		return new ACLApiResult<Integer>(apiID, HttpStatus.SC_OK);
	}

	@Override
	public ACLApiResult<Integer> execute() throws ACLException, TimeoutException {
		// Stays SC_NOT_FOUND (404) if anything throws before a response arrives, because the catch
		// below only prints the stack trace.
		ACLApiResult<Integer> apiResult = new ACLApiResult<Integer>(apiID, HttpStatus.SC_NOT_FOUND);	
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			// Multipart Requests. Sending both image and text 
			String boundary = "-------------" + System.currentTimeMillis();
			httppost.setHeader("Content-type", "multipart/form-data; boundary="+boundary);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create(); 
		    builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		    builder.setBoundary(boundary);
		    builder.addTextBody("order_id",orderId);
		    builder.addTextBody("user_id",userId);
		    // This is null when no non-loopback address is found or when the lookup throws.
		    builder.addTextBody("user_ip",getLocalIpAddress());
		    // email_id is sent as the fixed value "1", and customer_id reuses userId.
		    builder.addTextBody("email_id","1");
		    builder.addTextBody("customer_id",userId);
		    builder.addTextBody("document_type",documentType);
		    builder.addTextBody("user_message",userMessage);
		    builder.addTextBody("is_mobile","1");
		    // The file part is added only when a bitmap was given. PNG is lossless, so Android
		    // ignores the quality value of 100.
		    if(img!=null)
		    {
		    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    img.compress(Bitmap.CompressFormat.PNG, 100, stream);
			    byte[] byte_arr = stream.toByteArray();
	
			    // The part is named "files" and carries the fixed filename "test".
			    ByteArrayBody fileBody = new ByteArrayBody(byte_arr, "test");
			    builder.addPart("files", fileBody);
		    }
		    HttpEntity yourEntity = builder.build(); 
		    httppost.setEntity(yourEntity);
		    HttpResponse response = httpclient.execute(httppost);
		    // The server's status replaces the 404 default, and error statuses are kept as they
		    // are.
		    apiResult = new ACLApiResult<Integer>(apiID, response.getStatusLine().getStatusCode());
		    HttpEntity responseEntity = response.getEntity();
		    if (responseEntity != null) {
		    	// Draining the entity frees the connection before the manager shuts down.
		    	responseEntity.consumeContent();
		    }
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so every call gets its own client, which is never
			// reused.
			httpclient.getConnectionManager().shutdown();
		}
		return apiResult;
	}
	
	/**
	 * Returns the first non-loopback address of the first interface that has one, in enumeration
	 * order, which may be an IPv6 address. It returns null when none exists or the lookup throws.
	 */
	private String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (Exception ex) {
	        Log.e("IP Address", ex.toString());
	    }
	    return null;
	}

}
