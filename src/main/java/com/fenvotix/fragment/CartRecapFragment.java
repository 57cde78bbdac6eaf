/*
 * Shows the final cart recap before payment: a billing address header, the cart lines grouped by
 * merchant with their ship methods, and a footer with totals, the promo code and the optional gold
 * contract checkbox. Data arrives through a chain of network callbacks. Loading the cart resolves
 * the addresses, then starts the coupon and shipment loads; the shipment result leads to grouping
 * and populating the view, and finally to a header reload that repopulates the totals. On the very
 * first cart load the gold contract lines are deleted and the cart is loaded again, so the full
 * chain runs only from the second load on. The fields cart, shipment and the merchant maps, plus
 * the static hasContratOr and code, carry state between these callbacks, so populateView expects
 * sortDetailsAndShipMethodByMerchant to have run on the current cart and shipment.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.FinalCartDetailListAdapter;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartAddress;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.CartDetails;
import com.fenvotix.model.cart.CartHeader;
import com.fenvotix.model.cart.Discount;
import com.fenvotix.model.cart.ShipMethod;
import com.fenvotix.model.cart.Shipment;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_cart_recap_final_fragment)
public class CartRecapFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener 
{
	/**
	 * Cached in init and used as the context for every network call, inflation and navigation; the
	 * casts to BaseFragmentActivity assume the host activity is one.
	 */
	private Activity activity;

	@ViewById(R.id.list_recap_per_merchant_cart) protected ListView list_recap_per_merchant_cart;
	private TextView label_call_help_cart, label_discount_price_cart,
					text_products_price_cart, text_shipping_price_cart,
					text_total_price_cart, code_promo_text, 
					text_contrat_or_price_cart, label_contrat_or, label_cgv,
					text_discount_price_cart;

	private Button btn_finalize_cart;
	private RelativeLayout code_promo_layout, addr_billing, footer;

	private CheckBox contrat_or_cb;

	private FinalCartDetailListAdapter adapter;

	private Cart cart;
	private Shipment shipment;
	/**
	 * Static, reset to false at each init and only ever set to true afterwards, so once a load
	 * contained contract lines the contract row stays visible even after those lines are deleted.
	 */
	private static boolean hasContratOr = false;
	/**
	 * withContratOr is the choice sent with reloads and mirrored on the checkbox; init marks the
	 * first cart load, which triggers the contract deletion; fromRefresh is set by updateFragment
	 * so init skips adding the list header and footer.
	 */
	private boolean withContratOr = true, fromRefresh = false, init = true;
	/**
	 * Static promo code shown in the footer; it outlives this fragment instance and is also
	 * reachable through getCode and setCode.
	 */
	private static String code = "";

	/**
	 * Filled by sortDetailsAndShipMethodByMerchant: merchantList keeps store names in first-seen
	 * order, and the two maps are keyed by those same names.
	 */
	private HashMap<String, CartDetails> mapMerchant_Details;
	private HashMap<String, ShipMethod> mapMerchant_ShipDetails;
	private List<String> merchantList;

	@AfterViews
	protected void init() 
	{
		// Reset here so the contract row visibility is decided afresh from the cart loads that
		// follow.
		hasContratOr = false;
		activity = getActivity();
		// Inflated with a null parent because it is attached later as a list header view; the
		// checkbox and separator of the reused delivery-address item are hidden since it only
		// shows the billing address.
		addr_billing = (RelativeLayout) activity.getLayoutInflater()
				.inflate(R.layout.item_view_child_address_delivery, null);

		addr_billing.findViewById(R.id.checkbox).setVisibility(View.GONE);
        addr_billing.findViewById(R.id.separator).setVisibility(View.GONE);

		footer = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.cart_final_recap_footer, null);

		((BaseFragmentActivity) activity).getSupportActionBar().show();
		((BaseFragmentActivity) activity).getSupportActionBar().setTitle(
				R.string.title_cart_recap);

		// The header and footer are added to the list only when fromRefresh is false; a call
		// through updateFragment skips this block.
		if (!fromRefresh) {
			initFooter();
			list_recap_per_merchant_cart.addHeaderView(addr_billing);
			list_recap_per_merchant_cart.addFooterView(footer);
		}
		
		// Starts the callback chain; the loaded cart is delivered to callbackCartGet or
		// callbackCartHeaderGet.
		loadData(true, withContratOr);
        XitiHelper.setPage("CHECK-OUT::CO-DELIVERY");
	}

	/**
	 * Must run before initListeners and populateView, which dereference these footer views.
	 */
	private void initFooter() {
		code_promo_text = (TextView) footer
				.findViewById(R.id.code_promo_text);
		label_call_help_cart = (TextView) footer
				.findViewById(R.id.label_call_help_cart);
		text_products_price_cart = (TextView) footer
				.findViewById(R.id.text_products_price_cart);
		text_shipping_price_cart = (TextView) footer
				.findViewById(R.id.text_shipping_price_cart);
		text_total_price_cart = (TextView) footer
				.findViewById(R.id.text_total_price_cart);
		text_discount_price_cart = (TextView) footer
				.findViewById(R.id.text_discount_price_cart);
		label_discount_price_cart = (TextView) footer
				.findViewById(R.id.label_discount_price_cart);
		
		text_contrat_or_price_cart = (TextView) footer
				.findViewById(R.id.text_contrat_or_price_cart);
		
		label_contrat_or = (TextView) footer
				.findViewById(R.id.label_contrat_or);
		label_cgv = (TextView) footer
				.findViewById(R.id.label_cgv);
		
		contrat_or_cb  = (CheckBox) footer
				.findViewById(R.id.contrat_or_cb);

		btn_finalize_cart = (Button) footer
				.findViewById(R.id.btn_finalize_cart);

		code_promo_layout = (RelativeLayout) footer
				.findViewById(R.id.code_promo_layout);
	}

	/**
	 * Delegates to CartUtility.loadCart with the two callbacks that receive the loaded cart; every
	 * call from this class passes true for finalize.
	 */
	private void loadData(boolean finalize, boolean withContratOr) {
		CartUtility.loadCart(activity, callbackCartGet, 
				callbackCartHeaderGet, finalize, withContratOr);
	}

	/**
	 * Last step of the chain; its result in callbackFinalHeader replaces the stored header and
	 * repopulates the totals.
	 */
	private void loadFinalHeader() {
		CartUtility.CART.network_helper.getCartHeader(activity, callbackFinalHeader,
				String.valueOf(CartUtility.CART.getHeader().getId()), true,
				getString(R.string.loading));
	}
	
	private void loadShipment() {
		CartUtility.CART.network_helper.getCartShipment(activity, callbackShipment,
				String.valueOf(CartUtility.CART.getId()), true,
				getString(R.string.loading));
	}

	/**
	 * The title colour is set even when address is null, in which case the name and info texts
	 * keep their layout defaults.
	 */
	private void setAddress(View v, Address address) {
		TextView nameAddress = (TextView) v
				.findViewById(R.id.text_name_address_delivery);
		TextView infoAddress = (TextView) v
				.findViewById(R.id.text_info_address_delivery);

		nameAddress.setTextColor(getResources().getColor(R.color.main_blue_rdc));

		if (address != null) {
			nameAddress.setText(getString(R.string.billing_address));
			infoAddress.setText(Utils.formatTextAddress(address));
		}
	}

	/**
	 * Groups the cart lines that are not gold contract lines by store name; for example lines from
	 * stores A, B, A give merchantList [A, B], with A holding two lines and B one. Each merchant's
	 * ship method is looked up once, when its first line is seen, and later lines of that store
	 * don't change it. Requires cart and shipment to be set.
	 */
	private void sortDetailsAndShipMethodByMerchant() {

		// Reused and cleared so each call starts from empty collections built only from the
		// current cart.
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

			String merchantName = detail.getStore_name();

			if (!mapMerchant_Details.containsKey(merchantName)) {
				merchantList.add(merchantName);
				mapMerchant_Details.put(merchantName,
						new CartDetails());
			}

			mapMerchant_Details.get(merchantName).getItems().add(detail);

			// getFirstStoreId is read right after the current line was added, so for a newly seen
			// merchant it comes from this line.
			if (!mapMerchant_ShipDetails.containsKey(merchantName)) {
				mapMerchant_ShipDetails.put(
						merchantName,
						shipment.getShipMethodByStoreId(mapMerchant_Details
								.get(merchantName).getFirstStoreId()));
			}
		}
	}

	/**
	 * Called after the first populateView in callbackShipment, so the checkbox listener is not yet
	 * attached when setChecked first sets its state; later setChecked calls with an unchanged
	 * value don't fire it, since CompoundButton only notifies on an actual change.
	 */
	private void initListeners() {
		btn_finalize_cart.setOnClickListener(this);
		list_recap_per_merchant_cart.requestFocus();
		contrat_or_cb.setOnCheckedChangeListener(this);
		label_contrat_or.setOnClickListener(this);
		label_cgv.setOnClickListener(this);
		code_promo_layout.setOnClickListener(this);
	}

	private void populateView() {

		// Counts all lines, contract ones included; an empty cart hides the footer and resets
		// CartUtility instead of showing totals.
		if (cart.getDetails().getItems().size() > 0) {
			list_recap_per_merchant_cart.setVisibility(View.VISIBLE);

			label_call_help_cart.setText(R.string.text_contact_sav);

			// The static code is uppercased with French locale rules and italicised across its
			// whole length; callbackDiscountGet later overwrites this text with a plain string
			// without the italic span.
			SpannableString text = new SpannableString(code.toUpperCase(Locale.FRANCE));
			text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);

			code_promo_text.setText(text);

			String total_price = Constants.getPriceFormatted((cart.getHeader()
					.getTotal_price()));
			text_products_price_cart.setText(total_price);

			total_price = Constants.getPriceFormatted(cart.getHeader()
					.getShipping_total());
			text_shipping_price_cart.setText(total_price);

			total_price = Constants.getPriceFormatted((cart.getHeader()
					.getGrand_total()));
			text_total_price_cart.setText(total_price);

			total_price = Constants.getPriceFormatted((cart.getHeader()
					.getDiscount_price()));

			// A zero discount hides both label and amount with INVISIBLE, so they keep their space
			// in the footer layout.
			if (cart.getHeader().getDiscount_price() != 0) {
				text_discount_price_cart.setText(total_price);
				text_discount_price_cart.setVisibility(View.VISIBLE);
				label_discount_price_cart.setVisibility(View.VISIBLE);
			} else {
				text_discount_price_cart.setVisibility(View.INVISIBLE);
				label_discount_price_cart.setVisibility(View.INVISIBLE);
			}

			// A new adapter is built on every call, so the list is redrawn from the current
			// merchant grouping each time.
			adapter = new FinalCartDetailListAdapter(activity, merchantList,
					mapMerchant_Details, mapMerchant_ShipDetails);

			list_recap_per_merchant_cart.setAdapter(adapter);
			
			text_contrat_or_price_cart.setText(Constants.getPriceFormatted(cart
					.getDetails().getContratOrTotalAmount()));

			// Only hides the row; nothing in this class makes it visible again.
			if (!hasContratOr) {
				footer.findViewById(R.id.contrat_or_layout).setVisibility(View.GONE);
			}

			// Keeps the checkbox in step with the choice used for the last reload.
			contrat_or_cb.setChecked(withContratOr);
		} else {
			footer.setVisibility(View.INVISIBLE);
			CartUtility.reset(activity);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.label_contrat_or:
			showContratOr();
			break;
		case R.id.label_cgv:
			showCGVMerchantFragment();
			break;
		case R.id.code_promo_layout:
			showCouponFragment();
			break;
		case R.id.btn_finalize_cart:
			// The global validating flag is raised before the payment screen is requested.
			Constants.isValidating = true;
			finalizeCart();
			break;
		case R.id.addr_delivery:
			((BaseFragmentActivity) activity).loadProfilFragment(true);
			break;
		}

	}

	private void finalizeCart() {
        ((BaseFragmentActivity) activity).loadWebPaymentFragment();
	}

	private void showContratOr() {
		ViewUtils.showWebViewDialog(getFragmentManager(), null, ConstantsWeb.getGoldUrl());
	}
	
	private void showCGVMerchantFragment() {
		((BaseFragmentActivity) activity).loadCGVMerchantFragment();
	}

	private void showCouponFragment() {
		((BaseFragmentActivity) activity).loadAddCouponFragment(this);
	}

	/**
	 * Checking reloads the cart with the contract requested; unchecking deletes the contract
	 * lines, and callbackDeleteOR then reloads with withContratOr false. Either way the callback
	 * chain runs again and repopulates the view.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(isChecked) {
			withContratOr = true;
			loadData(true, withContratOr);
		}
		else {
			withContratOr = false;	
			deleteContratOr();
		}
	}

	/**
	 * Sends the ids of all gold contract lines in one delete request with the account's token;
	 * callbackDeleteOR reloads whatever the result.
	 */
	private void deleteContratOr() {
		cart.network_helper.deleteCartDetail(activity, callbackDeleteOR,
				Constants.getAccountInstance().getAuthentification().getToken_id(),
				String.valueOf(cart.getId()), cart.getDetails().getContratOrIdList(),
				false, true, getString(R.string.loading));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a result code of 200 triggers a reload, keeping the current contract choice.
		if (resultCode == 200) {
			loadData(true, withContratOr);
		}
	}

	private void getCouponName() {
		CartUtility.CART.network_helper.getDiscount(activity, callbackDiscountGet,
				String.valueOf(CartUtility.CART.getId()), false, "");
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCartGet = CheckFragmentACLCallback .protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>()  {
                @Override
                public void onResult(ACLApiResult<Cart> result) {
                    // A missing result or a status other than 1 counts as failure; the cart field
                    // is then left unchanged and the chain stops here.
                    if (result.getResult() == null
                            || result.getResult().getStatusCode() != 1) {
                        Crouton.show(activity, getString(R.string.load_cart_ko), Style.ALERT, R.id.crouton_container);
                    } else {


                        // The result is stored in CartUtility, its header id is saved as the cart
                        // id, and it becomes the cart field used by the rest of this class.
                        CartUtility.setCart(result.getResult());
                        SharedPreferencesUtility.setCartId(activity, Integer.toString(CartUtility.CART.getHeader().getId()));
                        cart = result.getResult();

                        // Contract lines are detected by comparing the total line count with the
                        // count excluding them; for example 4 lines of which 3 are not contract
                        // lines set the flag.
                        if (!hasContratOr && cart.getDetails().getItemsWithoutContratOR().size() != cart.getDetails().getItems().size()) {
                            hasContratOr = true;
                        }

                        if (cart.isValid()) {

                            // Delivery and billing addresses are resolved by id from the account's
                            // own address list.
                            cart.setDelivery(Constants.getAccountInstance().getAddressById(String.valueOf(cart.getDetails().getDeliveryAddressId())));
                            cart.setBilling(Constants.getAccountInstance().getAddressById(String.valueOf(cart.getHeader().getUser_address_billing_id())));

                            // On the first load the gold contract is removed, which reloads the cart
                            if (init) {
                                // Cleared before the delete so the reload from callbackDeleteOR
                                // takes the else branch instead of deleting again.
                                init = false;
                                withContratOr = false;
                                deleteContratOr();
                            } else {
                                // Later loads start three requests; only the shipment result
                                // continues the chain to grouping and populating.
                                setAddress(addr_billing, cart.getBilling());
                                getCouponName();
                                loadShipment();
                            }
                        } else {
                            // An invalid cart sends the user back to the cart screen.
                            Crouton.show(activity, R.string.invalidcart, Style.ALERT);
                            ((BaseFragmentActivity) activity).loadCartFragment();
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });

	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Shipment>> callbackShipment = CheckFragmentACLCallback .protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Shipment>>()  {
            @Override
            public void onResult(ACLApiResult<Shipment> result) {
                // On failure nothing is shown and the view keeps its previous state.
                if (result.getResult() == null
                        || result.getResult().getStatusCode() != 1) {

                } else {
                    shipment = result.getResult();

                    // With no ship methods the recap cannot be built, so the user is returned to
                    // the cart screen.
                    if (shipment.getItems() == null || shipment.getItems().size() == 0) {
                        Crouton.show(activity,
                                getString(R.string.shipmethod_ko), Style.ALERT);
                        ALog.d("shipment ko");
                        ((BaseFragmentActivity) activity).loadCartFragment();
                    } else {
                        // Order matters: grouping must precede populateView, which builds the
                        // adapter from it, and initListeners needs the footer views;
                        // loadFinalHeader then triggers a second populateView with the refreshed
                        // header.
                        sortDetailsAndShipMethodByMerchant();
                        populateView();
                        initListeners();
                        loadFinalHeader();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<CartAddress>> callbackCartBilling = 
			CheckFragmentACLCallback 
			.protectCallback(CartRecapFragment.this, 
					new ACLAsyncTaskCompleteCallback<ACLApiResult<CartAddress>>()  {

				@Override
				public void onResult(ACLApiResult<CartAddress> result) {

					cart.setBilling(Constants.getAccountInstance()
								.getAddressById(String.valueOf(result.getResult().getAddress_id())));

					setAddress(addr_billing, cart.getBilling());
				}
				@Override
				public void onError() {
					
				}
			});
	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Discount>> callbackDiscountGet = 
			CheckFragmentACLCallback 
				.protectCallback(this, 
						new ACLAsyncTaskCompleteCallback<ACLApiResult<Discount>>()  {

	            @Override
	            public void onResult(ACLApiResult<Discount> result) {
	                // Status 200 and 1 both count as success here, unlike the other callbacks,
	                // which accept only 1; on failure the static code is cleared, so later
	                // populateView calls show an empty code.
	                if (result.getResult() == null || (result.getResult().getStatusCode() != 200 && result.getResult().getStatusCode() != 1)) {
	                    code = "";
	                    code_promo_text.setVisibility(View.GONE);
	                } else {
	                    code = result.getResult().getCode();
	                    code_promo_text.setText(result.getResult().getCode().toUpperCase(Locale.FRANCE));
	                    code_promo_text.setVisibility(View.VISIBLE);
	                }
	            }
	            @Override
	            public void onError() {
	            }
	        });

	/**
	 * Reloads regardless of the delete result, using the current withContratOr value.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callbackDeleteOR = CheckFragmentACLCallback.protectCallback(this, 
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>>() {
	            @Override
	            public void onResult(ACLApiResult<Object[]> result) {
	                loadData(true, withContratOr);
	            }
	            @Override
	            public void onError() {
	            	
	            }
	        });
	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<CartHeader>> callbackFinalHeader = CheckFragmentACLCallback.protectCallback(this,
            new ACLAsyncTaskCompleteCallback<ACLApiResult<CartHeader>>() {

                @Override
                public void onResult(ACLApiResult<CartHeader> result) {
                    if (result.getResult() == null || result.getResult().getStatusCode() != 1) {
                    } else
                    {
                        // The fresh header is stored in CartUtility before populateView reads the
                        // totals again.
                        CartUtility.setCartHeader(result.getResult());
                        populateView();
                    }
                }

                @Override
                public void onError() {

                }
            }
    );
	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCartHeaderGet = CheckFragmentACLCallback .protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>()  {
        @Override
        public void onResult(ACLApiResult<Cart> result) {

            if (result.getResult() == null || result.getResult().getStatusCode() != 1) {
            } else {

                // On success the header is stored and its id saved, then a reload is started with
                // the contract always requested, whatever withContratOr holds, and the footer is
                // hidden and CartUtility reset.
                CartUtility.setCartHeader(result.getResult().getHeader());
                String cart_id = Integer.toString(result.getResult().getHeader().getId());
                SharedPreferencesUtility.setCartId(activity, cart_id);
                loadData(true, true);
                footer.setVisibility(View.INVISIBLE);
                CartUtility.reset(activity);
            }

        }
        @Override
        public void onError() {

        }
    });
	
	/**
	 * Static accessors for the shared promo code that populateView displays.
	 */
	public static String getCode() {
		return code;
	}

	public static void setCode(String code) {
		CartRecapFragment.code = code;
	}
	
	/**
	 * Marks the call as a refresh and reruns init, which resets hasContratOr and reloads with the
	 * current withContratOr; the init flag stays false, so the contract lines are not deleted
	 * again automatically.
	 */
	public void updateFragment() {
		fromRefresh = true;
		init();
	}
}
