/*
 * Starts cart-related server requests in the background. Each public method builds one API call
 * object from its arguments and wraps it in a new ACLAsyncTask typed to the expected result. It
 * then hands that task the caller's callback and progress-dialog settings and executes it. The
 * class keeps no fields, so calls share no state and may be made in any order. Every method
 * returns void, so results reach callers only through the supplied callback. Each call object gets
 * the context, a literal 0 and the request values, forwarded unchanged; a few methods pass the two
 * tokens in a different order than their own parameters.
 */
package com.fenvotix.util;

import android.content.Context;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.api.cart.CartAdditionalDataApiCAll;
import com.fenvotix.api.cart.CartAddressPostApiCall;
import com.fenvotix.api.cart.CartCarrierGetListApiCall;
import com.fenvotix.api.cart.CartCarrierShipMethodPostApiCall;
import com.fenvotix.api.cart.CartCouponDeleteApiCall;
import com.fenvotix.api.cart.CartCouponPostApiCall;
import com.fenvotix.api.cart.CartDetailDeleteApiCall;
import com.fenvotix.api.cart.CartDetailPatchApiCall;
import com.fenvotix.api.cart.CartDetailPostApiCall;
import com.fenvotix.api.cart.CartDiscountGetApiCall;
import com.fenvotix.api.cart.CartGetApiCall;
import com.fenvotix.api.cart.CartHeaderGetApiCall;
import com.fenvotix.api.cart.CartHeaderPatchApiCall;
import com.fenvotix.api.cart.CartPostApiCall;
import com.fenvotix.api.cart.CartShipmentGetApiCall;
import com.fenvotix.api.cart.CouponGetApiCall;
import com.fenvotix.api.cart.RelayGetApiCall;
import com.fenvotix.model.cart.AdditionalData;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartAddress;
import com.fenvotix.model.cart.CartCarriers;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.CartHeader;
import com.fenvotix.model.cart.Coupon;
import com.fenvotix.model.cart.Discount;
import com.fenvotix.model.cart.Relay;
import com.fenvotix.model.cart.ShipMethod;
import com.fenvotix.model.cart.Shipment;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * With no instance fields, one instance can serve any number of requests, and separate calls
 * cannot affect each other through this object.
 */
public class CartNetworkHelper {
	
	// cart
	
	public void createCart(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callback,List<NameValuePair> postValues,boolean progresseEnable ,String progressText  ) {
		// Sends postValues to create a cart. The created Cart comes back only through the
		// callback, because this method returns as soon as the task is started.
		try {
			CartPostApiCall acApiCall; 
			acApiCall = new CartPostApiCall(context, 0,postValues);		
	
			// A fresh task is built on every call, so each request carries its own callback and
			// dialog settings. The same build, configure and execute steps repeat in every method
			// below.
			ACLAsyncTask<ACLApiResult<Cart>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Cart>>(context);
			// The callback, dialog flag and dialog text are all set before execute, so the task
			// already holds them when the request is started.
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progresseEnable);
			acAPIAsyncTask.setProgressText(progressText);
			
			// The call object is the single argument to execute. The request runs under the task,
			// and this method does not wait for it to finish.
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	
	public void getCartHeader(Context context,ACLAsyncTaskCompleteCallback<ACLApiResult<CartHeader>> callback, String cart_id ,boolean progresseEnabled , String progressText) {
		// Requests the header of the cart identified by cart_id. The callback receives an
		// ACLApiResult typed to CartHeader.
		try {
			CartHeaderGetApiCall acApiCall; 
			acApiCall = new CartHeaderGetApiCall(context, 0,cart_id);		
	
			ACLAsyncTask<ACLApiResult<CartHeader>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<CartHeader>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progresseEnabled);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	
	public void getCartAdditionalData(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<AdditionalData>> callback, String cart_token,boolean progressEnable ,String progressText  ) {
		try {

			CartAdditionalDataApiCAll acApiCall; 
			// Unlike getCartHeader, this request is keyed by cart_token rather than by a cart id,
			// and its result is typed to AdditionalData.
			acApiCall = new CartAdditionalDataApiCAll(context, 0,cart_token);		
	
			ACLAsyncTask<ACLApiResult<AdditionalData>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<AdditionalData>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progressEnable);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	
	public void getCart(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callback, String cart_id,String cart_token,boolean applyCoupon, 
			boolean useCart,boolean applyChanges,boolean progressEnaled,String progressText ) {
		try {
			CartGetApiCall acApiCall; 
			// The three booleans are forwarded in the order applyCoupon, useCart, applyChanges,
			// matching the parameter list. All three share a type, so a call site that swaps two
			// of them still compiles and sends different flags.
			acApiCall = new CartGetApiCall(context, 0,cart_id,cart_token,applyCoupon,useCart,applyChanges);		
	
			ACLAsyncTask<ACLApiResult<Cart>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Cart>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progressEnaled);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	
	//cart_details
	public void addOffer(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>> callback, String cart_token , String cart_id,List <NameValuePair> postValues, boolean showProgressDialog, String progressText ) {
		try {
			CartDetailPostApiCall acApiCall; 
			// Addresses the cart by both cart_token and cart_id and posts postValues under it. The
			// callback's result is typed to CartDetail.
			acApiCall = new CartDetailPostApiCall(context, 0,cart_token,cart_id,postValues);		
			ACLAsyncTask<ACLApiResult<CartDetail>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<CartDetail>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(showProgressDialog);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	public void updateCartDetail(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callback, String cart_token , String offer_id,String cart_detail_id, List <NameValuePair> postValues, boolean showProgressDialog, String progressText ) {
		try {
			CartDetailPatchApiCall acApiCall; 
			// Patches a single detail addressed by offer_id and cart_detail_id with postValues.
			// The callback receives an untyped Object[], whose contents are defined by the call
			// class, not here.
			acApiCall = new CartDetailPatchApiCall(context, 0,cart_token,offer_id,cart_detail_id,postValues);		
	
			ACLAsyncTask<ACLApiResult<Object[]>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Object[]>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(showProgressDialog);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	public void deleteCartDetail(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callback, String cart_token , String offer_id,String cart_detail_id, boolean showProgressDialog, String progressText ) {
		try {
			CartDetailDeleteApiCall acApiCall; 
			// This overload passes five constructor arguments, with no force flag, so
			// CartDetailDeleteApiCall chooses its own behaviour for that case.
			acApiCall = new CartDetailDeleteApiCall(context, 0,cart_token,offer_id,cart_detail_id);		
	
			ACLAsyncTask<ACLApiResult<Object[]>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Object[]>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(showProgressDialog);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	
	public void deleteCartDetail(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callback, String cart_token , String offer_id,String cart_details_id,boolean force_delete_all_cart_details, boolean progresseEnable ,String progressText) {
		try {
			CartDetailDeleteApiCall acApiCall; 
			// Forwards force_delete_all_cart_details as an extra constructor argument. Java picks
			// this overload over the one above only when the caller supplies that boolean, and
			// both deliver the same Object[] callback type.
			acApiCall = new CartDetailDeleteApiCall(context, 0,cart_token,offer_id,cart_details_id,force_delete_all_cart_details);		
	
			ACLAsyncTask<ACLApiResult<Object[]>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Object[]>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progresseEnable);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}

	}
	//cart header
	public void patchCartHeader(Context context,ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, String token, String cart_token, List<NameValuePair> postValues, boolean progressEnable,String progressText 	) {
		try {
			CartHeaderPatchApiCall acApiCall; 
			// Here token precedes cart_token, in the same order as this method's parameters, and
			// postValues follows them. The result is typed to Integer.
			acApiCall = new CartHeaderPatchApiCall(context, 0,token,cart_token,postValues);		
	
			ACLAsyncTask<ACLApiResult<Integer>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progressEnable);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}
		
	}
	
	//cart_carrier
	
	public void getCartCarriers(Context context,ACLAsyncTaskCompleteCallback<ACLApiResult<CartCarriers>> callback, String cart_token , String cart_country_id ,String cart_token_temp, boolean progresseEnable ,String progressText ) {
		try {
			CartCarrierGetListApiCall acApiCall; 
			// Forwards cart_token, cart_country_id and cart_token_temp in signature order, and the
			// callback receives a CartCarriers result.
			acApiCall = new CartCarrierGetListApiCall(context, 0,cart_token , cart_country_id,cart_token_temp );		
	
			ACLAsyncTask<ACLApiResult<CartCarriers>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<CartCarriers>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progresseEnable);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
			
			
		} finally {
		}
		
	}
	
	/**
	 * Every parameter except radius is a String passed through as is, including shipping cost and
	 * coordinates, so any number formatting is left to the caller.
	 */
	public void getRelays(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Relay>> callback, String query , String cart_token , String shipping_cost,
			String orderLatitude, String orderLongitude , String shipping_token ,String cart_country_id , String numberElement, String shipping_message,
			int radius,boolean showProgressDialog, String progressText ) {
		
		try {
			RelayGetApiCall acApiCall; 
			// Ten values follow the literal 0, in exactly the order of the signature. Because many
			// adjacent parameters are Strings, a call site that misorders them still compiles.
			acApiCall = new RelayGetApiCall(context, 0,query, cart_token , shipping_cost ,orderLatitude, orderLongitude,shipping_token,cart_country_id ,  numberElement,  shipping_message,  radius );		
	
			ACLAsyncTask<ACLApiResult<Relay>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Relay>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(showProgressDialog);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);	
			
		} finally {
		}
		
	}
    
	
	//cart address
	
	public void updateCartBilling(Context context,ACLAsyncTaskCompleteCallback<ACLApiResult<CartAddress>> callback, String token, String cart_token, String billing_addresse_id, boolean progressEnable,String progressText 	) {
		try {
			CartAddressPostApiCall acApiCall; 
			// The constructor receives cart_token before token, the reverse of this method's
			// parameter order, followed by billing_addresse_id. The result is typed to
			// CartAddress.
			acApiCall = new CartAddressPostApiCall(context, 0,cart_token,token,billing_addresse_id);		
	
			ACLAsyncTask<ACLApiResult<CartAddress>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<CartAddress>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progressEnable);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
		} finally {
		}
		
	}
	
	//cart_carrier _shipmethod
	
	public void sendShipmentMethods(Context context, ACLAsyncTaskCompleteCallback <ACLApiResult<ShipMethod>> callback, String token , String cart_token , String shipping_method,
			List<NameValuePair> postValues, boolean progressDialog , String progressText) {
		try {
			CartCarrierShipMethodPostApiCall acApiCall; 
			// The constructor again takes cart_token before token, reversing the parameter order,
			// then shipping_method and postValues. The result is typed to ShipMethod.
			acApiCall = new CartCarrierShipMethodPostApiCall(context, 0,cart_token,token,shipping_method,postValues);		
	
			ACLAsyncTask<ACLApiResult<ShipMethod>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<ShipMethod>>(context);
			acAPIAsyncTask.setCallback(callback);			
			acAPIAsyncTask.showProgressDialog(progressDialog);
			acAPIAsyncTask.setProgressText(progressText);
			
			acAPIAsyncTask.execute(acApiCall);
			
		} finally {
		}
		
	}
	
	//cart shipment
	
		public void getCartShipment(Context context, ACLAsyncTaskCompleteCallback <ACLApiResult<Shipment>> callback, String cart_token , boolean progressDialog , String progressText) {
			try {
				CartShipmentGetApiCall acApiCall; 
				// Needs only cart_token to request the shipment, and the callback receives a
				// Shipment result.
				acApiCall = new CartShipmentGetApiCall(context, 0,cart_token);		
		
				ACLAsyncTask<ACLApiResult<Shipment>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Shipment>>(context);
				acAPIAsyncTask.setCallback(callback);			
				acAPIAsyncTask.showProgressDialog(progressDialog);
				acAPIAsyncTask.setProgressText(progressText);
				
				acAPIAsyncTask.execute(acApiCall);
				
			} finally {
			}
			
	    }
		
		//ADDDELETECOUPON
		
		public void postCoupon(Context context, ACLAsyncTaskCompleteCallback <ACLApiResult<Map <String,String>>> callback, String code, String cart_token  , boolean progressDialog , String progressText) {
			try {
				CartCouponPostApiCall acApiCall; 
				// Passes the coupon code first and cart_token second. The callback's result is a
				// map from String to String, whose keys come from the call class.
				acApiCall = new CartCouponPostApiCall(context, 0,code,cart_token);		
		
				ACLAsyncTask<ACLApiResult<Map <String,String>>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Map <String,String>>>(context);
				acAPIAsyncTask.setCallback(callback);			
				acAPIAsyncTask.showProgressDialog(progressDialog);
				acAPIAsyncTask.setProgressText(progressText);
				
				acAPIAsyncTask.execute(acApiCall);
				
			} finally {
			}
			
	    }
		
		
		
		public void deleteCoupon(Context context,ACLAsyncTaskCompleteCallback <ACLApiResult<Integer>> callback, String cart_token , boolean progressDialog , String progressText) {
			try {
				CartCouponDeleteApiCall acApiCall; 
				// Unlike postCoupon, this request carries only cart_token and no coupon code. The
				// callback receives an Integer result.
				acApiCall = new CartCouponDeleteApiCall(context, 0,cart_token);		
		
				ACLAsyncTask<ACLApiResult<Integer>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(context);
				acAPIAsyncTask.setCallback(callback);			
				acAPIAsyncTask.showProgressDialog(progressDialog);
				acAPIAsyncTask.setProgressText(progressText);
				
				acAPIAsyncTask.execute(acApiCall);
				
			} finally {
			}
			
	    }
		
		//discount
		
		public void getDiscount(Context context,ACLAsyncTaskCompleteCallback <ACLApiResult<Discount>> callback, String cart_token_temp , boolean progressDialog , String progressText) {
			try {
				CartDiscountGetApiCall acApiCall; 
				// The only request here built from a value named cart_token_temp, rather than
				// cart_token, and its result is typed to Discount.
				acApiCall = new CartDiscountGetApiCall(context, 0,cart_token_temp);		
		
				ACLAsyncTask<ACLApiResult<Discount>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Discount>>(context);
				acAPIAsyncTask.setCallback(callback);			
				acAPIAsyncTask.showProgressDialog(progressDialog);
				acAPIAsyncTask.setProgressText(progressText);
				
				acAPIAsyncTask.execute(acApiCall);
				
			} finally {
			}
			
	    }
		
		//getCouponFromName
		
		public void getCouponFromName(Context context,ACLAsyncTaskCompleteCallback <ACLApiResult<Coupon>> callback, String searchValue , boolean progressDialog , String progressText) {
			try {
				CouponGetApiCall acApiCall; 
				// Sends only searchValue, with no cart token or id, so this lookup is not tied to
				// any particular cart. The callback receives a Coupon result.
				acApiCall = new CouponGetApiCall(context, 0,searchValue);		
		
				ACLAsyncTask<ACLApiResult<Coupon>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Coupon>>(context);
				acAPIAsyncTask.setCallback(callback);			
				acAPIAsyncTask.showProgressDialog(progressDialog);
				acAPIAsyncTask.setProgressText(progressText);
				
				acAPIAsyncTask.execute(acApiCall);
				
			} finally {
			}
			
	    }

}
