/*
 * Keeps one process-wide Cart in the static CART field and sends every cart request through that
 * cart's network_helper, using the cart id stored by SharedPreferencesUtility as the key for
 * server calls. init must run first. It either rebuilds CART from the stored id or asks the server
 * to create a cart, then stores the new id and patches the header with the user id. It also fills
 * the map that getStatusCode reads. Most request methods read the stored id and the account token
 * (empty when not authenticated), and return early or take another path when no id is stored.
 * reset drops the stored id and the related shipping state, so the next request starts with no
 * cart.
 */
package com.fenvotix.util;

import android.app.Activity;
import android.content.Context;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.ChooseShipperFragment;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.CartHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartUtility {

	public static String urlPrefixImageOffer = "http://cdn.shop.example";

	/**
	 * Filled only by init, and getStatusCode reads it without a null check, so init must run
	 * before any status lookup.
	 */
	private static HashMap<String, String> mapStatusCodeOffer;
	/**
	 * Shared cart for the whole app; every request method calls CART.network_helper, so init or
	 * reset must have set it first.
	 */
	public static Cart CART = null;

	/**
	 * With a stored id, only the id is set locally; the header and details stay empty until a load
	 * call fills them.
	 */
	public static void init(final Context context) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		if (cart_id != null) {
			CART = new Cart();
			CART.setId(Integer.valueOf(cart_id));
		} else {
			CART = null;
			CART = new Cart();
			// Same four creation parameters as in addToCart and the five-argument loadCart;
			// user_id is an empty string when nobody is logged in.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("channel_id", context.getString(R.string.channel_id)));
			nvps.add(new BasicNameValuePair("insert_channel_id", context.getString(R.string.channel_id)));
			nvps.add(new BasicNameValuePair("cart_type", "normal"));
			nvps.add(new BasicNameValuePair("user_id", Constants.getAccountInstance().getAuthentification() != null ? Constants.getAccountInstance().getAuthentification().getUser_id() : ""));

			// Creation runs without a progress dialog (false, null text) and reports through an
			// anonymous callback rather than one supplied by the caller.
			CART.network_helper.createCart(context, new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

				@Override
				public void onResult(ACLApiResult<Cart> result) {
					// Only status code 1 counts as success; any other result or an error leaves no
					// id stored, so later calls take their no-cart paths.
					if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
						setCartHeader(result.getResult().getHeader());
						// The id is saved before patchCartHeader runs, because patchCartHeader
						// reads it back from the shared preferences and would otherwise report
						// code 0 without patching.
						String cart_id = Integer.toString(result.getResult().getId());
						// Store cart in Shared prefs
						SharedPreferencesUtility.setCartId(context, cart_id);
						// Patch cart
						patchCartHeader(context, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

							@Override
							public void onResult(ACLApiResult<Integer> result) {

							}

							@Override
							public void onError() {

							}

						});
					}
				}

				@Override
				public void onError() {

				}
			}, nvps, false, null);

		}

		// Rebuilt on every init, whichever branch ran above, so status lookups work even when no
		// cart exists yet.
		mapStatusCodeOffer = new HashMap<String, String>();

		mapStatusCodeOffer.put("not_available", context.getString(R.string.not_available));
		mapStatusCodeOffer.put("unavailable", context.getString(R.string.unavailable));
		mapStatusCodeOffer.put("restocking", context.getString(R.string.restocking));
		mapStatusCodeOffer.put("upon_request", context.getString(R.string.upon_request));
		mapStatusCodeOffer.put("preorder", context.getString(R.string.preorder));
		mapStatusCodeOffer.put("available", context.getString(R.string.available));
	}

	/**
	 * CART is replaced with an empty Cart rather than left null, so later calls through
	 * CART.network_helper still have a helper. The relay id, stored cart id and per-merchant
	 * shipping list are cleared, and the count shown by BaseFragmentActivity is set to "0".
	 */
	public static void reset(Context context) {
		CART = null;
		CART = new Cart();
		ChooseShipperFragment.setRelayId(null);
		SharedPreferencesUtility.setCartId(context, null);
		ChooseShipperFragment.shippingList_by_merchant.clear();
		BaseFragmentActivity.setCount("0");
	}

	/**
	 * Known codes map to their string resources; any other code, including null, falls back to a
	 * fixed text. For example "preorder" returns the preorder resource, while "discontinued"
	 * returns the fallback.
	 */
	public static String getStatusCode(final String status_code) {
		return mapStatusCodeOffer.containsKey(status_code) ? mapStatusCodeOffer.get(status_code) : "Info stock non disponible";
	}

	/**
	 * Unlike addToCart, this requires an existing cart and throws IllegalStateException instead of
	 * creating one; the response goes to callbackCartDetail.
	 */
	public static void addServiceToCart(final Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCart, final ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>> callbackCartDetail, final String service_id, final String detail_id) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		String token = "";
		if (cart_id == null) {
			throw new IllegalStateException("You are trying to add a service in an non-existing cart");
		} else {
			if (Constants.getAccountInstance() != null && Constants.getAccountInstance().getAuthentification() != null)
				token = Constants.getAccountInstance().getAuthentification().getToken_id();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("service_id", service_id));
			nvps.add(new BasicNameValuePair("detail_id", detail_id));
			CART.network_helper.addOffer(context, callbackCartDetail, token, cart_id, nvps, true, context.getString(R.string.load_add_to_cart));
		}
	}

	/**
	 * With a stored id, the offer is posted and the result goes to callbackCartDetail. Without
	 * one, only a cart is created and the result goes to callbackCart; offer_id is not sent in
	 * that branch.
	 */
	public static void addToCart(final Context context, final ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCart, final ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>> callbackCartDetail, final String offer_id) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		String token = "";
		if (cart_id != null) {
			if (Constants.getAccountInstance() != null && Constants.getAccountInstance().getAuthentification() != null)
				token = Constants.getAccountInstance().getAuthentification().getToken_id();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("offer_id", offer_id));
			CART.network_helper.addOffer(context, callbackCartDetail, token, cart_id, nvps, true, context.getString(R.string.load_add_to_cart));
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("channel_id", context.getString(R.string.channel_id)));
			nvps.add(new BasicNameValuePair("insert_channel_id", context.getString(R.string.channel_id)));
			nvps.add(new BasicNameValuePair("cart_type", "normal"));
			nvps.add(new BasicNameValuePair("user_id", Constants.getAccountInstance().getAuthentification() != null ? Constants.getAccountInstance().getAuthentification().getUser_id() : ""));
			CART.network_helper.createCart(context, callbackCart, nvps, true, context.getString(R.string.load_add_to_cart));
		}
	}

	/**
	 * Creates an empty cart when CART is null so the header always has a holder.
	 */
	public static void setCartHeader(CartHeader header) {
		if (CART == null)
			CART = new Cart();
		CART.setHeader(header);
	}

	/**
	 * Delivery and billing addresses held by the old CART are copied onto the new one, so
	 * addresses set locally survive a reload from the server.
	 */
	public static void setCart(Cart cart) {
		Address delivery = null;
		Address billing = null;
		if (CART != null) {
			if (CART.getDelivery() != null)
				delivery = CART.getDelivery();
			if (CART.getBilling() != null)
				billing = CART.getBilling();
		}

		CART = cart;

		if (billing != null)
			CART.setBilling(billing);
		if (delivery != null)
			CART.setDelivery(delivery);
	}

	/**
	 * Returns false without sending a request when no id is stored; true means a fetch was
	 * started, not that it succeeded.
	 */
	public static boolean loadCart(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callback, boolean finalize, boolean withContratOr) {
		boolean hasCart = false;
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		String token = "";
		if (Constants.getAccountInstance().getAuthentification() != null)
			token = Constants.getAccountInstance().getAuthentification().getToken_id();
		if (cart_id == null) {
			return hasCart;
		}
		hasCart = true;
		CART.network_helper.getCart(context, callback, cart_id, token, finalize, withContratOr, true, true, context.getString(R.string.load_cart));
		return hasCart;
	}

	/**
	 * Always returns true: without an id it silently creates a cart through callbackCart, and with
	 * one it loads through callback with the loading dialog.
	 */
	public static boolean loadCart(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callback, final ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCart, boolean finalize, boolean withContratOr) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		String token = "";
		if (Constants.getAccountInstance().getAuthentification() != null)
			token = Constants.getAccountInstance().getAuthentification().getToken_id();
		if (cart_id == null) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("channel_id", context.getString(R.string.channel_id)));
			nvps.add(new BasicNameValuePair("insert_channel_id", context.getString(R.string.channel_id)));
			nvps.add(new BasicNameValuePair("cart_type", "normal"));
			nvps.add(new BasicNameValuePair("user_id", Constants.getAccountInstance().getAuthentification() != null ? Constants.getAccountInstance().getAuthentification().getUser_id() : ""));
			CART.network_helper.createCart(context, callbackCart, nvps, false, null);

		} else {
			CART.network_helper.getCart(context, callback, cart_id, token, finalize, withContratOr, true, true, context.getString(R.string.load_cart));
		}
		return true;
	}

	/**
	 * Does nothing without a stored cart; otherwise deletes the line by the detail's numeric id.
	 */
	public static void deleteDetail(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callback, CartDetail detail) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		if (cart_id == null) {
			return;
		}
		String token = "";
		if (Constants.getAccountInstance().getAuthentification() != null)
			token = Constants.getAccountInstance().getAuthentification().getToken_id();
		CART.network_helper.deleteCartDetail(context, callback, token, cart_id, Integer.toString(detail.getId()), true, context.getString(R.string.load_delete_cart_detail));
	}

	/**
	 * newQuantity is sent as the given string, with no parsing or range check here.
	 */
	public static void updateQuantityCartDetail(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callback, CartDetail detail, String newQuantity) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		if (cart_id == null) {
			return;
		}
		String token = "";
		if (Constants.getAccountInstance().getAuthentification() != null)
			token = Constants.getAccountInstance().getAuthentification().getToken_id();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("quantity", newQuantity));
		CART.network_helper.updateCartDetail(context, callback, token, cart_id, Integer.toString(detail.getId()), nvps, true, context.getString(R.string.load_update_quantity_cart_detail));
	}

	/**
	 * Without a stored cart, the callback runs at once with result code 0 and a null cart, so a
	 * badge can show zero without a network call. Otherwise the fetch runs with finalize false and
	 * empty progress text.
	 */
	public static void getCartForCount(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callback) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		if (cart_id == null) {
			callback.onResult(new ACLApiResult<Cart>(0, null));
		} else {
			String token = "";
			if (Constants.getAccountInstance().getAuthentification() != null)
				token = Constants.getAccountInstance().getAuthentification().getToken_id();
			CART.network_helper.getCart(context, callback, cart_id, token, false, true, false, false, "");
		}

	}

	/**
	 * The activity is cast to BaseFragmentActivity only when no cart is stored, to move on to
	 * loadDestination directly; otherwise the header is patched with the current user_id.
	 */
	public static void attachCartToUser(Activity activity, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback) {
		final String cart_id = SharedPreferencesUtility.getCartId(activity);
		if (cart_id == null) {
			((BaseFragmentActivity) activity).loadDestination();
		} else {
			String token = "";
			if (Constants.getAccountInstance().getAuthentification() != null)
				token = Constants.getAccountInstance().getAuthentification().getToken_id();
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("user_id", Constants.getAccountInstance().getAuthentification() != null ? Constants.getAccountInstance().getAuthentification().getUser_id() : ""));
			CART.network_helper.patchCartHeader(activity, callback, token, cart_id, nvps, true, activity.getString(R.string.load_bind_current_cart_to_current_user));
		}
	}

	/**
	 * Both the no-cart case and the not-logged-in case report result code 0 with a null payload
	 * synchronously, so the caller receives one callback on every path.
	 */
	public static void patchCartHeader(Context context, ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackPatch) {
		final String cart_id = SharedPreferencesUtility.getCartId(context);
		if (cart_id == null) {
			callbackPatch.onResult(new ACLApiResult<Integer>(0, null));
			return;
		}
		String token = "";
		if (Constants.getAccountInstance().getAuthentification() != null)
			token = Constants.getAccountInstance().getAuthentification().getToken_id();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The user_id check here is made on the account itself, while the value sent below comes
		// from its authentification object.
		if (Constants.getAccountInstance() == null || Constants.getAccountInstance().getAuthentification() == null || Constants.getAccountInstance().getUser_id() == null) {
			callbackPatch.onResult(new ACLApiResult<Integer>(0, null));
		} else {
			nvps.add(new BasicNameValuePair("user_id", Constants.getAccountInstance().getAuthentification().getUser_id()));
			CART.network_helper.patchCartHeader(context, callbackPatch, token, cart_id, nvps, true, context.getString(R.string.load_loading));
		}
	}

}
