/*
 * Shows the shopping cart screen: it loads the cart from the server, groups its lines by store
 * into a list with a totals footer, and lets the user change quantities, remove lines, open the
 * coupon screen or go on to checkout. Loading runs init, then loadCart, then a header patch, then
 * CartUtility.loadCart, whose callbackCartGet classifies the cart, fills the list and requests the
 * coupon code. Edits and removals go through delete or quantity-patch callbacks that reload the
 * cart. Removing a product then offers to add it to a wishlist, through a chain of dialogs and API
 * calls that share the pending reference in the static productReference. Flags set before each
 * request tell checkMerge whether a changed item count came from the user or should raise the
 * merge dialog.
 */
package com.fenvotix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.CartDetailListAdapter;
import com.fenvotix.adapters.WishlistNameAdapter;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.cart.Discount;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.evriza.capptain.android.sdk.CapptainAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@EFragment(R.layout.screen_cart_recap_fragment)
public class CartFragment extends Fragment {

	/**
	 * Used both as the request code passed to openIdentification and as the case checked in
	 * onActivityResult, so the two must stay equal.
	 */
	private static final int WISHLIST_REQUEST_CODE = 0;

	/**
	 * Cast from getActivity() in init; every screen change, dialog inflation and counter update
	 * goes through it.
	 */
	private BaseFragmentActivity activity;

	@ViewById(R.id.call_help_layout)
	RelativeLayout call_help_layout;

	// cart stuff
	private Cart cart = null;
	/**
	 * Store names in order of first appearance in the cart, giving the section order of the list.
	 */
	private List<String> merchantList;
	/**
	 * Maps each store name to its cart lines; the row tags read by the click and editor listeners
	 * index into these lists.
	 */
	private HashMap<String, List<CartDetail>> mapMerchant_Details;
	@ViewById(R.id.expandablelistview_cart)
	ListView elv;
	/**
	 * Rebuilt on every populateView, so a reload replaces the whole list content.
	 */
	private CartDetailListAdapter adapter;

	@ViewById(R.id.text_cart_empty)
	TextView cartEmpty;

	@ViewById(R.id.label_call_help_cart_empty)
	TextView label_call_help_cart_empty;

	// footer stuff
	private RelativeLayout footer;
	private TextView label_call_help_cart;
	private TextView code_promo_text;
	private TextView totalPrice;
	private TextView text_discount_price_cart;
	private TextView label_discount_price_cart;
	private Button validCart;
	private RelativeLayout code_promo_layout;
	/**
	 * Read by the wishlist-success analytics event; only the remove button assigns it, so after a
	 * quantity set to 0 it still holds the previously removed line or this initial empty detail.
	 */
	private CartDetail detailToAddToWishList = new CartDetail();

	/**
	 * Item count before the latest reload; checkMerge compares it with nbProductsAfterPatch and
	 * then moves it forward.
	 */
	private int nbProductsBeforePatch = 0;
	private int nbProductsAfterPatch = 0;
	/**
	 * Set just before a user removal or quantity change so the next checkMerge treats the count
	 * change as expected; checkMerge clears both flags.
	 */
	private boolean fromDeletion = false;
	private boolean fromUpdate = false;
	/**
	 * Set by updateFragment so a repeated init does not bind or add the footer a second time.
	 */
	private boolean fromRefresh = false;

	/**
	 * Runs after view injection and again on refresh. It takes the count from the global cart
	 * before the server patch, so a later difference can be detected as a merge.
	 */
	@AfterViews
	protected void init() {
		this.activity = (BaseFragmentActivity) getActivity();
		// A new footer is inflated on every call, but on refresh it is neither bound nor added, so
		// the footer widgets bound at first init remain the ones the list shows.
		footer = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.cart_recap_footer, null);
		label_call_help_cart_empty.setText(R.string.text_contact_sav);
		activity.getSupportActionBar().show();
		activity.getSupportActionBar().setTitle(R.string.label_cart);
		if (!fromRefresh) {
			initFooter();
			elv.addFooterView(footer);
		}
		// Without a previously loaded global cart the baseline stays at its last value, 0 on first
		// use.
		if (CartUtility.CART != null && CartUtility.CART.getDetails() != null) {
			nbProductsBeforePatch = countCart(CartUtility.CART);
		}
		loadCart();
	}

	/**
	 * Binds the footer widgets; must run before populateView and initListeners, which dereference
	 * these fields.
	 */
	private void initFooter() {
		label_call_help_cart = (TextView) footer
				.findViewById(R.id.label_call_help_cart);
		code_promo_text = (TextView) footer.findViewById(R.id.code_promo_text);
		totalPrice = (TextView) footer
				.findViewById(R.id.text_total_price_cart);
		text_discount_price_cart = (TextView) footer
				.findViewById(R.id.text_discount_price_cart);
		label_discount_price_cart = (TextView) footer
				.findViewById(R.id.label_discount_price_cart);
		validCart = (Button) footer.findViewById(R.id.btn_valid_cart);
		code_promo_layout = (RelativeLayout) footer
				.findViewById(R.id.code_promo_layout);
	}

	/**
	 * Reports this screen to the analytics agent each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CapptainAgent.getInstance(getActivity()).startActivity(getActivity(),
				"Panier_1", null);
	}

	/**
	 * Patches the cart header first and only loads the cart once that call returns a result; if
	 * the patch errors, nothing is loaded and the screen keeps its current state.
	 */
	private void loadCart() {

		CartUtility.patchCartHeader(activity,
				new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

					@Override
					public void onResult(ACLApiResult<Integer> result) {
						// callbackCartGet fills the screen; callbackCartHeaderGet stores the
						// header and cart id and then calls loadCart again.
						CartUtility.loadCart(activity, callbackCartGet,
								callbackCartHeaderGet, false, true);
					}

					@Override
					public void onError() {
					}

				});

	}

	/**
	 * Hides the list and shows the empty text and help block, flags the empty cart to analytics,
	 * and marks the cart kind NULL for the tracking page set below.
	 */
	private void showTextCartEmpty() {
		elv.setVisibility(View.INVISIBLE);
		cartEmpty.setVisibility(View.VISIBLE);
		call_help_layout.setVisibility(View.VISIBLE);
		Bundle appInfo = new Bundle(1);
		appInfo.putBoolean("Panier_vide", true);
		CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);
		if (cart != null)
			cart.setCartKind(Cart.cartKind.NULL);
		XitiHelper.setPage("CHECK-OUT::CO-BASKET::NULL");
	}

	/**
	 * Sort products of the cart by merchant
	 */
	private void sortDetailsByMerchant() {

		// Both collections are reused and cleared rather than replaced, since the adapter built in
		// populateView holds references to them.
		if (merchantList == null) {
			merchantList = new ArrayList<String>();
		} else {
			merchantList.clear();
		}

		if (mapMerchant_Details == null) {
			mapMerchant_Details = new HashMap<String, List<CartDetail>>();
		} else {
			mapMerchant_Details.clear();
		}

		// Only lines returned by getItemsWithoutContratOR are grouped, so lines outside that set
		// are counted in totals but have no list row.
		for (CartDetail detail : cart.getDetails().getItemsWithoutContratOR()) {
			String merchantName = detail.getStore_name();

			// Example: lines from stores A, B, A give merchantList [A, B] and A mapped to its two
			// lines, in cart order.
			if (!mapMerchant_Details.containsKey(merchantName)) {
				merchantList.add(merchantName);
				mapMerchant_Details.put(merchantName, new ArrayList<CartDetail>());
			}

			mapMerchant_Details.get(merchantName).add(detail);
		}

	}

	/**
	 * Called after every successful load; setting the same listener again replaces the previous
	 * one.
	 */
	private void initListeners() {
		validCart.setOnClickListener(onClickListener);
		code_promo_layout.setOnClickListener(onClickListener);
	}

	/**
	 * Requires cart, merchantList and mapMerchant_Details prepared by sortDetailsByMerchant.
	 * Emptiness is judged on all items, not only the grouped ones.
	 */
	private void populateView() {
		if (cart.getDetails().getItems().size() > 0) {
			cartEmpty.setVisibility(View.GONE);
			elv.setVisibility(View.VISIBLE);
			label_call_help_cart.setText(R.string.text_contact_sav);

			// Shows the code last stored in CartRecapFragment; callbackDiscountGet refreshes it
			// once getCouponName returns.
			SpannableString text = new SpannableString(CartRecapFragment
					.getCode().toUpperCase(Locale.FRANCE));
			text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
			code_promo_text.setText(text);

			// Displayed total is total minus discount, e.g. 120.00 total and 20.00 discount shows
			// 100.00.
			double price = cart.getHeader().getTotal_price()
					- cart.getHeader().getDiscount_price();
			String total_price = Constants.getPriceFormatted(price);
			totalPrice.setText(total_price);

			total_price = Constants.getPriceFormatted(cart.getHeader()
					.getDiscount_price());
			// The discount line only appears for a non-zero discount; INVISIBLE keeps its space in
			// the footer layout.
			if (cart.getHeader().getDiscount_price() != 0.0) {
				SpannableString text1 = new SpannableString(total_price);
				text1.setSpan(new StyleSpan(Typeface.ITALIC), 0, text1.length(), 0);
				text_discount_price_cart.setText(text1);
				text_discount_price_cart.setVisibility(View.VISIBLE);

				// Re-wraps the label's current text in italics on each load, keeping the text
				// unchanged.
				SpannableString text2 = new SpannableString(label_discount_price_cart.getText());
		        text2.setSpan(new StyleSpan(Typeface.ITALIC), 0, text2.length(), 0);
		        label_discount_price_cart.setText(text2);
				label_discount_price_cart.setVisibility(View.VISIBLE);
			} else {
				text_discount_price_cart.setVisibility(View.INVISIBLE);
				label_discount_price_cart.setVisibility(View.INVISIBLE);
			}

			adapter = new CartDetailListAdapter(activity, merchantList,
					mapMerchant_Details, onClickListener, editorActionListener);
			elv.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} else {
			// Refreshes any previous adapter so stale rows disappear before the empty text is
			// shown; the global cart is then reset.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			showTextCartEmpty();
			CartUtility.reset(activity);
		}

		// Runs for both branches, so an emptied cart also counts as 0 for the merge check.
		nbProductsAfterPatch = countCart(cart);
		checkMerge();

		activity.updateBasketCountValue();
	}

	/**
	 * Sums quantities, not lines: lines with quantities 2 and 3 give 5.
	 */
	private int countCart(Cart cartToCount) {
		int nbItems = 0;
		for (CartDetail detail : cartToCount.getDetails().getItems()) {
			nbItems += detail.getQuantity();
		}
		return nbItems;
	}

	/**
	 * Returns the fallback for text that is not an integer; the editor listener passes 51 so that
	 * non-numeric input fails its below-51 test.
	 */
	private int parseIntOr(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Shows the merge dialog when the count changed without a user edit, e.g. 3 before and 5
	 * after, or when IdentificationFragment recorded a differing before/after pair (-1 meaning
	 * unset). That pair is reset to -1 so the dialog appears once. The baseline then moves to the
	 * new count.
	 */
	private void checkMerge() {
		if (!fromDeletion && !fromUpdate) {
			if (nbProductsBeforePatch != nbProductsAfterPatch
					|| (IdentificationFragment.nbProductsAfterPatch != -1 && IdentificationFragment.nbProductsBeforePatch != IdentificationFragment.nbProductsAfterPatch)) {
				ViewUtils.showMergeDialog(getActivity());
				IdentificationFragment.nbProductsBeforePatch = -1;
				IdentificationFragment.nbProductsAfterPatch = -1;
			}
		}
		fromDeletion = false;
		fromUpdate = false;
		nbProductsBeforePatch = nbProductsAfterPatch;
	}

	/**
	 * Only a valid cart continues: it stores the shipper screen as the destination and opens
	 * identification with request code 1; otherwise an alert is shown and the user stays here.
	 */
	private void validateCart() {
		if (cart.isValid()) {
			activity.setDestination("CHOOSE_SHIPPER_FRAGMENT");
			activity.getDrawerLayout().requestFocus();
			activity.openIdentification(1, true);
		} else {
			Crouton.show(activity, R.string.invalidcart, Style.ALERT);
		}
	}

	/**
	 * result[0] holds the HTTP status. On 200 the cart is reloaded and, if a product was pending,
	 * the wishlist offer starts. On another status the error named by idRes is shown and the
	 * adapter redraws its rows from the data; a null result only shows the error.
	 */
	private void onResultPatchOrDeleteCartDetail(
			ACLApiResult<Object[]> result, int idRes) {
		if (result.getResult() != null) {
			if ((Integer) result.getResult()[0] == HttpURLConnection.HTTP_OK) {
				loadCart();
				if (productReference != null) {
					addOfferToWishlist();
				} else {
					productReference = null;
				}
			} else {
				Crouton.show(activity, getResources().getString(idRes),
						Style.ALERT, R.id.expandablelistview_cart);
				adapter.notifyDataSetChanged();
			}
		} else {
			Crouton.show(activity, getResources().getString(idRes),
					Style.ALERT, R.id.expandablelistview_cart);
		}

	}

	/**
	 * A quantity of 0 deletes the line, keeping its reference for the wishlist offer if it is a
	 * product. A positive quantity sends the text as typed. A negative number sends nothing but
	 * still sets fromUpdate.
	 */
	private void updateDetail(CartDetail detail, String editableText) {
		int newQuantity = 0;
		try {
			newQuantity = Integer.valueOf(editableText);
		} catch (Exception nfe) {
		}
		if (newQuantity == 0) {
			if (detail.getOffer_type().equals("product")) {
				productReference = String.valueOf(detail.getMoid());
			} else {
				productReference = null;
			}
			CartUtility.deleteDetail(activity, callbackCartDetailDelete, detail);
		} else if (newQuantity > 0) {
			CartUtility.updateQuantityCartDetail(activity,
					callbackCartDetailPatch, detail, editableText);
		}
		fromUpdate = true;
	}

	/**
	 * The wishlist flow always starts with the confirmation dialog; addOfferToWishlistAux runs
	 * only if the user accepts.
	 */
	private void addOfferToWishlist() {
		showDeleteConfirmationDialog();
	}

	/**
	 * A logged-out user is sent to identification and returns through onActivityResult with
	 * WISHLIST_REQUEST_CODE. For a logged-in user, null wishlists are fetched first, none leads to
	 * the create dialog, otherwise to the list picker.
	 */
	private void addOfferToWishlistAux() {
		if (activity.isUserConnected()) {
			if (Constants.getAccountInstance().getWishlists() != null) {
				if (Constants.getAccountInstance().getWishlists().size() > 0) {
					showDialogAddToWishlist();
				} else {
					showDialogNewWishlist();
				}
			} else {
				callWishlistGetApi();
			}
		} else {
			activity.openIdentification(WISHLIST_REQUEST_CODE, 0);
		}
	}

	/**
	 * Reuses the delete-confirmation layout with its buttons relabelled to no and add-to-list;
	 * declining clears the pending product reference.
	 */
	private void showDeleteConfirmationDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		View v = activity.getLayoutInflater().inflate(
				R.layout.view_delete_confirmation_dialog, null);

		Button cancel = (Button) v.findViewById(R.id.btn_cancel_creation_compte);
		Button add = (Button) v.findViewById(R.id.btn_creation_compte);
		cancel.setText(getString(R.string.caps_no));
		add.setText(getString(R.string.text_btn_add_to_list));
		alert.setView(v);
		final AlertDialog dialog = alert.create();

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				productReference = null;
			}
		});

		add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				addOfferToWishlistAux();
			}
		});

		dialog.show();
	}

	/**
	 * The dialog fields are kept so the shared onClickListener and item listener can check
	 * isShowing and dismiss the right dialog.
	 */
	private AlertDialog dialogAddToWishlist = null;
	private AlertDialog dialogNewWishlist = null;
	private Button btnNewWishlist;
	private Button btnCreateWishlistAndAddOffer;
	private WishlistNameAdapter adapterWishlistName = null;
	private ListView listWishlistName = null;
	/**
	 * Static, so the pending product survives fragment recreation and is shared by all instances;
	 * cleared on every cancel and when the add-item call returns.
	 */
	private static String productReference = null;
	private EditText editNameNewWishlist;

	/**
	 * Copies the account's wishlists into a list sorted by their natural order; tapping an entry
	 * posts the pending product to it, and the create button switches to the new-wishlist dialog.
	 */
	private void showDialogAddToWishlist() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		View v = activity.getLayoutInflater().inflate(
				R.layout.view_add_to_wishlist, null);
		v.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialogAddToWishlist.dismiss();
						productReference = null;
					}
				});

		listWishlistName = (ListView) v
				.findViewById(R.id.listview_wishlist_names);
		btnNewWishlist = (Button) v.findViewById(R.id.btn_create_wishlist);
		btnNewWishlist.setOnClickListener(onClickListener);

		ArrayList<Wishlist> wishlists = new ArrayList<Wishlist>();
		for (Wishlist w : Constants.getAccountInstance().getWishlists().values()) {
			wishlists.add(w);
		}
		Collections.sort(wishlists);
		adapterWishlistName = new WishlistNameAdapter(getActivity(), wishlists,
				1);
		listWishlistName.setAdapter(adapterWishlistName);
		listWishlistName.setOnItemClickListener(onItemClickListenerAddToWishlist);
		alert.setView(v);
		dialogAddToWishlist = alert.create();
		dialogAddToWishlist.show();
	}

	/**
	 * Names typed here are checked and sent by createNewWishlist through the
	 * btn_create_and_add_wishlist case of onClickListener.
	 */
	private void showDialogNewWishlist() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		View v = activity.getLayoutInflater().inflate(
				R.layout.view_new_wishlist, null);
		v.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialogNewWishlist.dismiss();
						productReference = null;
					}
				});

		editNameNewWishlist = (EditText) v.findViewById(R.id.edt_new_wishlist);
		btnCreateWishlistAndAddOffer = (Button) v
				.findViewById(R.id.btn_create_and_add_wishlist);
		btnCreateWishlistAndAddOffer.setOnClickListener(onClickListener);
		alert.setView(v);
		dialogNewWishlist = alert.create();
		dialogNewWishlist.show();
	}

	/**
	 * Call Server API to get list of wishlists
	 */
	private void callWishlistGetApi() {
		// Requires a logged-in account with authentication, which addOfferToWishlistAux checks
		// before calling this.
		String token = Constants.getAccountInstance().getAuthentification()
				.getToken_id();
		Constants.getAccountInstance().network_helper.getWishlists(activity,
				callbackWishlistGetList, token, true,
				getString(R.string.load_wishlist));
	}

	/**
	 * Check that the new name of the wishlist can be accepted
	 */
	private boolean newNameIsValid(String newNameWishlist,
			Map<String, Wishlist> list) {

		// Rejects an empty name, a name equal to the name of any wishlist of the given map, and a
		// name with punctuation other than the minus sign.
		boolean valid = true;
		// The comparison is exact and case-sensitive: with an existing "Gifts", "Gifts" is
		// rejected but "gifts" passes.
		if (!newNameWishlist.equals("")) {
			for (Map.Entry<String, Wishlist> x : list.entrySet()) {
				if (newNameWishlist.equals(x.getValue().getName())) {
					valid = false;
					break;
				}
			}
		} else
			valid = false;

		return valid && !FormValidator
				.containsPonctuationCharacherElseMinus(newNameWishlist);
	}

	/**
	 * Call Server API to add a new wishlist
	 */
	private void createNewWishlist(String nameWishlist) {
		// The dialog is dismissed only on a valid name, so after the alert the user can edit the
		// name and retry.
		if (newNameIsValid(nameWishlist, Constants.getAccountInstance()
				.getWishlists())) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", nameWishlist));
			params.add(new BasicNameValuePair("privacy", "0"));
			params.add(new BasicNameValuePair("default", "0"));
			String token = Constants.getAccountInstance()
					.getAuthentification().getToken_id();
			Constants.getAccountInstance().network_helper.addWishlist(activity,
					callbackPostWishlist, token, params, true,
					getString(R.string.load_create_wishlist));
			// close current dialog
			if (dialogNewWishlist != null && dialogNewWishlist.isShowing()) {
				dialogNewWishlist.dismiss();
			}
		} else {
			Crouton.show(activity,
					getString(R.string.change_wishlist_name_ko), Style.ALERT);
		}

	}

	/**
	 * On status 1 the new list is added to the local map keyed by its id, creating the map if
	 * absent, the drawer items are refreshed, and the pending product is posted to the new list.
	 */
	private void onResultPostWishlist(ACLApiResult<Wishlist> result) {
		if (result.getResult() != null) {
			Wishlist w = result.getResult();
			if (w.getStatusCode() == 1) {
				if (Constants.getAccountInstance().getWishlists() == null) {
					Constants.getAccountInstance().setWishlists(
							new HashMap<String, Wishlist>());
				}

				Constants.getAccountInstance().getWishlists()
						.put(w.getWishlist_id(), w);

				String token = Constants.getAccountInstance()
						.getAuthentification().getToken_id();
				activity.setAccountDrawerItems();
				callWishlistItemPost(token, w.getWishlist_id(),
						productReference);
			} else {
				Crouton.show(activity,
						getResources().getString(R.string.new_wish_on_offer_ko),
						Style.ALERT);
			}
		} else {
			Crouton.show(activity,
					getResources().getString(R.string.new_wish_on_offer_ko),
					Style.ALERT);
		}
	}

	/**
	 * One listener serves the footer buttons, list rows and dialog buttons, dispatching on view
	 * id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.code_promo_layout:
				showCouponFragment();
				break;
			case R.id.btn_valid_cart:
				Constants.isMapLoaded = false;
				validateCart();
				break;
			case R.id.img_btn_remove_item_cart:
				// The row tag is expected to be {store name, index in that store's list}, matching
				// the mapMerchant_Details layout.
				final Object[] tag = (Object[]) v.getTag();
				final CartDetail detail = mapMerchant_Details.get((String) tag[0])
						.get((Integer) tag[1]);
				detailToAddToWishList = detail;
				if (detail.getOffer_type().equals("product")) {
					productReference = String.valueOf(detail.getMoid());
				} else {
					productReference = null;
				}

				// Marks this count change as user-made so checkMerge shows no merge dialog after
				// the reload.
				fromDeletion = true;
				CartUtility.deleteDetail(activity, callbackCartDetailDelete, detail);
				break;

			case R.id.btn_create_wishlist:
				if (dialogAddToWishlist != null
						&& dialogAddToWishlist.isShowing()) {
					dialogAddToWishlist.dismiss();
					showDialogNewWishlist();
				}
				break;

			case R.id.btn_create_and_add_wishlist:
				// Empty input is ignored here; newNameIsValid still rejects duplicates and
				// punctuation.
				if (editNameNewWishlist.getText().length() > 0) {
					createNewWishlist(editNameNewWishlist.getText().toString());
				}
				break;


			default:
				break;
			}
		}
	};

	/**
	 * Acts only on IME done and always returns true, consuming the action. Quantities 1 to 50 (and
	 * 0 for deletion) go to updateDetail; otherwise the field is reset to the current quantity.
	 * Example: "60" gives the too-many alert, while "abc" or "" parse to -1 and give the
	 * undefined-quantity alert.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				Object[] tag = (Object[]) v.getTag();
				CartDetail detail = mapMerchant_Details.get((String) tag[0]).get((Integer) tag[1]);
				String editableText = v.getEditableText().toString();

				if (editableText != null && !editableText.equals("") && parseIntOr(editableText, 51) < 51) {
					updateDetail(detail, editableText);
				} else {
					v.setText(Integer.toString(detail.getQuantity()));
					int editableStringAsInt = -1;
					try {
						editableStringAsInt = Integer.parseInt(editableText);
					} catch (Exception e) {

					}
					if (editableStringAsInt > 50) {
						Crouton.show(activity, getString(R.string.too_many), Style.ALERT);
					} else {
						Crouton.show(activity, getString(R.string.quantity_undefined), Style.ALERT);
					}	
				}
				// Hides the keyboard and moves focus away so the edited field is no longer active.
				activity.hideKeyboard();
				activity.getDrawerLayout().requestFocus();
			}
			return true;
		}
	};

	/**
	 * Both detail callbacks are wrapped by protectCallback with this fragment and differ only in
	 * the error message passed on.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callbackCartDetailDelete = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>>() {

		@Override
		public void onResult(ACLApiResult<Object[]> result) {
			onResultPatchOrDeleteCartDetail(result,
					R.string.load_delete_cart_detail_ko);
		}

		@Override
		public void onError() {
		}
	});

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>> callbackCartDetailPatch = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Object[]>>() {

		@Override
		public void onResult(ACLApiResult<Object[]> result) {
			onResultPatchOrDeleteCartDetail(result,
					R.string.load_update_quantity_cart_detail_ko);
		}

		@Override
		public void onError() {
		}
	});

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCartHeaderGet = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

		@Override
		public void onResult(ACLApiResult<Cart> result) {
			// Only a status of 1 on a visible fragment updates the header, saves the cart id and
			// reloads.
			if ((result.getResult() != null)
					&& (result.getResult().getStatusCode() == 1) && isVisible()) {
				CartUtility.setCartHeader(result.getResult().getHeader());

				String cart_id = Integer.toString(result.getResult()
						.getHeader().getId());
				SharedPreferencesUtility.setCartId(activity, cart_id);

				loadCart();
			}
		}

		@Override
		public void onError() {
		}
	});

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCartGet = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

		@Override
		public void onResult(ACLApiResult<Cart> result) {
			// Results arriving while the fragment is not visible are dropped.
			if (isVisible()) {
				if ((result.getResult() != null)
						&& (result.getResult().getStatusCode() == 1)) {
					boolean hasHT = false, hasGM = false;
					// A locked header is shown as an empty cart and the global cart and counter
					// are reset.
					if (!result.getResult().getHeader().isLocked()) {
						CartUtility.setCart(result.getResult());

						SharedPreferencesUtility.setCartId(activity, Integer
								.toString(CartUtility.CART.getHeader().getId()));

						cart = result.getResult();
						List<CartDetail> produits = cart.getDetails().getItems();
						// Lines with store id 178 set hasHT, all others hasGM; both give MX, only
						// 178 gives DS, only others GM, and no lines NULL.
						for (int i = 0; i < produits.size(); i++) {
							if (produits.get(i).getStore_id() == 178) {
								hasHT = true;
							} else {
								hasGM = true;
							}
						}
						if (produits.size() == 0) {
							cart.setCartKind(Cart.cartKind.NULL);
						} else if (hasGM && hasHT) {
							cart.setCartKind(Cart.cartKind.MX);
						} else if (hasGM) {
							cart.setCartKind(Cart.cartKind.GM);
						} else if (hasHT) {
							cart.setCartKind(Cart.cartKind.DS);
						}

						XitiHelper.setPage("CHECK-OUT::CO-BASKET::"
								+ cart.getCartKind());

						// Grouping must precede populateView, which hands the grouped collections
						// to the adapter; getCouponName then reads CartUtility.CART set above.
						sortDetailsByMerchant();

						populateView();
						initListeners();
						getCouponName();

						BaseFragmentActivity.setCart(cart);
					} else {
						showTextCartEmpty();
						CartUtility.reset(activity);
						activity.setCounter("0");
					}
				} else {
					// The cart could not be loaded
					Crouton.show(activity, getString(R.string.load_cart_ko),
							Style.ALERT, R.id.crouton_container);
					showTextCartEmpty();
					CartUtility.reset(activity);
				}
			}
		}

		@Override
		public void onError() {

		}
	});

	/**
	 * Dismisses the dialog and drops the pending product reference.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			productReference = null;
		}
	};

	/**
	 * The dialog must still be showing, which ignores repeated taps after dismissal; position
	 * indexes the sorted adapter list.
	 */
	private AdapterView.OnItemClickListener onItemClickListenerAddToWishlist = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, View v,
				final int position, long id) {
			if (dialogAddToWishlist != null && dialogAddToWishlist.isShowing()) {
				dialogAddToWishlist.dismiss();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
				
						// get selected item to add offer in
						callWishlistItemPost(Constants.getAccountInstance()
								.getAuthentification().getToken_id(),
								((Wishlist) adapterWishlistName.getItem(position))
										.getWishlist_id(), productReference);
					}
				});
			}
		}
	};

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>> callbackPostWishlist = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>>() {

		@Override
		public void onResult(ACLApiResult<Wishlist> result) {
			onResultPostWishlist(result);
		}

		@Override
		public void onError() {

		}
	});

	/**
	 * On status 1 the fetched lists replace the account's, then the picker or create dialog opens
	 * as in addOfferToWishlistAux; otherwise an alert is shown.
	 */
	private void onResultApiGetWishlists(ACLApiResult<AccountWishlist> result) {
		if (result.getResult() != null) {
			AccountWishlist accWishlist = result.getResult();
			if (accWishlist.getStatusCode() == 1) {
				Constants.getAccountInstance().setWishlists(
						result.getResult().getLists());
				if (Constants.getAccountInstance().getWishlists().size() > 0) {
					showDialogAddToWishlist();
				} else {
					showDialogNewWishlist();
				}
			} else {
				Crouton.show(activity,
						getString(R.string.load_wish_on_offer_ko), Style.ALERT,
						R.id.expandablelistview_cart);
			}
		} else {
			Crouton.show(activity, getString(R.string.load_wish_on_offer_ko),
					Style.ALERT, R.id.expandablelistview_cart);
		}
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callbackWishlistGetList = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {

		@Override
		public void onResult(ACLApiResult<AccountWishlist> result) {
			onResultApiGetWishlists(result);
		}

		@Override
		public void onError() {
		}
	});

	/**
	 * The pending reference is cleared before the status check, so a failure does not leave a
	 * stale product for the next flow.
	 */
	private void onResultPostWishlistItem(ACLApiResult<Integer> result) {
		productReference = null;
		if (result.getResult() != null) {
			if (result.getResult() == HttpURLConnection.HTTP_OK) {
				Crouton.show(activity,
						getResources().getString(R.string.add_wish_on_offer_ok),
						Style.CONFIRM, R.id.layout_crouton_offer_fragment);

				// CAPPTAIN CODE BLOCK
				Bundle extras = new Bundle(5);
				extras.putString("product", detailToAddToWishList.getName());
				extras.putString("area", detailToAddToWishList.getArea_code());
				extras.putString("category",
						detailToAddToWishList.getCategory_code());
				extras.putString("univers",
						detailToAddToWishList.getUniverse_code());
				extras.putDouble("price_list",
						detailToAddToWishList.getPrice());
				CapptainAgent.getInstance(getActivity()).sendEvent(
						"Liste_envie", extras);
				// CAPPTAIN CODE BLOCK END

			} else {
				Crouton.show(
						activity,
						getResources().getString(R.string.add_wish_on_offer_ko),
						Style.ALERT, R.id.layout_crouton_offer_fragment);
			}
		} else {
			Crouton.show(activity,
					getResources().getString(R.string.add_wish_on_offer_ko),
					Style.ALERT, R.id.layout_crouton_offer_fragment);
		}

	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackPostWishlistItem = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

		@Override
		public void onResult(ACLApiResult<Integer> result) {
			onResultPostWishlistItem(result);
		}

		@Override
		public void onError() {
		}
	});

	/**
	 * The reference is sent both in the parameters as item_ref and as a separate argument.
	 */
	private void callWishlistItemPost(String token, String wishlist_id,
			String offer_reference) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("list_id", wishlist_id));
		params.add(new BasicNameValuePair("item_ref", offer_reference));
		Constants
				.getAccountInstance()
				.network_helper
				.addWishlistItem(activity, callbackPostWishlistItem, token,
						offer_reference, params, true,
						getString(R.string.load_add_to_wishlist));

	}

	/*****************************************************************************************************************************************************************************************************************************************************************************************
	 * Get coupon name once the cart is loaded ****************************
	 * ************
	 ***************************************************************************************************************************************************************************************************************************************************************************************/

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Discount>> callbackDiscountGet = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<Discount>>() {

		@Override
		public void onResult(ACLApiResult<Discount> result) {
			// Both 200 and 1 count as success here. On failure the stored code is set to "" and
			// the footer text hidden.
			if (result.getResult() != null
					&& (result.getResult().getStatusCode() == 200 || result
							.getResult().getStatusCode() == 1)) {
				CartRecapFragment.setCode(result.getResult().getCode());
				SpannableString text = new SpannableString(CartRecapFragment
						.getCode().toUpperCase(Locale.FRANCE));
				text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
				code_promo_text.setText(text);
				code_promo_text.setVisibility(View.VISIBLE);
			} else {
				CartRecapFragment.setCode("");
				code_promo_text.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError() {

		}
	});

	/**
	 * Uses the global cart set by callbackCartGet, so it must run after CartUtility.setCart.
	 */
	private void getCouponName() {
		CartUtility.CART.network_helper.getDiscount(activity,
				callbackDiscountGet,
				String.valueOf(CartUtility.CART.getId()), false, "");
	}

	/**
	 * Passes this fragment to the activity; returns arrive through onActivityResult.
	 */
	private void showCouponFragment() {
		activity.loadAddCouponFragment(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 is handled: the wishlist request resumes the add flow, any other
		// request reloads the cart.
		if (resultCode == 200) {
			switch (requestCode) {
			case WISHLIST_REQUEST_CODE:
				addOfferToWishlistAux();
				break;
			default:
				loadCart();
			}
		}
	}

	/**
	 * Reruns init without adding another footer, reloading the cart in place.
	 */
	public void updateFragment() {
		fromRefresh = true;
		init();
	}

}
