/*
 * Fetches the document upload lots of an order and returns them as an UploadLots object, where
 * each lot carries its mapped list of documents. execute asks
 * APIHelper.getApiResultFromCacheOrNetwork for a URL built from the token, user id and order id,
 * passing the constructor's request type, true, and this object as the parser. parseResponse reads
 * the body and returns a null payload for an empty body or one without "upload_lots"; otherwise it
 * maps each lot and its "documents" array. execute never returns null: a null or unrecognised
 * helper result becomes a result with a null payload.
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
import com.fenvotix.RDCApplication;
import com.fenvotix.model.account.Document;
import com.fenvotix.model.account.UploadLot;
import com.fenvotix.model.account.UploadLots;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Récupération des lots de documents envoyés pour une commande
 *
 */
public class UploadLotGetAPICall extends ACLApiCallAbstract<ACLApiResult<UploadLots>> {

	/**
	 * URL de la requête
	 */
	private String url;

	/**
	 * Forwarded unchanged to the cache-or-network helper; it stays 0 when the two-argument
	 * constructor is used.
	 */
	private int requestType;

	/**
	 * Constructeur
	 * @param context Contexte appelant
	 * @param apiResultCode Code de la requete
	 */
	public UploadLotGetAPICall(Context context, int apiResultCode) {
		// Leaves url null and requestType 0.
		super(context, apiResultCode);
	}

	/**
	 * Constructeur
	 * @param context Contexte appelant
	 * @param apiResultCode Code de la requête
	 * @param token Jeton du client connecté
	 * @param userId Identifiant du client
	 * @param orderId Identifiant de la commande
	 * @param requestType Type de la requete
	 */
	public UploadLotGetAPICall(Context context, int apiResultCode, String token, String userId, String orderId, int requestType) {
		super(context, apiResultCode);
		// The URL joins a fixed entity id with the token, user id and order id.
		url = Constants.getAccountUploadLotRequestGetURL("0123456789", token, userId, orderId);
		ALog.d(url);
		this.requestType = requestType;
	}

	@Override
	public ACLApiResult<UploadLots> parseResponse(InputStream response) throws ACLException {

		String jsonString = "";

		//Parsing la réponse du serveur
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(response));
			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			String line;

			while ((line = in.readLine()) != null) {
				sb.append(line+NL);
			}

			jsonString = sb.toString();

		} catch (Exception e) {
			// Read errors are logged and swallowed; jsonString is assigned only after the loop, so
			// it stays empty and the check below returns a null payload.
			ALog.e("", "parseResponse", e);
		}

		// An empty body, including one left empty by a read failure, yields a null payload instead
		// of a parse error.
		if(jsonString == null || jsonString.isEmpty())
		{
			return new ACLApiResult<UploadLots>(apiID, null);
		}

		JsonElement json = new JsonParser().parse(jsonString);
		JsonObject jsonObject = json.getAsJsonObject();

		// Checking for the key first turns a reply without lots into a null payload rather than an
		// exception; a present but empty array gives an UploadLots with an empty list.
		if(!jsonObject.has("upload_lots"))
			return new ACLApiResult<UploadLots>(apiID, null);

		Iterator<JsonElement> iterator = jsonObject.get("upload_lots").getAsJsonArray().iterator();
		JsonObject jObj;
		JsonObject jObj2;

		List<UploadLot> listUploadLot = new ArrayList<UploadLot>();

		//Parsing de chaque élément du résultat
		Gson gson = APIHelper.getGson();

		while (iterator.hasNext()) {

			//Parsing d'un lot
			jObj = iterator.next().getAsJsonObject();
			// Gson maps the lot's own fields; its nested documents are mapped one by one below.
			UploadLot ul = gson.fromJson(jObj, UploadLot.class);

			// A lot without a "documents" key keeps what Gson mapped and gets no setDocuments
			// call; an empty array sets an empty list.
			if(jObj.has("documents"))
			{
				Iterator<JsonElement> iterator2 = jObj.get("documents").getAsJsonArray().iterator();
				List<Document> listDocs = new ArrayList<Document>();

				Document doc;

				while(iterator2.hasNext()){
					jObj2 = iterator2.next().getAsJsonObject();
					doc = gson.fromJson(jObj2, Document.class);
					listDocs.add(doc);
				}

				ul.setDocuments(listDocs);
			}

			listUploadLot.add(ul);
		}

		// Built only after every lot has been parsed; a non-object element anywhere makes
		// getAsJsonObject throw, so no partial list is returned.
		UploadLots uploadLots = new UploadLots();
		uploadLots.setListUploadLot(listUploadLot);

		return new ACLApiResult<UploadLots>(apiID, uploadLots);
	}

	@Override
	public ACLApiResult<UploadLots> execute() throws ACLException, TimeoutException {

		Context ctx = RDCApplication.getInstance().getApplicationContext();

		// Unlike the search calls, no parameters are sent and the last argument is true;
		// requestType comes from the constructor.
		Object objectResult = APIHelper.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null, requestType, null, true);

		ACLApiResult<UploadLots> apiResult;

		if (objectResult == null) {
			// A null helper result is wrapped, so callers check the payload rather than the
			// result.
			apiResult = new ACLApiResult<UploadLots>(apiID, null);
		} else {
			if (objectResult instanceof ACLApiResult<?>) {
				// A wrapper is reused only when it holds an UploadLots; any other payload, or a
				// bare object of another type, yields a null payload.
				if (((ACLApiResult<?>)objectResult).getResult() != null && ((ACLApiResult<?>)objectResult).getResult() instanceof UploadLots) {
					apiResult = ((ACLApiResult<UploadLots>)objectResult);
				} else {
					apiResult = new ACLApiResult<UploadLots>(apiID, null);
				}
			} else if (objectResult instanceof UploadLots) {
				apiResult = new ACLApiResult<UploadLots>(apiID, (UploadLots)objectResult);
			} else {
				apiResult = new ACLApiResult<UploadLots>(apiID, null);
			}
		}

		return apiResult;
	}

}
