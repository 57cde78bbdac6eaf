/*
 * Starts asynchronous fetches of one offer's data: details, accessories, cross-sell, services,
 * reviews, shipments, basic and extended characteristics, plus a merchant's CGV. Each method that
 * takes a context follows the same steps: build the matching API call from the context, 0 and the
 * identifier, wrap it in an ACLAsyncTask typed to the result, attach the caller's callback, set
 * whether a progress dialog shows and its text, then execute with the call as the only array
 * element. Results reach the caller only through that callback; the methods return nothing and
 * keep no state, so one instance can serve many requests.
 */
package com.fenvotix.util;

import android.content.Context;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.api.offer.OfferAccessoryApiCall;
import com.fenvotix.api.offer.OfferApiCall;
import com.fenvotix.api.offer.OfferCharacteristicsApiCall;
import com.fenvotix.api.offer.OfferCharacteristicsExtendedApiCall;
import com.fenvotix.api.offer.OfferCrossSellApiCall;
import com.fenvotix.api.offer.OfferReviewApiCall;
import com.fenvotix.api.offer.OfferServiceApiCall;
import com.fenvotix.api.offer.OfferShipmentApiCall;
import com.fenvotix.api.offer.SearchNavMerchantCGVApiCall;
import com.fenvotix.model.MerchantCGV;
import com.fenvotix.model.offer.Accessories;
import com.fenvotix.model.offer.CrossSell;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.model.offer.Reviews;
import com.fenvotix.model.offer.Service;
import com.fenvotix.model.offer.Shipments;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds no instance fields, so a serialized instance carries no request data.
 */
public class OfferNetworkHelper implements Serializable{
	private static final long serialVersionUID = 4975560761527504290L;
	
	public void getOffer(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>> callback, String offer_reference,boolean showProgressDialog,String messageProgressDialog) {
		// The second argument is 0 for every call built here; its meaning belongs to the API call
		// classes.
		OfferApiCall acApiCall = new OfferApiCall(context, 0, offer_reference);
		// The task is typed to the whole ACLApiResult, so the callback must accept exactly
		// ACLApiResult<Offer>.
		ACLAsyncTask<ACLApiResult<Offer>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Offer>>(context);		
		// The callback is attached before execute, since it is the only way the result reaches the
		// caller.
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(showProgressDialog);
		acAPIAsyncTask.setProgressText(messageProgressDialog);
		// The call travels in a one-element ACLApiCallAbstract array, the form execute takes.
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}
	

	/**
	 * A new task is created per call, so concurrent requests never share a task.
	 */
	public void getAccessories(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Accessories>> callback, String offer_reference,boolean showProgressDialog,String messageProgressDialog) {
		OfferAccessoryApiCall acApiCall = new OfferAccessoryApiCall(context, 0, offer_reference);
		ACLAsyncTask<ACLApiResult<Accessories>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Accessories>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(showProgressDialog);
		acAPIAsyncTask.setProgressText(messageProgressDialog);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}
	public void getAttributes() {}
	/**
	 * Same sequence as getOffer, with progressEnabled and loadingText in the roles of
	 * showProgressDialog and messageProgressDialog.
	 */
	public void getCrossSell(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<CrossSell >> callback, String offer_reference,boolean progressEnabled,String loadingText) {
		OfferCrossSellApiCall acApiCall = new OfferCrossSellApiCall(context, 0, offer_reference);
		ACLAsyncTask<ACLApiResult<CrossSell>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<CrossSell>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(progressEnabled);
		acAPIAsyncTask.setProgressText(loadingText);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}

	/**
	 * Identified by offer_id rather than an offer reference; the value goes to OfferServiceApiCall
	 * unchanged.
	 */
	public void getServices(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Service>> callback, String offer_id,boolean progressEnabled,String loadingText) {
		OfferServiceApiCall acApiCall = new OfferServiceApiCall(context, 0, offer_id);
		ACLAsyncTask<ACLApiResult<Service>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Service>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(progressEnabled);
		acAPIAsyncTask.setProgressText(loadingText);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
		
	}

	public void getCharacteristic() {}
	public void getCharacteristicExtended() {}
	/**
	 * Fetches reviews for the offer reference, using getOffer's parameter names and order of
	 * steps.
	 */
	public void getReviews(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Reviews>> callback, String offer_reference,boolean showProgressDialog,String messageProgressDialog) {
		OfferReviewApiCall acApiCall = new OfferReviewApiCall(context, 0, offer_reference);
		ACLAsyncTask<ACLApiResult<Reviews>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Reviews>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(showProgressDialog);
		acAPIAsyncTask.setProgressText(messageProgressDialog);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}
	/**
	 * Same pattern for shipments, delivered as ACLApiResult<Shipments>.
	 */
	public void getShipments(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Shipments>> callback, String offer_reference,boolean showProgressDialog,String messageProgressDialog) {
		OfferShipmentApiCall acApiCall = new OfferShipmentApiCall(context, 0, offer_reference);
		ACLAsyncTask<ACLApiResult<Shipments>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Shipments>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(showProgressDialog);
		acAPIAsyncTask.setProgressText(messageProgressDialog);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}

	/**
	 * The result is a string-to-string map, and the extended variant below yields the same type,
	 * so one callback type fits both.
	 */
	public void getCharacteristic(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<HashMap<String, String>>> callback, String offer_reference,boolean progressEnabled,String loadingText) {
		OfferCharacteristicsApiCall acApiCall = new OfferCharacteristicsApiCall(context, 0, offer_reference);
		ACLAsyncTask<ACLApiResult<HashMap<String, String>>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<HashMap<String, String>>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(progressEnabled);
		acAPIAsyncTask.setProgressText(loadingText);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}
	public void getCharacteristicExtended(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<HashMap<String, String>>> callback, String offer_reference,boolean progressEnabled,String loadingText) {
		OfferCharacteristicsExtendedApiCall acApiCall = new OfferCharacteristicsExtendedApiCall(context, 0, offer_reference);
		ACLAsyncTask<ACLApiResult<HashMap<String, String>>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<HashMap<String, String>>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(progressEnabled);
		acAPIAsyncTask.setProgressText(loadingText);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}
	/**
	 * Takes a merchant id instead of an offer reference and builds a SearchNavMerchantCGVApiCall
	 * from it.
	 */
	public void getMerchantCGV(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<MerchantCGV>> callback, String idMerchant,boolean progressEnabled,String loadingText) {
		SearchNavMerchantCGVApiCall acApiCall = new SearchNavMerchantCGVApiCall(context, 0, idMerchant);
		ACLAsyncTask<ACLApiResult<MerchantCGV>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<MerchantCGV>>(context);		
		acAPIAsyncTask.setCallback(callback);
		acAPIAsyncTask.showProgressDialog(progressEnabled);
		acAPIAsyncTask.setProgressText(loadingText);
		acAPIAsyncTask.execute(new ACLApiCallAbstract[]{acApiCall});
	}
}
