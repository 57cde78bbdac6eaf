package com.fenvotix.api.account;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.util.ALog;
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

/**
 * Fetches the user's address list, which can be filtered by address type.
 */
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
		// With no type, the URL comes from the POST URL builder, but execute still sends a GET to
		// it.
		url = Constants.getAccountAddressPostURL("0123456789", token_id);
	}

	public AddressGetListAPICall(Context context, int apiID,String token_id, int requestGet,int typeAddress) {
		super(context, apiID);
		requestType = 2;
		// typeAddress 1 or 2 picks a filtered URL. Any other value falls back to the full list.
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
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			jsonString = sb.toString();

		} catch (Exception e) {
			ALog.e("", "parseResponse", e);
		}

				/* Get back user's addresses */
		Addresses addresses = new Addresses();

		// An empty body gives an Addresses object flagged with status -1, not a null payload.
		if (jsonString != null && !jsonString.isEmpty()) {
			JsonParser parser=new JsonParser();
			JsonElement json=parser.parse(jsonString);
			JsonObject jsonObject=json.getAsJsonObject();

			// A JSON object without "addresses" also gives status -1. An empty array gives status
			// 1 with an empty list.
			if (jsonObject.has("addresses")){
				JsonArray array=jsonObject.get("addresses").getAsJsonArray();
				Iterator<JsonElement> iterator=array.iterator();
				List<Address> listAddress=new ArrayList<Address>();
				while (iterator.hasNext()){
					JsonElement json2=iterator.next();

					JsonObject jObj=json2.getAsJsonObject();
					Address address = new Address();

					// A key missing from an entry is treated as JSON null. A key whose value is
					// JSON null just leaves that field unset.
					for (String key : new String[] {"access_code", "address1", "address2", "address_id",
							"address_name", "address_type", "city", "company", "country", "default", "fax",
							"firstname", "gender", "last_update", "lastname", "mobile_phone", "phone", "rcs",
							"user_id", "work_phone", "zip"}) {
						if (!jObj.has(key)) {
							jObj.add(key, JsonNull.INSTANCE);
						}
					}

					if (!jObj.get("access_code").isJsonNull()){
						address.setAccess_code(jObj.get("access_code").getAsString());
					}

					if (!jObj.get("address1").isJsonNull()){
						address.setAddress1(jObj.get("address1").getAsString());
					}

					if (!jObj.get("address2").isJsonNull()){
						address.setAddress2(jObj.get("address2").getAsString());
					}

					if (!jObj.get("address_id").isJsonNull()){
						address.setAddress_id(jObj.get("address_id").getAsString());
					}

					if (!jObj.get("address_name").isJsonNull()){
						address.setAddress_name(jObj.get("address_name").getAsString());
					}

					if (!jObj.get("address_type").isJsonNull()){
						address.setAddress_type(jObj.get("address_type").getAsString());
					}

					if (!jObj.get("city").isJsonNull()){
						address.setCity(jObj.get("city").getAsString());
					}

					if (!jObj.get("company").isJsonNull()){
						address.setCompany(jObj.get("company").getAsString());
					}

					if (!jObj.get("country").isJsonNull()){
						address.setCountry(jObj.get("country").getAsString());
					}

					if (!jObj.get("default").isJsonNull()){
						address.setDefault(jObj.get("default").getAsString());
					}

					if (!jObj.get("fax").isJsonNull()){
						address.setFax(jObj.get("fax").getAsString());
					}

					if (!jObj.get("firstname").isJsonNull()){
						address.setFirstname(jObj.get("firstname").getAsString());
					}

					if (!jObj.get("gender").isJsonNull()){
						address.setGender(jObj.get("gender").getAsString());
					}

					if (!jObj.get("last_update").isJsonNull()){
						address.setLast_update(jObj.get("last_update").getAsString());
					}

					if (!jObj.get("lastname").isJsonNull()){
						address.setLastname(jObj.get("lastname").getAsString());
					}

					if (!jObj.get("mobile_phone").isJsonNull()){
						address.setMobile_phone(jObj.get("mobile_phone").getAsString());
					}

					if (!jObj.get("phone").isJsonNull()){
						address.setPhone(jObj.get("phone").getAsString());
					}

					if (!jObj.get("rcs").isJsonNull()){
						address.setRcs(jObj.get("rcs").getAsString());
					}

					if (!jObj.get("user_id").isJsonNull()){
						address.setUser_id(jObj.get("user_id").getAsString());
					}

					if (!jObj.get("work_phone").isJsonNull()){
						address.setWork_phone(jObj.get("work_phone").getAsString());
					}

					if (!jObj.get("zip").isJsonNull()){
						address.setZip(jObj.get("zip").getAsString());
					}

					// Entries are added in the same order as the JSON array.
					listAddress.add(address);

				}

				// 1 marks a parsed list and -1 an empty or unusable body. Any other value is an
				// HTTP status set by execute.
				addresses.setStatusCode(1);
				addresses.setAddresses(listAddress);

			}else {
				addresses = new Addresses(true);
				addresses.setStatusCode(-1);
				addresses.setReasonPhrase("not addresses json");
			}


		}else {
			addresses = new Addresses(true);
			addresses.setStatusCode(-1);
			addresses.setReasonPhrase("json empty");
		}

		return new ACLApiResult<Addresses>(apiID, addresses);
	}

	@Override
	public ACLApiResult<Addresses> execute() throws ACLException, TimeoutException {

		ACLApiResult<Addresses> apiResult = null;
		HttpParams httpParameters = new BasicHttpParams();
		// 10 000 ms connection timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {

			HttpResponse resp = client.execute(APIHelper.getHttpGetRequest(url));
			int statusCode = resp.getStatusLine().getStatusCode();

			if ( statusCode == 200) {
				// An exception thrown while parsing is caught below and leaves apiResult null.
				apiResult = parseResponse(resp.getEntity().getContent());
			} else {
				Addresses address = new Addresses(true);
				address.setStatusCode(statusCode);
				address.setReasonPhrase(APIHelper.parseResponseOnError(resp.getEntity().getContent()));
				apiResult = new ACLApiResult<Addresses>(apiID, address);
			}

		} catch (Exception e) {
			ALog.e(getClass(), "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		// Null if the request or the parsing throws.
		return apiResult;
	}

}
