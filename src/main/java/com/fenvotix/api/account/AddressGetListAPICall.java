/*
 * Retrieves a list of account addresses with HTTP GET and returns them as an Addresses holder
 * inside an ACLApiResult. The constructor chooses the URL: typeAddress 1 or 2 is passed to
 * Constants' address-get URL, while any other value, and the four-argument constructor, use the
 * address-collection URL. parseResponse maps each element of the "addresses" array through
 * AccountMappingObjectUtil. A missing array or an empty body gives an Addresses with status -1 and
 * a reason text. execute treats status codes and exceptions the same way as the single-address
 * GET.
 */
package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.util.ALog;
import com.fenvotix.util.AccountMappingObjectUtil;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AddressGetListAPICall extends ACLApiCallAbstract<ACLApiResult<Addresses>> {

	private String url;
	private int requestType;

	public AddressGetListAPICall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * To get the user's addresses
	 * @param context
	 * @param apiID
	 * @param token_id
	 */
	public AddressGetListAPICall(Context context, int apiID, String token_id, int requestGet) {
		super(context, apiID);
		requestType = 2;
		// Same URL as the fallback branch of the five-argument constructor.
		url = Constants.getAccountAddressPostURL("0123456789", token_id);
	}

	public AddressGetListAPICall(Context context, int apiID,String token_id, int requestGet,int typeAddress) {
		super(context, apiID);
		requestType = 2;
		// E.g. typeAddress 2 passes 2 to the get-URL builder, while 0 or 3 falls through to the
		// collection URL.
		if (typeAddress==2) {
			url = Constants.getAccountAddressGetURL("0123456789", token_id, 2);
		}else if (typeAddress==1) {
			url = Constants.getAccountAddressGetURL("0123456789", token_id, 1);
		}else {
			url = Constants.getAccountAddressPostURL("0123456789", token_id);
		}
	}


	@Override
	public ACLApiResult<Addresses> parseResponse(InputStream response) throws ACLException {

		String jsonString = "";
		try {

			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// readLine drops terminators, so each line is rejoined with the platform separator.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();

		} catch (Exception e) {
			// After a read error jsonString stays "", so the "json empty" branch below reports it.
			ALog.e("", "parseResponse", e);
		}

				/* Get back user's addresses */
		Addresses addresses = new Addresses();

		// Any non-empty body is parsed; Gson throws if it is not a JSON object.
		if (jsonString != null && !jsonString.isEmpty()) {
			JsonParser parser=new JsonParser();
			JsonElement json=parser.parse(jsonString);
			JsonObject jsonObject=json.getAsJsonObject();

			// Without this key the holder is replaced by an error object instead of an empty list.
			if (jsonObject.has("addresses")){
				// Gson throws if the value is not an array, for example a JSON null.
				JsonArray array=jsonObject.get("addresses").getAsJsonArray();
				Iterator<JsonElement> iterator=array.iterator();
				List<Address> listAddress=new ArrayList<Address>();
				while (iterator.hasNext()){
					JsonElement json2=iterator.next();

					// Each element must be a JSON object; it is mapped into its own Address, and
					// the array order is kept.
					JsonObject jObj=json2.getAsJsonObject();
					Address address = new Address();

					AccountMappingObjectUtil.setAddress(jObj, address);

					listAddress.add(address);

				}

				// Status 1 marks success even when the array is empty, so [] gives a successful,
				// empty list.
				addresses.setStatusCode(1);
				addresses.setAddresses(listAddress);

			}else {
				addresses = new Addresses(true);
				// -1 separates parse failures from real HTTP codes set in execute.
				addresses.setStatusCode(-1);
				addresses.setReasonPhrase("not addresses json");
			}


		}else {
			addresses = new Addresses(true);
			addresses.setStatusCode(-1);
			addresses.setReasonPhrase("json empty");
		}

		// The payload here is never null; failures are described in the holder itself.
		return new ACLApiResult<Addresses>(apiID, addresses);
	}

	@Override
	public ACLApiResult<Addresses> execute() throws ACLException, TimeoutException {

		ACLApiResult<Addresses> apiResult = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();

			// Only exactly 200 is parsed; any other code carries the error text from APIHelper.
			if ( statusCode == 200) {
				apiResult = parseResponse(resp.getEntity().getContent());
			} else {
				Addresses address = new Addresses(true);
				address.setStatusCode(statusCode);
				address.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
				apiResult = new ACLApiResult<Addresses>(apiID, address);
			}

		} catch (Exception e) {
			// The exception is logged and swallowed, so the caller gets null.
			ALog.e(getClass(), "execute", e);
		} finally {
			// Runs on every path and releases the client's connections.
			client.getConnectionManager().shutdown();
		}

		return apiResult;
	}

}
