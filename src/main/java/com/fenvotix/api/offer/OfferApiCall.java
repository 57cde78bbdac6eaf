/*
 * Fetches one offer by reference and assembles an Offer from the JSON reply. A Product, a Merchant
 * and a list of advantage strings are each mapped from the same top-level JSON object and attached
 * to the Offer before setOffer fills the offer itself. The three-argument constructor builds the
 * URL. execute passes it with this call to APIHelper's cache-or-network lookup and normalises what
 * comes back into an ACLApiResult<Offer>.
 */
package com.fenvotix.api.offer;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvotix.Constants;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.offer.Merchant;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.model.offer.Product;
import com.fenvotix.util.ALog;
import com.fenvotix.util.APIHelper;
import com.fenvotix.util.OfferMappingObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class OfferApiCall extends ACLApiCallAbstract<ACLApiResult<Offer>> {

	private String url = null;

	public OfferApiCall(Context context, int apiID) {
		super(context, apiID);
	}

	/**
	 * offer_ref must not be null, because contains is called on it directly.
	 */
	public OfferApiCall(Context context, int apiID, String offer_ref) {
		super(context, apiID);
		// Only references holding a slash are encoded, so "A/B" becomes "A%2FB". Others go into
		// the URL exactly as given.
		String offerRefEncoded = offer_ref;
		// references containing "/" are URL-encoded before building the URL
		if (offer_ref.contains("/")) {
			try {
				// If encoding throws, the exception is dropped and the raw reference is used.
				offerRefEncoded = URLEncoder.encode(offer_ref, "UTF8");
			} catch (Exception e) {
			}
		}
		url = Constants.getOfferURL("0123456789", offerRefEncoded);

		ALog.d("Offer API -> " + url);
	}

	@Override
	public ACLApiResult<Offer> parseResponse(InputStream response)
			throws ACLException {
		ACLApiResult<Offer> apiResult = null;
		String jsonString = APIHelper.inputStreamToString(response);
		if (jsonString != null && !jsonString.equals("")) {

			JsonElement json = new JsonParser().parse(jsonString);
			JsonObject jObj = json.getAsJsonObject();

			// The three sub-objects are attached first and setOffer runs last, all reading the
			// same jObj.
			Offer offer = new Offer();
			Product prod = new Product();
			OfferMappingObject.setProduct(jObj, prod);

			offer.setProduct(prod);
			Merchant merch = new Merchant();
			OfferMappingObject.setMerchant(jObj, merch);
			offer.setMerchant(merch);
			List<String> advantages = new ArrayList<String>();
			OfferMappingObject.setAdvantages(jObj, advantages);
			offer.setAdvantages(advantages);
			OfferMappingObject.setOffer(jObj, offer);
			// Set after all mapping, so a parsed reply is marked 1 whatever the mapping did to the
			// status.
			offer.setStatusCode(1);
			apiResult = new ACLApiResult<Offer>(apiID, offer);
		} else {
			// An empty or null body gives an Offer built with the true flag, status -1 and
			// "json_empty" instead of a null result.
			Offer offer = new Offer(true);
			offer.setStatusCode(-1);
			offer.setReasonPhrase("json_empty");
			apiResult = new ACLApiResult<Offer>(apiID, offer);
		}
		return apiResult;
	}

	@Override
	public ACLApiResult<Offer> execute() throws ACLException, TimeoutException {
		ACLApiResult<Offer> apiResult = null;
		/**
		 * The current application context
		 */
		Context ctx = RDCApplication.getInstance().getApplicationContext();
		ALog.i("URL Offer : " + url);

		/**
		 * The result comes from the cache or from the network
		 */
		Object objectResult = APIHelper
				.getApiResultFromCacheOrNetwork(ctx, url, this, getClass(), null);
		// A null from the helper becomes a wrapper holding null, and a bare Offer is wrapped with
		// this call's apiID.
		if (objectResult == null) {
			apiResult = new ACLApiResult<Offer>(apiID, null);
		} else if (objectResult instanceof ACLApiResult) {
			if (((ACLApiResult<Offer>) objectResult).getResult() != null
					&& ((ACLApiResult<Offer>) objectResult).getResult() instanceof Offer) {
				apiResult = (ACLApiResult<Offer>) objectResult;
			} else {
				// A cached ACLApiResult with a null or non-Offer result makes execute return null
				// outright.
				apiResult = null;
			}
		} else if (objectResult instanceof Offer) {
			apiResult = new ACLApiResult<Offer>(apiID, (Offer) objectResult);
		} else {
			apiResult = new ACLApiResult<Offer>(apiID, null);
		}
		return apiResult;
	}

}
