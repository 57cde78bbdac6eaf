/*
 * Shows the order confirmation screen once payment is done, reading the shared cart in
 * CartUtility.CART. init fills the greeting, addresses and totals straight from the cart, then
 * starts two network requests. The additional-data reply sets the payment method and redraws the
 * greeting. The shipment reply stores the shipment, groups products by merchant and adds one block
 * per merchant. The ok and rate clicks both end in dismiss, which clears the cart and returns to
 * home; onResume sends a tracking event for each cart line.
 */
package com.fenvotix.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.cart.AdditionalData;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.CartDetails;
import com.fenvotix.model.cart.Item;
import com.fenvotix.model.cart.ShipMethod;
import com.fenvotix.model.cart.Shipment;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.util.XitiHelper;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_payment_confirmation_fragment)
public class PaymentConfirmationFragment extends Fragment {

	@ViewById
	LinearLayout layout_gold;
	
	@ViewById
	LinearLayout merchants_container;
	
	@ViewById
	TextView text_order_livraison;
	@ViewById
	TextView text_order_facturation;

	@ViewById
	TextView text_price_euros_gold;
	@ViewById
	TextView text_price_cents_gold;
	@ViewById
	TextView text_price_euros_order_products;
	@ViewById
	TextView text_price_cents_order_products;
	@ViewById
	TextView text_price_euros_order_delivery;
	@ViewById
	TextView text_price_cents_order_delivery;
	@ViewById
	TextView text_price_euros_order_total_ttc;
	@ViewById
	TextView text_price_cents_order_total_ttc;
	
	@ViewById
	TextView payment_confirmation_text;
	
	@ViewById(R.id.ok)
	Button ok;

	/**
	 * Non-product cart lines keyed by their parent_id; inflateDetail finds a product's service
	 * line by looking up String.valueOf of the product's id here.
	 */
	private HashMap<String, CartDetail> warranties;

	private Shipment shipment;

	/**
	 * Merchant store names in the order each is first met in the cart, so merchant blocks appear
	 * in cart order.
	 */
	private List<String> merchantList;

	private HashMap<String, CartDetails> mapMerchant_Details;

	private HashMap<String, ShipMethod> mapMerchant_ShipDetails;
	private Cart cart;
	private List<Item> additionalDataItems;

	@AfterViews
	void init() {
		// The cart is read once here; every populate method and callback below works on this
		// reference.
		cart = CartUtility.CART;

		// Created before loadShipment starts, because sortDetails puts into this map when the
		// shipment reply arrives.
		warranties = new HashMap<String, CartDetail>();

		// The greeting is drawn now with the default template and drawn again once additional data
		// brings the payment method.
		populateTitle();
		populateAddresses();
		populateTotals();

		loadAdditionalData();
		loadShipment();
	}
	
	
	private void loadAdditionalData() {
		CartUtility.CART.network_helper.getCartAdditionalData(getActivity(),
				callbackCartAdditionalData,
				String.valueOf(CartUtility.CART.getHeader().getId()), true,
				getString(R.string.loading));
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<AdditionalData>> callbackCartAdditionalData = CheckFragmentACLCallback
			.protectCallback(this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<AdditionalData>>() {

						@Override
						public void onError() {
							Log.d("PGT","FAIL");
						}

						@Override
						public void onResult(ACLApiResult<AdditionalData> result) {
							// Items stay null until this reply, so populateTitle falls back to its
							// default case until then.
							if (result.getResult() != null
									&& result.getResult().getItems() != null) {
								additionalDataItems = result.getResult().getItems();
								populateTitle();
							}
						}

					});

	@Click
	void ok() {
		dismiss();
	}

	@Click
	void rate() {
		loadAppPageStore();
		dismiss();
	}

	/**
	 * Clears the shared cart first, then asks the activity to load home and reset its own cart
	 * state, then resets the static cart.
	 */
	private void dismiss() {
		CartUtility.reset(getActivity());
		((BaseFragmentActivity) getActivity()).loadHome();
		((BaseFragmentActivity) getActivity()).resetCartOnPaymentConfirmation();
		BaseFragmentActivity.resetCart();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendCapptainTag();
	}

	private void sendCapptainTag() {
		// Sent on every resume, before the per-line events, flagging that the confirmation screen
		// was reached.
		Bundle appInfo = new Bundle(1);
		appInfo.putBoolean("Confirmation_cmd", true);
		CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);
		
		// Any exception from the cart getters is caught and printed, so tracking never stops
		// onResume from finishing.
		try {
			if (cart != null && cart.getDetails() != null
					&& cart.getDetails().getItems()!=null
					&& cart.getDetails().getItems().size() > 0) {
	
				List<CartDetail> detailsCart = cart.getDetails().getItems();
				for (CartDetail detail : detailsCart) {
					
					// One event per cart line, each with six values: price, name, cart kind, store
					// name, cart id and category code.
					Bundle extra = new Bundle(6);
					extra.putDouble("price", detail.getPrice());
					extra.putString("product",
							detail.getName());
					extra.putString("cart_type",
							cart.getCartKind());
					extra.putString("product_merchant",
							detail.getStore_name());
					extra.putInt("cmd_id",
							detail.getCart_id());
					extra.putString("category",
							detail.getCategory_code());
	
					CapptainAgent.getInstance(getActivity()).sendEvent(
							"Confirmation_cmd", extra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAppPageStore() {
		Uri marketUri = Uri
				.parse("market://details?id=com.fenvotix");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,
				marketUri);
		startActivity(marketIntent);
	}

	/**
	 * Asks the package manager for the named package; the lookup throws NameNotFoundException when
	 * it is absent, which becomes false.
	 */
	private boolean amazonStoreInstalled() {
		PackageManager packageManager = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(
					"com.amazon.venezia", 1);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void populateTitle() {
		String gender = cart.getBilling().getGender().toUpperCase();
		String firstName = cart.getBilling().getFirstname();
		String lastName = cart.getBilling().getLastname();
		String userId = String.valueOf(cart.getHeader().getUser_id());
		String cartId = String.valueOf(cart.getHeader().getId());
		String limiteDate = getDateLimit(cart.getHeader().getTs_insert());
		String orderDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
		// Stays -1 unless a non-empty "payment_method" item is found, and -1 selects the default
		// template.
		int paymentCase = -1;
		if (additionalDataItems != null && additionalDataItems.size() > 0){
			for (Item item : additionalDataItems) {
				// Only the first non-empty payment_method item counts, because the loop breaks on
				// it.
				if (item.getCode().equals("payment_method") && item.getValue() != null && !item.getValue().equals("")) {
					paymentCase = Integer.parseInt(item.getValue());
					break;
				}
			}
		}
		// 770 and 771 pick two other templates that also get the gender; 770 passes the cart id
		// again as the last value, while 771 passes the limit date from getDateLimit.
		switch (paymentCase) {
		case 770:
			payment_confirmation_text.setText(Html.fromHtml(String.format(getString(R.string.payment_cheque), gender, firstName, lastName,  userId,  cartId,  orderDate,  cartId)));
			break;
		case 771:
			payment_confirmation_text.setText(Html.fromHtml(String.format(getString(R.string.payment_virement), gender, firstName, lastName,  userId,  cartId,  orderDate,  limiteDate)));
			break;
		default:
			payment_confirmation_text.setText(Html.fromHtml(String.format(getString(R.string.payment_confirmation_text), firstName, lastName, userId, cartId, orderDate)));
			break;
		}
	}
	
	/**
	 * Expects a dd/MM/yyyy string; if parsing fails the calendar keeps the current time, so the
	 * result is ten days from now instead.
	 */
	private String getDateLimit(String date) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(df.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// DAY_OF_MONTH addition rolls over into the next month and year, so a date near month end
		// still gives a valid day.
		cal.add(Calendar.DAY_OF_MONTH, 10);
		// Returns the day name, day number, short month and year, in the default locale.
		return new SimpleDateFormat("EEEE d MMM yyyy").format(cal.getTime());
	}

	private void populateAddresses() {
		text_order_livraison.setText(Utils.formatTextAddress(cart
				.getDelivery()));
		// Delivery shows the landline first and the mobile only as a fallback; the literal text
		// "null" or "<null>" counts as absent.
		if (cart.getDelivery().getPhone()!=null && !TextUtils.isEmpty(cart.getDelivery().getPhone()) && !cart.getDelivery().getPhone().equals("null") && !cart.getDelivery().getPhone().equals("<null>")) {
			text_order_livraison.append("\n"+cart.getDelivery().getPhone());
		} else if (cart.getDelivery().getMobile_phone()!=null && !TextUtils.isEmpty(cart.getDelivery().getMobile_phone()) && !cart.getDelivery().getMobile_phone().equals("null") && !cart.getDelivery().getMobile_phone().equals("<null>")) {
				text_order_livraison.append("\n"+cart.getDelivery().getMobile_phone());
		}

		text_order_facturation.setText(Utils.formatTextAddress(cart
				.getBilling()));
		// Billing reverses the order, showing mobile first; only the landline fallback also
		// rejects the "null" and "<null>" texts.
		if (cart.getBilling().getMobile_phone()!=null && !TextUtils.isEmpty(cart.getBilling().getMobile_phone())) {
			text_order_facturation.append("\n"+cart.getBilling().getMobile_phone());
		} else if (cart.getBilling().getPhone()!=null && !TextUtils.isEmpty(cart.getBilling().getPhone()) && !cart.getBilling().getPhone().equals("null") && !cart.getBilling().getPhone().equals("<null>")) {
				text_order_facturation.append("\n"+cart.getBilling().getPhone());
		}
		
		// The signed-in account's email is added under the billing address when there is one.
		if (Constants.getAccountInstance() != null
				&& Constants.getAccountInstance().getEmail() != null
				&& !TextUtils.isEmpty(Constants.getAccountInstance().getEmail())) {
				text_order_facturation.append("\n"+Constants.getAccountInstance().getEmail());
		} 
	}

	private void populateTotals() {
		String[] productsPriceTab = getPriceTab(cart.getHeader().getTotal_price());
		text_price_euros_order_products.setText(productsPriceTab[0]);
		text_price_cents_order_products.setText("€"+ productsPriceTab[1]);
		// With no shipping cost, only the euros view gets the free label, and the cents view keeps
		// its layout text.
		if (cart.getHeader().getShipping_total() > 0) {
			String[] shippingPriceTab = getPriceTab(cart.getHeader().getShipping_total());
			text_price_euros_order_delivery.setText(shippingPriceTab[0]);
			text_price_cents_order_delivery.setText("€" +shippingPriceTab[1]);
		}
		else
			text_price_euros_order_delivery.setText(getString(R.string.free));
		
		// The extra gold row is hidden unless the cart has a positive contract amount.
		if (cart.getDetails().getContratOrTotalAmount() > 0) {
			layout_gold.setVisibility(View.VISIBLE);
			String [] goldPriceTab = getPriceTab(cart.getDetails().getContratOrTotalAmount());
			text_price_euros_gold.setText(goldPriceTab[0]);
			text_price_cents_gold.setText("€"+goldPriceTab[1]);
		}
		
		String[] totalPriceTab = getPriceTab(cart.getHeader().getGrand_total());
		text_price_euros_order_total_ttc.setText(totalPriceTab[0]);
		text_price_cents_order_total_ttc.setText("€"+totalPriceTab[1]);
	}
	
	/**
	 * Callers read index 0 as the text before the first € and index 1 as the text after it, so the
	 * formatted price must contain € followed by text.
	 */
	private String[] getPriceTab(double price) {
		return Constants.getPriceFormatted(price).split("€");
	}

	/**
	 * Rebuilds the three groupings from scratch each time by clearing any earlier contents; needs
	 * shipment to be set, so it runs only from the shipment callback.
	 */
	private void sortDetails() {
		if (merchantList == null)
			merchantList = new ArrayList<String>();
		else
			merchantList.clear();

		if (mapMerchant_Details == null)
			mapMerchant_Details = new HashMap<String, CartDetails>();
		else
			mapMerchant_Details.clear();

		if (mapMerchant_ShipDetails == null)
			mapMerchant_ShipDetails = new HashMap<String, ShipMethod>();
		else
			mapMerchant_ShipDetails.clear();

		for (CartDetail detail : cart.getDetails().getItemsWithoutContratOR()) {
			// Lines with offer type "product" are grouped by store name; every other line goes
			// into warranties under its parent id.
			if (detail.getOffer_type().equals("product")) {
				String merchantName = detail.getStore_name();

				if (!mapMerchant_Details.containsKey(merchantName)) {
					merchantList.add(merchantName);
					mapMerchant_Details.put(merchantName, new CartDetails());
				}

				mapMerchant_Details.get(merchantName).getItems().add(detail);

				// A merchant's ship method is chosen once, from the store id of that merchant's
				// first product line.
				if (!mapMerchant_ShipDetails.containsKey(merchantName)) {
					mapMerchant_ShipDetails.put(merchantName, shipment
							.getShipMethodByStoreId(mapMerchant_Details.get(
									merchantName).getFirstStoreId()));
				}
			} else
				warranties.put(detail.getParent_id(), detail);
		}
	}

	private void populateDetails() {
		for (String name : merchantList) {
			merchants_container.addView(inflateMerchant(name));
		}
	}

	private View inflateMerchant(String merchantName) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.view_payment_confirmation_merchant, null);

		((TextView) v.findViewById(R.id.title_payment_confirmation_merchant))
				.setText(String.format(
						getString(R.string.text_shipped_by),
						merchantName));

		LinearLayout productsContainer = (LinearLayout) v
				.findViewById(R.id.products_container);

		for (CartDetail detail : mapMerchant_Details.get(merchantName)
				.getItems()) {
			productsContainer.addView(inflateDetail(detail));
		}

		ShipMethod ship = mapMerchant_ShipDetails.get(merchantName);
		Spanned text;
		// If the ship type name contains one of these titles, that title is shown in bold on its
		// own line; if several match, the last one in this list wins.
		String[] shippingTitles = { "Chronopost", "Colissimo", "Relais Colis",
		"Fedex" };
		String livraison = "";

		for (String title : shippingTitles) {

			if (ship.getShipping_type_name().contains(title)) {
				livraison = "<b>" + title + "</b><br>";
			}

		}
		// The full ship type name always follows, e.g. a name containing "Colissimo" gives
		// "<b>Colissimo</b><br>" and then the whole name.
		livraison += ship.getShipping_type_name();

		// The estimated delivery date comes as a numeric timestamp string, parsed to a long and
		// formatted by Constants.getDate, then wrapped in bold colored font.
		text = Html
				.fromHtml(String.format(
						getString(R.string.relay_date_max),
						livraison, "<b><font color=\"#FE941E\">"
								+ Constants.getDate(Long.parseLong(ship
										.getTs_estimated_delivery_date()))
										+ "</font></b>"));
		((TextView) v.findViewById(R.id.text_shipment_method)).setText(text);

		
		String [] shipmentAmountTab = getPriceTab(ship.getShipping_amount());
		((TextView) v.findViewById(R.id.text_price_euros_shipment_method))
				.setText(shipmentAmountTab[0]);
		((TextView) v.findViewById(R.id.text_price_cents_shipment_method))
				.setText("€"+shipmentAmountTab[1]);
		return v;
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Shipment>> callbackShipment = CheckFragmentACLCallback
			.protectCallback(this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Shipment>>() {

						@Override
						public void onError() {

						}

						@Override
						public void onResult(ACLApiResult<Shipment> result) {
							// Details and the tracking tag, which reads the shipment's methods,
							// are built only for status code 1.
							if (result.getResult() != null && result.getResult().getStatusCode() == 1) {
								shipment = result.getResult();

								sortDetails();
								populateDetails();
								sendXitiTag();
							}
						}
					});
					

	private void loadShipment() {		
		cart.network_helper.getCartShipment(getActivity(),
				callbackShipment,
				String.valueOf(CartUtility.CART.getId()), true,
				getString(R.string.loading));
	}

	private void sendXitiTag() {
		String deliveryTag = "";
		int previousMethod = -1;
		// Compares each method's shipping type id with the previous one; the first difference sets
		// the tag to "0" and stops.
		for (ShipMethod method : shipment.getItems()) {
			if (previousMethod != -1 && method.getShipping_type_id() != previousMethod)
			{
				deliveryTag = "0";
				break;
			} else {
				previousMethod = method.getShipping_type_id();
			}
		}
		// No difference found means all methods share one type id, so the tag is that id: ids 3,3
		// give "3", while 3,5 give "0".
		if (deliveryTag.equals("")) {
			deliveryTag = String.valueOf(shipment.getItems().get(0).getShipping_type_id());
		}
		
		XitiHelper.setPaymentConfirmation("CHECK-OUT::CO-CONFIRMED", cart, deliveryTag);
	}

	private View inflateDetail(CartDetail detail) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.view_payment_confirmation_product_detail, null);

		if (detail.getBrand() != null)
			((TextView) v.findViewById(R.id.text_brand_offer)).setText(detail
					.getBrand().toUpperCase());

		String title = detail.getName();
		// Names longer than 49 characters are cut to 46 plus "...", e.g. a 60-character name
		// becomes 49 characters; exactly 49 stays whole.
		if (detail.getName().length() > 49) {
			title = detail.getName().substring(0, 46) + "...";
		}
		((TextView) v.findViewById(R.id.text_title_offer)).setText(title);
		((TextView) v.findViewById(R.id.text_quantity_offer)).setText(String
				.format(getString(R.string.order_product_quantity),
						detail.getQuantity()));

		String [] priceDetailTab = getPriceTab(detail.getPrice());
		((TextView) v.findViewById(R.id.text_price_euros_offer)).setText(priceDetailTab[0]);
		((TextView) v.findViewById(R.id.text_price_cents_offer)).setText("€"+priceDetailTab[1]);

		// check if there is an eco tax
		if (detail.getTax() > 0) {
			((LinearLayout) v.findViewById(R.id.layout_eco_tax))
			.setVisibility(View.VISIBLE);
			String [] priceTaxTab = getPriceTab(detail.getTax());
			((TextView) v.findViewById(R.id.text_price_euros_eco_tax)).setText(priceTaxTab[0]);
			((TextView) v.findViewById(R.id.text_price_cents_eco_tax)).setText("€"+priceTaxTab[1]);
		}

		// check if there is a private copy tax
		if (detail.getPrivate_copying_levy() > 0) {
			((LinearLayout) v.findViewById(R.id.layout_private_copy))
			.setVisibility(View.VISIBLE);
			String [] pricePrivateCopyTab = getPriceTab(detail.getPrivate_copying_levy());
			((TextView) v.findViewById(R.id.text_price_euros_private_copy)).setText(pricePrivateCopyTab[0]);
			((TextView) v.findViewById(R.id.text_price_cents_private_copy)).setText("€"+pricePrivateCopyTab[1]);
		}

		if (detail != null && detail.getImages() != null  && detail.getImages().getL()  != null) {
			RDCApplication.IMAGE_LOADER.displayImage(
					CartUtility.urlPrefixImageOffer
							+ detail.getImages().getL(),
							((ImageView) v.findViewById(R.id.product_picture)));
		}

		// Service lines were stored by parent id in sortDetails, so a product with id 12 gets the
		// service whose parent_id is "12".
		CartDetail warranty = warranties.get(String.valueOf(detail
				.getId()));

		if (warranty != null) {
			((LinearLayout) v.findViewById(R.id.layout_service))
			.setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.text_service))
			.setText(warranty.getName());
			
			String [] priceService = getPriceTab(warranty.getPrice());
			((TextView) v.findViewById(R.id.text_price_euros_service))
					.setText(priceService[0]);
			((TextView) v
					.findViewById(R.id.text_price_cents_service))
					.setText("€"+priceService[1]);
		}
		return v;
	}
	
}
