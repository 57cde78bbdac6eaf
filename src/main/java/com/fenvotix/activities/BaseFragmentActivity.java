/*
 * Hosts the app's single fragment container, its navigation drawer, the search field in the action
 * bar and the cart badge. Most screen changes go through replaceFragment, which records each tag
 * both on stackFragmentTags and in fragmentTag alongside the support back stack. onBackPressed
 * reads those two records to decide whether to let a web or catalog fragment consume the event,
 * pop one entry, or finish. Login state comes from the stored authentication's expiration date,
 * and setAccountDrawerItems rebuilds the drawer whenever that state or the wishlists change.
 * Network callbacks write shared account state into Constants and relabel drawer entries, and a
 * connectivity receiver refreshes the visible fragment once the device is back online.
 */
package com.fenvotix.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.GpsStatus;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.adapters.HomeContentFragmentPagerAdapter;
import com.fenvotix.adapters.NavExpandableDrawerAdapter;
import com.fenvotix.fragment.AccountCreationFragment;
import com.fenvotix.fragment.AddCouponFragment_;
import com.fenvotix.fragment.AddressDeliveryFragment;
import com.fenvotix.fragment.AdvancedSearchFragment;
import com.fenvotix.fragment.AttrsOfferFragment;
import com.fenvotix.fragment.CGVMerchantsFragment;
import com.fenvotix.fragment.CGVMerchantsFragment_;
import com.fenvotix.fragment.CartFragment;
import com.fenvotix.fragment.CartFragment_;
import com.fenvotix.fragment.CartRecapFragment;
import com.fenvotix.fragment.CartRecapFragment_;
import com.fenvotix.fragment.CatalogFragment;
import com.fenvotix.fragment.CatalogFragment_;
import com.fenvotix.fragment.ChooseShipperFragment;
import com.fenvotix.fragment.ChooseShipperFragment_;
import com.fenvotix.fragment.ContentOrderFragment;
import com.fenvotix.fragment.ContentProductReturnFragment;
import com.fenvotix.fragment.DocumentPreviewFragment_;
import com.fenvotix.fragment.DocumentsUploadFragment;
import com.fenvotix.fragment.DocumentsUploadFragment_;
import com.fenvotix.fragment.EditAddressDeliveryFragment;
import com.fenvotix.fragment.ExpressAccountCreationFragment;
import com.fenvotix.fragment.HomeFragment_;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.fragment.IdentificationFragment_;
import com.fenvotix.fragment.MapRelayFragment;
import com.fenvotix.fragment.ModifPasswordFragment_;
import com.fenvotix.fragment.NewslettersFragment;
import com.fenvotix.fragment.NewslettersFragment_;
import com.fenvotix.fragment.OfferFragment;
import com.fenvotix.fragment.OfferHistoryFragment;
import com.fenvotix.fragment.OfferHistoryFragment_;
import com.fenvotix.fragment.OrderFragment;
import com.fenvotix.fragment.PaymentConfirmationFragment_;
import com.fenvotix.fragment.PreferencesFragment;
import com.fenvotix.fragment.ProfilFragment;
import com.fenvotix.fragment.SearchFragment;
import com.fenvotix.fragment.SearchResultFragment;
import com.fenvotix.fragment.WebFragment;
import com.fenvotix.fragment.WebPaymentFragment_;
import com.fenvotix.fragment.WishllistItemFragment;
import com.fenvotix.interfaces.DateOfBirthListener;
import com.fenvotix.interfaces.NavDrawerItem;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.account.DocumentRequests;
import com.fenvotix.model.account.HomeCategory;
import com.fenvotix.model.account.Order;
import com.fenvotix.model.account.Orders;
import com.fenvotix.model.account.ProductReturns;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.Shipping;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.NetworkStatus;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.fenvotix.widgets.NavMenuItem;
import com.fenvotix.widgets.NavMenuSection;
import com.smartadserver.android.library.SASInterstitialView;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * Implements the callbacks of the account creation and delivery-address editing fragments, plus
 * the date-of-birth listener, so that those fragments report back to this activity. The GPS status
 * callback has an empty body.
 */
public class BaseFragmentActivity extends ActionBarActivity implements
		GpsStatus.Listener, ExpressAccountCreationFragment.Callbacks,
		EditAddressDeliveryFragment.Callbacks, DateOfBirthListener {

	/**
	 * Request code for the speech recognizer. onActivityResult matches on it to read the spoken
	 * text.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1002;

	private static final String PRODUCT_RETURN_CONTENT_FRAGMENT = "PRODUCT_RETURN_CONTENT_FRAGMENT";

	private static final String EDIT_DELIVERY_ADDRESS_FRAGMENT = "EDIT_DELIVERY_ADDRESS_FRAGMENT";

	public static final String ACCOUNT_CREATION_FRAGMENT = "ACCOUNT_CREATION_FRAGMENT";

	private static final String CART_RECAP_FRAGMENT = "CART_RECAP_FRAGMENT";

	public static final String CART_FRAGMENT = "CART_FRAGMENT";

	public static final String CATALOG_FRAGMENT = "CATALOG_FRAGMENT";

	/**
	 * Its value is "OFFER_FRAGMENT_". loadAttrsOfferFragment appends "_" and the offer reference,
	 * so attribute tags also contain OFFER_FRAGMENT and fall into the offer branch of
	 * refreshGoodFragment.
	 */
	public static final String ATTRS_OFFER_FRAGMENT = "OFFER_FRAGMENT_";

	public static final String OFFER_FRAGMENT_FROM_OFFER_FRAGMENT = "OFFER_FRAGMENT_FROM_OFFER_FRAGMENT";

	public static final String OFFER_FRAGMENT_FROM_CATALOG_TOP_VIEW_PAGER = "OFFER_FRAGMENT_FROM_CATALOG_TOP_VIEW_PAGER";

	/**
	 * loadOfferFragment appends "_" and the offer reference to this tag, so each product gets its
	 * own tag, for example "OFFER_FRAGMENT_123". refreshGoodFragment matches such tags with
	 * contains rather than equals.
	 */
	public static final String OFFER_FRAGMENT = "OFFER_FRAGMENT";

	public static final String OFFER_HISTORY_FRAGMENT = "OFFER_HISTORY_FRAGMENT";

	public static final String IDENTIFICATION_FRAGMENT = "IDENTIFICATION_FRAGMENT";

	public static final String SEARCH_FRAGMENT = "SEARCH_FRAGMENT";

	public static final String SEARCH_RESULT_FRAGMENT = "SEARCH_RESULT_FRAGMENT";

	public static final String ADVANCED_SEARCH_FRAGMENT = "ADVANCED_SEARCH_FRAGMENT";

	public static final String CHOOSE_SHIPPER_FRAGMENT = "CHOOSE_SHIPPER_FRAGMENT";

	private static final String MAP_RELAY_FRAGMENT = "MAP_RELAY_FRAGMENT";

	private static final String CGV_MERCHANT_FRAGMENT = "CGV_MERCHANT_FRAGMENT";

	public static final String HOME_FRAGMENT = "HOME_FRAGMENT";

	private static final String ORDER_CONTENT_FRAGMENT = "ORDER_CONTENT_FRAGMENT";

	private static final String NEWSLETTERS_FRAGMENT = "NEWSLETTETRS_FRAGMENT";

	public static final String WEB_PAYMENT_FRAGMENT = "WEB_PAYMENT_FRAGMENT";

	private static final String MODIF_PW_FRAGMENT = "MODIF_PW_FRAGMENT";

	public static final String PAYMENT_CONFIRMATION_FRAGMENT = "PAYMENT_CONFIRMATION_FRAGMENT";

	/**
	 * onBackPressed tests fragmentTag.contains(WEB_FRAGMENT). "WEB_PAYMENT_FRAGMENT" does not
	 * contain this text, so the payment screen never reaches the web back-handling branch.
	 */
	public static final String WEB_FRAGMENT = "WEB_FRAGMENT";

	/**
	 * loadWishlistFragment appends the wishlist id with no separator, so wishlist 42 is tagged
	 * "WISHLIST_FRAGMENT42".
	 */
	public static final String WISHLIST_ITEM_FRAGMENT = "WISHLIST_FRAGMENT";

	private static final String DOCUMENTS_UPLOAD_FRAGMENT = "DOCUMENTS_UPLOAD_FRAGMENT";

	private static final String DOCUMENT_PREVIEW_FRAGMENT = "DOCUMENT_PREVIEW_FRAGMENT";

	private static final String PREFERENCES_FRAGMENT = "PREFERENCES_FRAGMENT";

	public static final String CONTACT_FRAGMENT = "CONTACT_FRAGMENT";

	private static final String ADD_COUPON_FRAGMENT = "ADD_COUPON_FRAGMENT";

	private static final String ORDER_FRAGMENT = "ORDER_FRAGMENT";

	private static final String DELIVERY_ADDRESS_FRAGMENT = "DELIVERY_ADDRESS_FRAGMENT";

	private static final String PROFIL_FRAGMENT = "PROFIL_FRAGMENT";

	public static final String FLAG_DISMISS_ON_VALID = "on_valid";

	public static final String FLAG_DISMISS_ON_CANCEL = "on_cancel";

	/**
	 * 15 × 60 × 1000 = 900000 ms. loadInterstitialAd requests an ad only when more time than this
	 * has passed since the stored time of the last ad.
	 */
	private static final long FIFTEEN_MIN_IN_MS = 15 * 60 * 1000;

	/**
	 * Static so that the static showProgressBar and hideProgressBar can reach it. initView
	 * reassigns it, so it always points at the view of the most recently initialized activity.
	 */
	private static TextView txtLoading;

	/**
	 * Static cart holder, read and written only through getCart, setCart and resetCart. The badge
	 * count in this class comes from CartUtility, not from this field.
	 */
	private static Cart cart;

	/**
	 * The cart action item, captured in onCreateOptionsMenu. It stays null until the options menu
	 * exists, and setCartIconWithBadge checks for that before changing its icon.
	 */
	private static MenuItem cart_view;

	/**
	 * Last known product count as text. The cart callback and the logout confirmation set it, and
	 * onPrepareOptionsMenu redraws the badge from it each time the menu is prepared.
	 */
	private static String count;

	/**
	 * Loading overlay, paired with txtLoading. Both are shown and hidden together.
	 */
	private static LinearLayout layoutLoading;

	private EditText searchEdit;

	/**
	 * Tags pushed by replaceFragment, alongside the fragment back stack. The loaders that trim the
	 * back stack to a fixed depth rebuild this stack to keep only its bottom tag, or its bottom
	 * two tags, to match.
	 */
	private Stack<String> stackFragmentTags = new Stack<String>();

	private CharSequence mTitle;

	private CharSequence mDrawerTitle;

	/**
	 * Maps each drawer group item to its list of children. initDrawer builds a new map on every
	 * rebuild.
	 */
	private HashMap<NavDrawerItem, List<NavDrawerItem>> menu;

	private DrawerLayout mDrawerLayout;

	private ExpandableListView mDrawerList;

	/**
	 * Id of the wishlist last opened from the drawer. It is set in the default case of
	 * onNavItemSelected.
	 */
	private static String wishListId;

	/**
	 * A value of -1 means that no group is expanded. The expand listener collapses the previous
	 * group so that at most one is open, and closing the drawer resets the value to -1.
	 */
	private int lastExpandedPosition = -1;

	/**
	 * Drawer toggle
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/** The image view to clear the action bar search. */
	private ImageView clearSearch;

	/**
	 * Created in initInsterstitialView and destroyed in onDestroy. While its close button is
	 * visible, onResume skips all of its own work.
	 */
	private SASInterstitialView mInterstitialView;

	private View drawerHeader;

	/**
	 * initInsterstitialView sets this on every initView. onResume clears it after requesting an
	 * ad, which allows at most one ad request per view initialization, still subject to the
	 * 15-minute gap.
	 */
	private boolean delayAchieved = false;

	private CountDownTimer timer;

	/*****
	 * Menu item ids
	 *****/

	/** Menu home. */
	private static final int MENU_ACCUEIL_ID = 100;

	/** Menu catalog. */
	private static final int MENU_CATALOG_ID = 200;

	/** Menu customize. */
	private static final int MENU_CUSTOMIZE_ID = 300;

	/** Menu wishlist. */
	private static final int MENU_WISHLIST_ID = 400;

	/** Menu history. */
	private static final int MENU_HISTORY_ID = 500;

	/** Menu profile. */
	private static final int MENU_PROFILE_ID = 600;

	/** Menu profile */
	private static final int MENU_PROFILE_COORD_ID = 601;

	/** Menu profile */
	private static final int MENU_PROFILE_DELIVERY_ID = 602;

	/** Menu profile */
	private static final int MENU_PROFILE_PASSWORD_ID = 603;

	/** Menu profile */
	private static final int MENU_PROFILE_NEWSLETTERS_ID = 604;

	/** Menu commands */
	private static final int MENU_COMMANDS_ID = 700;

	/** Menu commands commands */
	private static final int MENU_COMMANDS_COMMAND_ID = 701;

	/** Menu commands return */
	private static final int MENU_COMMANDS_RETURN_ID = 702;

	/** Menu infos. */
	private static final int MENU_CONTACT_ID = 800;

	/**
	 * Children of the contact group (MENU_CONTACT_ID). initDrawer adds them in this order,
	 * followed by the free-return, terms and confidentiality entries.
	 */
	private static final int MENU_CONTACT_CALL_ID = 801;

	private static final int MENU_CONTACT_IDEAS_ID = 802;

	private static final int MENU_CONTACT_RATE_ID = 803;

	private static final int MENU_CONTACT_SHARE_ID = 804;

	/** Help menu. */
	private static final int MENU_INFOS_HELP_ID = 901;

	/** CGV menu. */
	private static final int MENU_INFOS_CGV_ID = 902;

	/** Confidentiality menu. */
	private static final int MENU_INFOS_CONFIDENTIALITY_ID = 903;

	/** Free return menu. */
	private static final int MENU_INFOS_FREE_RETURN_ID = 905;

	/** Menu logout. */
	private static final int MENU_LOGOUT_ID = 1001;
	/** Menu login. */
	private static final int MENU_LOGIN_ID = 1002;

	/**
	 * Ids that onNavItemSelected routes to Debug.startMethodTracing (trace name "RDC") and
	 * Debug.stopMethodTracing.
	 */
	private static final int MENU_ACTIVATE_PROF = 9901;
	private static final int MENU_DEACTIVATE_PROF = 9902;

	/**
	 * When the status code is 1, stores the lists on the account and rebuilds the drawer so that
	 * they appear as children of the wishlist group. It then opens the drawer with that group
	 * expanded. Any other status, or a null result, leaves the drawer as it was.
	 */
	final ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callbackWishlistGetList = new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {
		@Override
		public void onResult(ACLApiResult<AccountWishlist> result) {
			if (result != null && result.getResult() != null) {
				AccountWishlist accWishlist = result.getResult();

				if (accWishlist.getStatusCode() == 1) {
					Constants.getAccountInstance().setWishlists(
							accWishlist.getLists());
					setAccountDrawerItems();
					mDrawerLayout.openDrawer(mDrawerList);
					// setAccountDrawerItems has just replaced navAdapter, so the group position is
					// looked up on the new adapter before the group is expanded.
					mDrawerList.expandGroup(navAdapter
							.getGroupById(MENU_WISHLIST_ID));
				}
			}
		}

		@Override
		public void onError() {
		}
	};

	/**
	 * Relabels the returns child of the orders group. It uses the normal label when there are
	 * returns, the "ko" label when the list is empty, and the error title on a null result or an
	 * error. loadOrdersAndReturns sets the label to "loading" before this request starts.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturns>> callbackReturns = new ACLAsyncTaskCompleteCallback<ACLApiResult<ProductReturns>>() {

		@Override
		public void onResult(
				final ACLApiResult<ProductReturns> callbackValue) {
			if (callbackValue != null && callbackValue.getResult() != null) {

				// The items are stored even when the list is empty, so that hasProductReturns
				// reflects the latest answer.
				Constants.getAccountInstance().setProductReturns(
						callbackValue.getResult().getItems());
				if (!callbackValue.getResult().isEmptyObject()
						&& !callbackValue.getResult().getItems().isEmpty()) {
					((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
							MENU_COMMANDS_RETURN_ID)).setLabel(getString(R.string.retours));
				} else {
					((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
							MENU_COMMANDS_RETURN_ID))
							.setLabel(getString(R.string.retours_ko));
				}
			} else {
				((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
						MENU_COMMANDS_RETURN_ID)).setLabel(getString(R.string.error_popup_title));
			}

			// The labels are changed on the existing NavMenuSection objects, so the adapter must
			// be told to redraw for the change to show.
			navAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError() {
			((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
					MENU_COMMANDS_RETURN_ID)).setLabel(getString(R.string.error_popup_title));
			navAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Same pattern as callbackReturns, applied to the orders child: the normal label when there
	 * are orders, "ko" when there are none, and the error title on a null result or an error. The
	 * orders are stored on the account first.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Orders>> callbackOrders = new ACLAsyncTaskCompleteCallback<ACLApiResult<Orders>>() {

		@Override
		public void onResult(final ACLApiResult<Orders> callbackValue) {
			if (callbackValue != null && callbackValue.getResult() != null) {
				Constants.getAccountInstance().setOrders(
						callbackValue.getResult().getOrders());
				if (!callbackValue.getResult().isEmptyObject()
						&& !callbackValue.getResult().getOrders().isEmpty()) {
					((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
							MENU_COMMANDS_COMMAND_ID))
							.setLabel(getString(R.string.commandes));
				} else {
					((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
							MENU_COMMANDS_COMMAND_ID))
							.setLabel(getString(R.string.commandes_ko));
				}
			} else {
				((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
						MENU_COMMANDS_COMMAND_ID))
						.setLabel(getString(R.string.error_popup_title));
			}

			navAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError() {
			((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
					MENU_COMMANDS_COMMAND_ID)).setLabel(getString(R.string.error_popup_title));
			navAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Runs the local logout on any result, whatever it contains. It resets the analytics identity
	 * flag, logs out the account, clears billing and delivery on the shared cart, the stored cart
	 * id, the badge, and the stored password, credentials and authentication. It then rebuilds the
	 * drawer and shows home. onError does nothing, so a failed request keeps the session.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callbackLogout = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
		@Override
		public void onResult(final ACLApiResult<Authentification> callbackValue) {
		    // lets Capptain know that user is now unidentified
		    final Bundle appInfo = new Bundle(1);
		    appInfo.putBoolean("Utilisateur_identifie", false);
		    CapptainAgent.getInstance(BaseFragmentActivity.this)
					.sendAppInfo(appInfo);
			
			Constants.getAccountInstance().deconnectUser();

			CartUtility.CART.setBilling(null);
			CartUtility.CART.setDelivery(null);

			SharedPreferencesUtility.setCartId(BaseFragmentActivity.this, null);

			setCounter("0");

			SharedPreferencesUtility.removePw(BaseFragmentActivity.this);
			SharedPreferencesUtility
					.removeAccountConnexion(BaseFragmentActivity.this);
			SharedPreferencesUtility.removeAccountAuthentification(
					BaseFragmentActivity.this,
					"sharedPref:key_account_auth");
			// Runs after the session data is cleared, so isUserConnected now returns false and the
			// drawer is rebuilt with the login item and without the user header.
			setAccountDrawerItems();
			loadHome();
		}

		@Override
		public void onError() {
		}
	};

	/**
	 * Mirrors the last call to showProgressBar or hideProgressBar, as returned by
	 * progressBarVisible().
	 */
	private static boolean progressBarVisible = false;

	/**
	 * Drawer listener.
	 * */
	private class DrawerItemClickListener implements
			ExpandableListView.OnChildClickListener,
			ExpandableListView.OnGroupClickListener {

		/**
		 * Returning true marks the child click as handled.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			selectItem(groupPosition, childPosition);
			return true;
		}

		/**
		 * Returning false lets the list expand or collapse the group after selectItem has run. A
		 * tap on a group with children therefore both runs its action and toggles it.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			selectItem(groupPosition);
			return false;
		}
	}

	/**
	 * Keeps at most one cart-count request in flight. Both paths of the callback reset it.
	 */
	private boolean basketValueUpdateRunning = false;

	// The callback is called when the asynctask ends
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callback = new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

		// The in-flight flag is cleared before anything else. When the status is 1, the cart is
		// stored in CartUtility, its id is persisted, and the static count and the badge are
		// updated from the product count.
		@Override
		public void onResult(ACLApiResult<Cart> callbackResult) {
			basketValueUpdateRunning = false;
			if (callbackResult.getResult() != null) {
				if (callbackResult.getResult().getStatusCode() == 1) {
					CartUtility.setCart(callbackResult.getResult());// store in
																	// memory
					SharedPreferencesUtility.setCartId(
							BaseFragmentActivity.this,
							String.valueOf(CartUtility.CART.getId()));
					count = Integer.toString(callbackResult.getResult()
							.getDetails().getProduct_count());
					BaseFragmentActivity.this.setCounter(count);

					// -1 in nbProductsBeforePatch means no value has been recorded. Only when
					// IdentificationFragment has set it is the cart's getCount() copied into
					// nbProductsAfterPatch. That value is a different figure from the product
					// count shown on the badge.
					if (IdentificationFragment.nbProductsBeforePatch != -1) {
						IdentificationFragment.nbProductsAfterPatch = callbackResult
								.getResult().getDetails().getCount();
					}
				}
			}
		}

		@Override
		public void onError() {
			basketValueUpdateRunning = false;
		}

	};
	/**
	 * Tag of the last fragment given to replaceFragment, or the new top after onBackPressed pops
	 * an entry. onCreate sets it to HOME_FRAGMENT through initView and loadHome.
	 */
	private String fragmentTag = null;
	/**
	 * Set once by checkVoiceRecognition in onCreate. clickToSpeak does nothing while it is false.
	 */
	private boolean hasVoiceRecognition = false;
	
	private HomeContentFragmentPagerAdapter adapter = null;
	
	/**
	 * Screen to open after identification succeeds. It holds either a fragment tag or a group id
	 * as text, for example "400" for wishlists. loadDestination consumes it and clears it, and a
	 * back press with the drawer open also clears it.
	 */
	private String destination = null;

	private NavExpandableDrawerAdapter navAdapter;

	/**
	 * Assumed online at startup. The receiver sets it and reads it to spot a return to online.
	 */
	private boolean connected = true;

	private boolean showProgress;

	/**
	 * True between onResume and onPause. The search focus listener acts only while this is true.
	 */
	private boolean activityIsVisible;

	/**
	 * When the search field gains focus while the activity is visible, closes the drawer and
	 * clears the text. Unless the search screen is already current, it also opens that screen and
	 * raises the keyboard. When the field loses focus, the keyboard is hidden.
	 */
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (activityIsVisible) {
					mDrawerLayout.closeDrawer(mDrawerList);
					searchEdit.setText("");
					if (!fragmentTag.equals(SEARCH_FRAGMENT)) {
						loadSearchFragment();
						showKeyboard(searchEdit);
					}
				}
			} else {
				hideKeyboard(v);
			}
		}
	};

	/**
	 * Request code for the scanner activity started by performClickScanbutton.
	 */
	private static final int REQUEST_BARCODE_SCAN = 1;
	private static String SCAN_INTENT = "com.fenvotix.SCAN";
	/**
	 * Request code set on target fragments for the identification and coupon dialogs, so that the
	 * target can tell those results apart.
	 */
	private static final int REQUEST_CODE = 200;
	/**
	 * Refreshes the current screen only on a switch from offline to online. Any broadcast that
	 * does not refresh sets connected to the current online state, so only an offline broadcast
	 * lets the following online broadcast trigger a refresh.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkStatus.getInstance().isOnline(context)
					&& !connected) {
				refreshGoodFragment();
				connected = true;
			} else {
				connected = NetworkStatus.getInstance().isOnline(context);
			}
		}
	};

	/**
	 * Used by refreshGoodFragment. A non-empty authentication is stored in memory and in
	 * preferences, and then the customer is fetched with the new token and user id. Otherwise the
	 * stored authentication and credentials are removed and the silent login is marked as failed.
	 */
	ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callbackAuthentification = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {

		@Override
		public void onResult(ACLApiResult<Authentification> callbackValueAuth) {
			if (callbackValueAuth != null
					&& callbackValueAuth.getResult() != null
					&& !callbackValueAuth.getResult().isEmptyObject()) {

				Constants.getAccountInstance().setAuthentification(
						callbackValueAuth.getResult());

				SharedPreferencesUtility.saveAccountAuthentification(
						getApplicationContext(),
						"sharedPref:key_account_auth",
						callbackValueAuth.getResult());

				Constants.getAccountInstance().network_helper.getAccount(
						getApplicationContext(),
						callbackAccount,
						Constants.getAccountInstance()
								.getAuthentification().getToken_id(),
						Constants.getAccountInstance()
								.getAuthentification().getUser_id(),
						false, null);
			} else {
				SharedPreferencesUtility.removeAccountAuthentification(
						getApplicationContext(),
						"sharedPref:key_account_auth");
				SharedPreferencesUtility
						.removeAccountConnexion(getApplicationContext());
				// With this flag false, the next initView logs out the account and shows the
				// auth_failed crouton.
				Constants.silent_auth_OK = false;
			}
		}

		@Override
		public void onError() {
		}
	};

	/**
	 * Used after callbackAuthentification. With status 1 it stores the customer and rebuilds the
	 * drawer so that the header shows the user's name. Any other status marks the silent login as
	 * failed. A null result changes nothing.
	 */
	final ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackAccount = new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {

		@Override
		public void onResult(ACLApiResult<Customer> callbackResult) {
			if (callbackResult.getResult() != null) {
				if (callbackResult.getResult().getStatusCode() == 1) {
					Constants.getAccountInstance().setCustomer(
							callbackResult.getResult());
					setAccountDrawerItems();
				} else {
					Constants.silent_auth_OK = false;
				}
			}
		}

		@Override
		public void onError() {
		}
	};

	/**
	 * Snapshot of the first search passed to loadAdvancedSearchFragment. Each *Assigned flag makes
	 * its capture happen only once, until resetAdvancedSearch clears the snapshot and the flags
	 * together.
	 */
	public static SearchProduct savedSearchProduct = null;
	public static boolean searchAssigned = false;
	public static SearchParam savedSearchParam = null;
	public static boolean paramAssigned = false;
	public static String savedSelectionId = null;
	public static boolean idAssigned = false;
	public static boolean fromAnico = false;

	/**
	 * Price bounds shared with other classes. resetAdvancedSearch sets both back to null.
	 */
	public static Integer selectedMinPrice = null;
	public static Integer selectedMaxPrice = null;

	/**
	 * Set by loadDocumentsUploadFragment. onActivityResult passes picked or captured images to it,
	 * and ignores them while this field is null.
	 */
	private DocumentsUploadFragment documentsUploadFragment;
	/**
	 * Thumbnail bitmap taken from the camera result's "data" extra. createFileFromBitmap writes it
	 * to a file.
	 */
	public static Bitmap picture;

	/**
	 * Parses authentication expiration dates. The US locale makes day and month names parse as
	 * English whatever the device locale is.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

	public String getCount() {
		return count;
	}

	public static void setCount(String newCount) {
		BaseFragmentActivity.count = newCount;
	}

	public static Cart getCart() {
		return cart;
	}

	public static void setCart(Cart newCart) {
		cart = newCart;
	}

	public static void resetCart() {
		cart = null;
	}

	/*******************************************************
	 * 
	 * LIFECYCLE
	 * 
	 *********************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature request below must precede setContentView, which initView calls.
		// Android rejects feature requests made after the content is set.
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Sets the layout, builds the drawer and pushes home. The action bar lookups below depend
		// on this.
		initView();

		checkVoiceRecognition();

		// Mobile detect handling
		if (getIntent().getExtras() != null && getIntent().getExtras().get("open_url") != null) {
			// An "open_url" extra opens the matching screen on top of the home screen that
			// initView has already pushed.
			loadWebUri();
		}

		// Customize action bar
		ActionBar actionBar = getSupportActionBar();
		// This custom action bar layout provides the search field and the clear icon that are
		// looked up next.
		actionBar.setCustomView(R.layout.actionbar_edit);
		actionBar.setDisplayShowCustomEnabled(true);

		searchEdit = (EditText) actionBar.getCustomView().findViewById(
				R.id.actionbar_edit);
		clearSearch = (ImageView) actionBar.getCustomView().findViewById(
				R.id.img_clear_search);
		// Must run after both lookups, because it attaches listeners to searchEdit and
		// clearSearch.
		initSearchEdit();

		// Check app updates
		checkForUpdates();
		
		// The indeterminate progress indicator in the action bar starts hidden.
		setSupportProgressBarIndeterminateVisibility(false);

		SharedPreferencesUtility.removeCache(this);

	}

	private void checkForUpdates() {
	}

	// INITIALIZATION //
	private void initView() {

		// refreshGoodFragment calls initView again on the home screen, which replaces the whole
		// layout. The view lookups below are therefore repeated every time.
		setContentView(R.layout.base_container2);

		setTitle(getString(R.string.app_name));

		// Static references, so they always point at the views from the latest initView.
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		txtLoading = (TextView) findViewById(R.id.txt_loading);

		OfferHistoryUtils.initOfferHistory(this);

		// A failed silent login logs out the account before the drawer is built, so the drawer
		// shows the logged-out state.
		if (!Constants.silent_auth_OK) {
			Constants.getAccountInstance().deconnectUser();
			Crouton.show(this, R.string.auth_failed, Style.ALERT);
		}

		// Re-arms delayAchieved, so the next onResume may request an ad.
		initInsterstitialView();

		// Builds the drawer for the current login state. Later logins and logouts call the same
		// method to rebuild it.
		setAccountDrawerItems();

		// Pushes the home fragment and requests the cart count.
		load();

	}

	/**
	 * @param v
	 *            onClick attribute for searchEdit deletion
	 */
	public void deleteSearchEdit(View v) {

		// onClick handler from the layout. Besides clearing the text, resetSearchEdit moves focus
		// away from the field, and the focus listener then hides the keyboard.
		resetSearchEdit();
	}

	/**
	 * Rebuilds the drawer from scratch. The groups come in this order: home, catalog, wishlists,
	 * history, profile, orders, contact and info, then login or logout. onNavItemSelected relies
	 * on the wishlist group being third (position 2). A header with the user's name and email
	 * appears only for a connected user, and the version footer is added once.
	 */
	private void initDrawer(List<NavDrawerItem> wishlists) {
		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.root_layout);
		mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		// Detaches the adapter so that the header and footer can be added or removed below. Older
		// Android list views accept addHeaderView only while no adapter is set.
		mDrawerList.setAdapter((ExpandableListAdapter) null);

		// set up the drawer's list view with items and click listener
		menu = new HashMap<NavDrawerItem, List<NavDrawerItem>>();

		List<NavDrawerItem> headers = new ArrayList<NavDrawerItem>();

		// ACCUEIL
		NavMenuItem accueil_item = NavMenuItem.create(MENU_ACCUEIL_ID,
				getString(R.string.accueil), "ic_btn_accueil", true, false,
				this);
		menu.put(accueil_item, new ArrayList<NavDrawerItem>());
		headers.add(accueil_item);

		// CATALOG
		NavMenuItem catalog_item = NavMenuItem.create(MENU_CATALOG_ID,
				getString(R.string.catalog), "ic_btn_catalog", true, false,
				this);
		menu.put(catalog_item, new ArrayList<NavDrawerItem>());
		headers.add(catalog_item);

		// LISTES D ENVIE
		NavMenuItem listes_envies_item = NavMenuItem.create(MENU_WISHLIST_ID,
				getString(R.string.wishlists), "ic_btn_envies", true, false,
				this);

		// With no wishlists, the group gets a single placeholder child with id -1. A tap on it
		// reaches the default case of onNavItemSelected, which opens a wishlist only if the
		// account has one with that id.
		if (wishlists == null || wishlists.isEmpty()) {
			wishlists = new ArrayList<NavDrawerItem>();

			NavMenuSection listes_envies_empty_item = NavMenuSection.create(-1,
					getString(R.string.wishlists_ko));

			wishlists.add(listes_envies_empty_item);
		}

		menu.put(listes_envies_item, wishlists);
		headers.add(listes_envies_item);

		// HISTORIQUE
		NavMenuItem history_item = NavMenuItem.create(MENU_HISTORY_ID,
				getString(R.string.histo), "ic_btn_history", true, false, this);
		menu.put(history_item, new ArrayList<NavDrawerItem>());
		headers.add(history_item);

		// MON COMPTE
		NavMenuItem mon_compte_item = NavMenuItem.create(MENU_PROFILE_ID,
				getString(R.string.mon_profil), "ic_btn_compte", true, false,
				this);

		List<NavDrawerItem> accountItems = new ArrayList<NavDrawerItem>();

		NavMenuSection mon_compte_billing_item = NavMenuSection.create(
				MENU_PROFILE_COORD_ID, getString(R.string.coordonnees));

		NavMenuSection mon_compte_delivery_item = NavMenuSection.create(
				MENU_PROFILE_DELIVERY_ID, getString(R.string.addresses));

		NavMenuSection mon_compte_password_item = NavMenuSection.create(
				MENU_PROFILE_PASSWORD_ID, getString(R.string.password));

		NavMenuSection mon_compte_newsletter_item = NavMenuSection.create(
				MENU_PROFILE_NEWSLETTERS_ID, getString(R.string.newsletters));

		accountItems.add(mon_compte_billing_item);
		accountItems.add(mon_compte_delivery_item);
		accountItems.add(mon_compte_password_item);
		accountItems.add(mon_compte_newsletter_item);

		menu.put(mon_compte_item, accountItems);
		headers.add(mon_compte_item);

		// COMMANDES
		NavMenuItem suivi_commandes_item = NavMenuItem.create(MENU_COMMANDS_ID,
				getString(R.string.suivi_commandes), "ic_btn_ordersandreturns",
				true, false, this);

		List<NavDrawerItem> commands = new ArrayList<NavDrawerItem>();

		NavMenuSection suivi_commandes_commandes_item = NavMenuSection.create(
				MENU_COMMANDS_COMMAND_ID, getString(R.string.commandes));

		NavMenuSection suivi_commandes_retours_item = NavMenuSection.create(
				MENU_COMMANDS_RETURN_ID, getString(R.string.retours));

		commands.add(suivi_commandes_commandes_item);
		commands.add(suivi_commandes_retours_item);

		menu.put(suivi_commandes_item, commands);
		headers.add(suivi_commandes_item);

		// CONTACT ET INFOS
		NavMenuItem contact_and_info_item = NavMenuItem.create(MENU_CONTACT_ID,
				getResources().getString(R.string.contact), "ic_btn_infos",
				true, false, this);

		List<NavDrawerItem> contactAndInfosItems = new ArrayList<NavDrawerItem>();

		NavMenuSection contact_call_item = NavMenuSection.create(
				MENU_CONTACT_CALL_ID,
				getResources().getString(R.string.contact_client));

		NavMenuSection contact_ideas_item = NavMenuSection.create(
				MENU_CONTACT_IDEAS_ID, getResources()
						.getString(R.string.vos_idees));

		NavMenuSection contact_note_item = NavMenuSection.create(
				MENU_CONTACT_RATE_ID, getResources().getString(
						R.string.note_application));

		NavMenuSection contact_share_item = NavMenuSection.create(
				MENU_CONTACT_SHARE_ID, getResources().getString(
						R.string.partager_application));

		NavMenuSection.create(MENU_INFOS_HELP_ID,
				getString(R.string.aide));
		
		NavMenuSection infos_free_return = NavMenuSection.create(
				MENU_INFOS_FREE_RETURN_ID, getResources().getString(
						R.string.free_return));

		NavMenuSection infos_cgv_item = NavMenuSection.create(MENU_INFOS_CGV_ID,
				getResources().getString(R.string.cgv));

		NavMenuSection infos_confidentiality_item = NavMenuSection.create(
				MENU_INFOS_CONFIDENTIALITY_ID,
				getResources().getString(R.string.confidentiel));

		
		contactAndInfosItems.add(contact_call_item);
		contactAndInfosItems.add(contact_ideas_item);
		contactAndInfosItems.add(contact_note_item);
		contactAndInfosItems.add(contact_share_item);
		contactAndInfosItems.add(infos_free_return);
		contactAndInfosItems.add(infos_cgv_item);
		contactAndInfosItems.add(infos_confidentiality_item);

		menu.put(contact_and_info_item, contactAndInfosItems);
		headers.add(contact_and_info_item);

		// The last group switches between logout and login depending on isUserConnected when the
		// drawer is built. This is why every change in login state has to rebuild the drawer.
		NavMenuItem toggle_log_item;
		if (isUserConnected()) {
			toggle_log_item = NavMenuItem.create(MENU_LOGOUT_ID,
					getResources().getString(R.string.label_btn_logout),
					"ic_btn_logout", false, false, this);
		} else {
			toggle_log_item = NavMenuItem.create(MENU_LOGIN_ID,
					getResources().getString(R.string.label_btn_login),
					"ic_btn_login", false, false, this);
		}

		menu.put(toggle_log_item, new ArrayList<NavDrawerItem>());
		headers.add(toggle_log_item);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		// The header view is inflated once and reused across rebuilds. The header count check
		// below keeps it from being added twice.
		if (drawerHeader == null) {
			drawerHeader = (View) getLayoutInflater().inflate(
					R.layout.view_navdrawer_header, null);
		}
		// The greeting fills the hello_user format with the customer's first name. The email is
		// set in italics only when the customer has one.
		if (isUserConnected()) {
			((TextView) drawerHeader.findViewById(R.id.text_full_name))
					.setText(String.format(
							getString(R.string.hello_user),
							Constants.getAccountInstance().getCustomer()
									.getFirstname()));

			TextView email = (TextView) drawerHeader
					.findViewById(R.id.text_email);
			if (Constants.getAccountInstance().getCustomer().getEmail() != null) {
				SpannableString spanString = new SpannableString(
						Constants.getAccountInstance().getCustomer().getEmail());
				spanString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0,
						spanString.length(), 0);
				email.setText(spanString);
			}
			if (mDrawerList.getHeaderViewsCount() < 1) {
				mDrawerList.addHeaderView(drawerHeader);
			}
		} else {
			// A logged-out drawer has no header.
			if (drawerHeader != null) {
				mDrawerList.removeHeaderView(drawerHeader);
			}
		}

		// The version footer is added only once, because the footer count survives later rebuilds.
		// Its text is "PROD", the version name, "/", the build number and the store name, in
		// italics. A check in Utils chooses an extra prefix.
		if (mDrawerList.getFooterViewsCount() < 1) {
			try {
				TextView footer = new TextView(this);
				int build_number = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;

				String versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;

				// Without a recorded store name, the footer shows "Sideload".
				String storeName = SharedPreferencesUtility
						.getStoreName(this);
				if (storeName == null) {
					storeName = "Sideload";
				}

				SpannableString spanString;
				if (Utils.isOrange(this) ) {
					spanString = new SpannableString("Orange PROD "
							+ versionName + "/" + build_number + " " + storeName);
				} else {
					spanString = new SpannableString("PROD "
							+ versionName + "/" + build_number + " " + storeName);
				}

				spanString.setSpan(new StyleSpan(
						android.graphics.Typeface.ITALIC), 0,
						spanString.length(), 0);

				footer.setTextColor(Color.GRAY);
				footer.setGravity(Gravity.END);
				footer.setPadding(0, 0, 10, 0);
				footer.setText(spanString);
				footer.setTextSize(8f);
				mDrawerList.addFooterView(footer);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		// A new adapter replaces the old one on every rebuild. The network callbacks always look
		// up items through the current navAdapter by id, so their labels land on the current list.
		navAdapter = new NavExpandableDrawerAdapter(this
				, headers, menu);

		mDrawerList.setAdapter(navAdapter);
		mDrawerList.setOnChildClickListener(new DrawerItemClickListener());
		mDrawerList.setOnGroupClickListener(new DrawerItemClickListener());
		// Accordion behaviour: expanding a group collapses the one expanded before it.
		mDrawerList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Example: with group 2 open, expanding group 5 collapses 2 and stores 5.
						// Re-expanding the same group collapses nothing.
						if (lastExpandedPosition != -1
								&& groupPosition != lastExpandedPosition) {
							mDrawerList.collapseGroup(lastExpandedPosition);
						}
						lastExpandedPosition = groupPosition;
					}
				});

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Invalidates the options menu, which runs onPrepareOptionsMenu and redraws the cart
			// badge. It then collapses every group and resets the accordion marker.
			public void onDrawerClosed(View view) {
				ActivityCompat.invalidateOptionsMenu(BaseFragmentActivity.this);

				// Close all expanded groups
				for (int i = 0; i < mDrawerList.getCount(); i++) {
					mDrawerList.collapseGroup(i);
				}
				lastExpandedPosition = -1;
			}

			// Hides the keyboard and takes focus from the search field, so that the field's focus
			// listener will not reopen search while the drawer is showing.
			public void onDrawerOpened(View drawerView) {
				hideKeyboard();
				mDrawerLayout.requestFocus();
				ActivityCompat.invalidateOptionsMenu(BaseFragmentActivity.this);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Initialization of the interstitial view provided by Smart Ad
	 */
	private void initInsterstitialView() {

		// delayAchieved is set here, so the first onResume after each initView may request an ad.
		mInterstitialView = new SASInterstitialView(this);
		delayAchieved = true;
	}

	private void loadInterstitialAd() {

		// Example: an ad stored 10 minutes ago gives 600000 ≤ 900000, so nothing is requested. At
		// 16 minutes, 960000 > 900000, so the time is stored and an ad is loaded. The time is
		// stored before loading, so the gap counts even if the load fails.
		long currentTime = System.currentTimeMillis();
		long timeOfLastAd = SharedPreferencesUtility
				.retrieveTimeOfLastAd(this);


		if (currentTime - timeOfLastAd > FIFTEEN_MIN_IN_MS) {

			// Reset time for next ad
			SharedPreferencesUtility.setTimeOfLastAd(this,
					System.currentTimeMillis());
			mInterstitialView.loadAd(40240, "YOUR_PAGE_ID", 14388, true);
		}
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	/**
	 * Passes the picked date to the profile fragment when it exists, otherwise to the account
	 * creation fragment. If neither is present, the date is dropped.
	 */
	@Override
	public void onDateOfBirth(String date) {
		ProfilFragment frag = (ProfilFragment) getSupportFragmentManager()
				.findFragmentByTag(PROFIL_FRAGMENT);
		if (frag != null) {
			frag.setDateOfBirth(date);
		} else {
			ExpressAccountCreationFragment fragAccount = (ExpressAccountCreationFragment) getSupportFragmentManager()
					.findFragmentByTag(ACCOUNT_CREATION_FRAGMENT);
			if (fragAccount != null) {
				fragAccount.setDateOfBirth(date);

			}
		}
	}

	/** Swaps fragments in the main content view */
	public void selectItem(int groupPosition) {
		// Runs the group's action first. The title changes only when the item asks for it.
		NavDrawerItem selectedItem = navAdapter.getGroup(groupPosition);

		onNavItemSelected(selectedItem.getId());
		if (selectedItem.updateActionBarTitle()) {
			setTitle(selectedItem.getLabel());
		}
	}

	/**
	 * Same as selectItem(int), applied to a child of a group.
	 */
	public void selectItem(int groupPosition, int childPosition) {
		NavDrawerItem selectedItem = navAdapter.getChild(groupPosition,
				childPosition);

		onNavItemSelected(selectedItem.getId());
		if (selectedItem.updateActionBarTitle()) {
			setTitle(selectedItem.getLabel());
		}
	}

	@Override
	protected void onPause() {
		// Ends visibility, saves the offer history and ends the analytics activity before
		// unregistering the receiver.
		super.onPause();
		activityIsVisible = false;
		OfferHistoryUtils.saveOfferHistory(getBaseContext());
		CapptainAgent.getInstance(this).endActivity();

		// onResume registers the receiver only when the ad's close button is not visible, so the
		// receiver may not be registered here. The catch absorbs the IllegalArgumentException
		// raised in that case.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// The receiver was not registered
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/*****************************************************
	 * 
	 * MENU DRAWER CLICKS
	 * 
	 ****************************************************/

	protected void onNavItemSelected(int id) {
		// Dispatches on a drawer item id. Most entries close the drawer. The wishlist, orders and
		// profile groups leave it open when their items are shown in place. Entries that need a
		// login first save a destination and open identification.
		switch (id) {

		case MENU_ACCUEIL_ID:
			loadHome();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_CATALOG_ID:
			loadCatalogFragment();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		// destination is set before the login check, so that after identification loadDestination
		// opens the preferences.
		case MENU_CUSTOMIZE_ID:
			destination = PREFERENCES_FRAGMENT;
			if (!isUserConnected()) {
				openIdentification(0, false);
			} else {
				loadPreferencesFragment();
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		// When logged out, the group id is saved as the destination and identification opens. When
		// logged in, the wishlists are fetched only if the group is collapsed. Their callback then
		// rebuilds the drawer and expands the group, so the drawer stays open.
		case MENU_WISHLIST_ID:
			if (!isUserConnected()) {
				destination = String.valueOf(MENU_WISHLIST_ID);
				openIdentification(0, false);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			}

			// Position 2 is where initDrawer places the wishlist group.
			boolean isExpanded = mDrawerList.isGroupExpanded(2);
			if (!isExpanded) {
				Constants
						.getAccountInstance()
						.network_helper
						.getWishlists(getApplicationContext(),
								callbackWishlistGetList,
								Constants.getAccountInstance()
										.getAuthentification().getToken_id(),
								false, "");
			}

			break;
		case MENU_HISTORY_ID:
			destination = OFFER_HISTORY_FRAGMENT;
			loadOfferHistoryFragment();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		// When connected, nothing happens here. The group still expands on its own because
		// onGroupClick returns false.
		case MENU_PROFILE_ID:
			if (!isUserConnected()) {
				destination = String.valueOf(MENU_PROFILE_ID);
				openIdentification(0, false);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			break;
		// Each profile child sets its XitiHelper page name before opening its screen.
		case MENU_PROFILE_COORD_ID:
			XitiHelper.setPage("ACCOUNT::ACC-MYADDRESS");
			loadProfilFragment(false);
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_PROFILE_DELIVERY_ID:
			XitiHelper.setPage("ACCOUNT::ACC-DELIVERYADDRESS");
			loadAddressDeliveryFragment(false);
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_PROFILE_PASSWORD_ID:
			XitiHelper.setPage("ACCOUNT::ACC-MYPASSWORD");
			loadModifyPWFragment();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_PROFILE_NEWSLETTERS_ID:
			XitiHelper.setPage("ACCOUNT::ACC-NEWSLETTER");
			loadNewslettersFragment();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		// When logged in, both fetches start and the drawer stays open, so the "loading" labels
		// and then the results appear on the children.
		case MENU_COMMANDS_ID:
			if (!isUserConnected()) {
				destination = String.valueOf(MENU_COMMANDS_ID);
				openIdentification(0, false);
				mDrawerLayout.closeDrawer(mDrawerList);
				break;
			} else {
				loadOrdersAndReturns();
				break;
			}
		// The drawer closes and the list opens only if orders were loaded. Otherwise the tap does
		// nothing and the "ko" or error label stays.
		case MENU_COMMANDS_COMMAND_ID:
			if (Constants.getAccountInstance().hasOrders()) {
				loadOrderFragment(0);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			break;
		case MENU_COMMANDS_RETURN_ID:
			if (Constants.getAccountInstance().hasProductReturns()) {
				loadOrderFragment(1);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			break;
		// This group has no action of its own. The list's group click expands its children.
		case MENU_CONTACT_ID:
			break;
		case MENU_CONTACT_CALL_ID:
			XitiHelper.setPage("ACCOUNT::ACC-CONTACTUS");
			showContactDialog();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_CONTACT_IDEAS_ID:
			XitiHelper.setPage("ACCOUNT::ACC-MYREVIEW");
			loadWebFragment("https://feedback.example/");
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_CONTACT_RATE_ID:
			XitiHelper.setPage("ACCOUNT::ACC-MYREVIEW");
			loadAppPageStore();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_CONTACT_SHARE_ID:
			shareApp();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_INFOS_HELP_ID:
			XitiHelper.setPage("ACCOUNT::ACC-HELP");
			loadWebFragment(ConstantsWeb.getHelpUrl());
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_INFOS_CGV_ID:
			XitiHelper.setPage("ACCOUNT::ACC-LEGAL");
			loadWebFragment(ConstantsWeb.getRdcCgvUrl());
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_INFOS_CONFIDENTIALITY_ID:
			XitiHelper.setPage("ACCOUNT::ACC-LEGAL");
			loadWebFragment(ConstantsWeb.getConfidentialityUrl());
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_INFOS_FREE_RETURN_ID:
			ViewUtils.showFreeReturnDialog(this);
			mDrawerLayout.closeDrawer(mDrawerList);
			
			break;
		// Only opens the confirmation dialog. The real logout happens in showLogoutDialog and
		// callbackLogout.
		case MENU_LOGOUT_ID:
			if (isUserConnected())
				deconnectUser();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_LOGIN_ID:
			if (!isUserConnected()) {
				openIdentification(0, false);
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_ACTIVATE_PROF:
			Debug.startMethodTracing("RDC");
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case MENU_DEACTIVATE_PROF:
			Debug.stopMethodTracing();
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		// Wishlist children are created with their numeric wishlist ids, so any other id is looked
		// up as a wishlist. For example, id 42 opens the tag "WISHLIST_FRAGMENT42".
		default:
			if (Constants.getAccountInstance().getWishListById(
					String.valueOf(id)) != null) {
				wishListId = String.valueOf(id);
				loadWishlistFragment(wishListId);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			break;
		}
	}

	/*****************************************************
	 * 
	 * LOGIC
	 * 
	 ****************************************************/

	private void loadOrdersAndReturns() {

		((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
				MENU_COMMANDS_RETURN_ID)).setLabel(getString(R.string.loading));
		((NavMenuSection) navAdapter.getItemById(MENU_COMMANDS_ID,
				MENU_COMMANDS_COMMAND_ID)).setLabel(getString(R.string.loading));

		// Both children already read "loading". The two requests share the current token and
		// finish independently, and each callback relabels only its own child.
		String token_id = Constants.getAccountInstance().getAuthentification()
				.getToken_id();

		Constants
				.getAccountInstance()
				.network_helper
				.getOrders(BaseFragmentActivity.this, callbackOrders, token_id,
						false, "");
		Constants
				.getAccountInstance()
				.network_helper
				.getProductReturns(BaseFragmentActivity.this, callbackReturns,
						token_id, false, "");
	}

	/**
	 * Logging out always goes through the confirmation dialog.
	 */
	private void deconnectUser() {
		showLogoutDialog();
	}

	/**
	 * Builds a dialog from a custom layout with its own confirm and cancel buttons. The listeners
	 * close over the created dialog so that each button can dismiss it.
	 */
	private void showLogoutDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.view_confirm_logout, null);
		final Button btnConfirm = (Button) layout
				.findViewById(R.id.btn_confirm_logout);
		final Button btnCancel = (Button) layout
				.findViewById(R.id.btn_cancel_logout);

		alert.setView(layout);

		final AlertDialog dialog = alert.create();

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The count and the badge drop to zero at once, before the logout request returns.
				// callbackLogout sets the badge to zero again when it runs.
				count = "0";

				setCartIconWithBadge(count);

				String token = Constants.getAccountInstance()
						.getAuthentification().getToken_id();
				// Sends the logout with a progress message. callbackLogout then clears the local
				// session.
				Constants
						.getAccountInstance()
						.network_helper
						.deconnectUser(BaseFragmentActivity.this,
								callbackLogout, token, true,
								getString(R.string.load_logout));

				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void loadAppPageStore() {

		// The market scheme opens this package's page in whichever store app handles the URI.
		Uri marketUri = Uri.parse("market://details?id=com.fenvotix");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(marketIntent);
	}

	private boolean amazonStoreInstalled() {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo("com.amazon.venezia",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void shareApp() {
		// Plain-text share through a chooser. The body format gets the store address string
		// inserted.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_object));
		sharingIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				String.format(getResources().getString(R.string.share_body),
						getResources().getString(
								R.string.play_store_address)));
		startActivity(Intent.createChooser(sharingIntent, getResources()
				.getString(R.string.sharevia)));
	}

	private void showContactDialog() {

		// The dial-number fragment from ViewUtils is placed in the main container like a normal
		// screen, so back pops it.
		Fragment f = ViewUtils.getDialNumberDialog(getSupportFragmentManager());

		replaceFragment(R.id.fragment_container, f, CONTACT_FRAGMENT);

	}

	public EditText getSearchEdit() {
		return searchEdit;
	}

	/**
	 * Inflates the action bar menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu, this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_menu, menu);
		// Stored statically so that setCartIconWithBadge can change this item's icon. Before this
		// point, badge updates draw nothing onto the menu.
		cart_view = menu.findItem(R.id.action_cart);

		return true;
	}

	/**
	 * Inits the search ribbon.
	 */
	private void initSearchEdit() {
		// Focus is cleared before the listener is attached, so this clear does not trigger the
		// search-opening logic.
		searchEdit.clearFocus();
		searchEdit.setOnFocusChangeListener(mOnFocusChangeListener);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the icon's space in the layout while the field
				// is empty.
				if (s.length() == 0) {

					clearSearch.setVisibility(View.INVISIBLE);

				} else {

					clearSearch.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// The menu may hold a new item after invalidation, so the badge is redrawn from the static
		// count each time.
		if (count != null)
			setCounter(count);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case R.id.action_cart:
			mDrawerLayout.closeDrawer(mDrawerList);
			loadCartFragment();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Home is shown first, then the cart count is requested for the badge.
	 */
	private void load() {

		loadHome();

		updateBasketCountValue();
	}

	// //////////////////////// OPEN LINK/URI //////////////////////

	private void loadWebUri() {
		loadWebUri(null);
	}

	/**
	 * Loads the fragment matching the given uri (or the "open_url" extra of
	 * the intent when the uri is null)
	 */
	public void loadWebUri(String _uri) {

		try {
			String uri_string;
			// With no argument, the URI comes from the intent's "open_url" extra. A missing extra
			// raises the NullPointerException caught below, which shows the loading_link_error
			// crouton.
			if (_uri == null) {
				uri_string = Uri.decode(
						(String) getIntent().getExtras().get("open_url"));
			} else {
				uri_string = Uri.decode(_uri);
				// A plain web link gets the app's custom scheme prefix, so that web links and
				// scheme links follow the same path below.
				uri_string = uri_string.replace("http://", "m-commerce.rdc://");
			}

			if (uri_string != null) {
				// Mobile detect
				if (uri_string.startsWith("m-commerce.rdc://")) {
					uri_string = uri_string.replace(
							"m-commerce.rdc://", "");
					// After the scheme prefix and the mobile-detect prefix from Constants are
					// removed, only the site path remains.
					uri_string = uri_string
							.replace(Constants.RDC_MOBILE_DETECT_URI, "");
					// Handle if url contains the mobile site domain
					if (uri_string.contains("m.shop.example/")) {
						// Keeps the text after the mobile domain, dropping the host part.
						uri_string = uri_string.split("m.shop.example/", -1)[1];
					}

					// Example: "fiche-produit/123" opens offer "123", and "selection/77" opens the
					// search results for selection "77". Any other path is parsed into a
					// SearchParam and opens results only if parsing returns one.
					if (uri_string.startsWith("fiche-produit/")) {
						String param = uri_string.replace("fiche-produit/", "");

						loadOfferFragment(param);

					} else if (uri_string.startsWith("selection/")) {
						String param = uri_string.replace("selection/", "");
						loadSearchResultFragment(param);
					} else {
						SearchParam sp = SearchParam
								.getSearchParamFromWebURI(uri_string);
						if (sp != null) {
							loadSearchResultFragment(sp);
						}
					}
				}
				ALog.i("BASE ACTIVITY DATA SCHEME: " + getIntent());

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			Crouton.show(this, R.string.loading_link_error,
					Style.ALERT);
		}

	}

	// Replacement of fragment
	public void openCreateAccount(final int type) {
		// Type 0 opens the express form and type 1 the full form. Any other value throws. Both are
		// tagged ACCOUNT_CREATION_FRAGMENT so that onDateOfBirth and loadDestination can find
		// them.
		if (searchEdit != null) {
			searchEdit.setText("");
		}

		ExpressAccountCreationFragment frag;
		if (type == 0) {
			frag = ExpressAccountCreationFragment.newInstance();
		} else if (type == 1) {
			frag = AccountCreationFragment.newInstance();
		} else {
			throw new IllegalArgumentException(
					"Trying to open unknow account creation type " + type);
		}

		replaceFragment(R.id.fragment_container, frag,
				ACCOUNT_CREATION_FRAGMENT);
	}

	public void openIdentification(final int mode,
			final boolean fromCart) {

		// IdentificationFragment.type is static, so it is set here for the dialog to read before
		// it is shown. A connected user goes straight to the saved destination instead.
		if (IdentificationFragment.type != mode) {
			IdentificationFragment.type = mode;
		}

		// If user's already connected
		if (isUserConnected()) {

			// If a destination has been saved, load the destination
			loadDestination();
			return;
		}

		// Else, open IdentificationFragment

		if (fromCart)
			destination = CART_FRAGMENT;

		// Shown as a dialog rather than through replaceFragment, so the tag stack and fragmentTag
		// stay the same.
		final DialogFragment newFragment = new IdentificationFragment_();

		// The fragment under the top tag becomes the dialog's target with REQUEST_CODE, so the
		// dialog can report back to the screen it was opened from.
		if (!stackFragmentTags.isEmpty()) {
			Fragment from = getSupportFragmentManager().findFragmentByTag(
					stackFragmentTags.lastElement());
			if (from != null) {
				newFragment.setTargetFragment(from, REQUEST_CODE);
			}
		}

		newFragment.show(getSupportFragmentManager(), IDENTIFICATION_FRAGMENT);
	}

	/**
	 * Same as the other overload, except that the caller picks the request code, and the cart
	 * never becomes the destination.
	 */
	public void openIdentification(final int mode, final int requestCode) {

		if (IdentificationFragment.type != mode) {
			IdentificationFragment.type = mode;
		}

		// If user's already connected
		if (isUserConnected()) {


			// If a destination has been saved, load the destination
			loadDestination();
			return;
		}

		// Else, open IdentificationFragment

		final DialogFragment newFragment = new IdentificationFragment_();

		if (!stackFragmentTags.isEmpty()) {
			Fragment from = getSupportFragmentManager().findFragmentByTag(
					stackFragmentTags.lastElement());
			if (from != null) {
				newFragment.setTargetFragment(from, requestCode);
			}
		}

		newFragment.show(getSupportFragmentManager(), IDENTIFICATION_FRAGMENT);
	}

	public boolean isUserConnected() {

		// A user counts as connected only when an authentication exists and the current time is at
		// or before its parsed expiration. A null or unparsable expiration date ends up in the
		// catch, and the method returns false.
		boolean isCOnnected = false;

		try {
			Authentification auth = Constants.getAccountInstance()
					.getAuthentification();

			if (auth != null) {

				String expiration_date = auth.getExpiration_date();

				long timestampDateExpiration = format.parse(expiration_date)
						.getTime();

				Date date = new Date();
				long timestampCurrentTime = date.getTime();

				// Equal times still count as connected. One millisecond past the expiration counts
				// as logged out.
				if (timestampCurrentTime <= timestampDateExpiration)
					isCOnnected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCOnnected;
	}

	/**
	 * Resets the cart badge count
	 * 
	 */
	public void resetCartOnPaymentConfirmation() {
		// Only the icon is reset. The static count keeps its value.
		setCartIconWithBadge("0");
	}

	/**
	 * Sets the Shopping basket icon
	 * 
	 * @param cart_count
	 */
	private void setCartIconWithBadge(final String cart_count) {

		// A count other than "0" draws the number onto a copy of the full-cart icon. "0" or null
		// with a menu item shows the empty-cart icon. When no menu item exists yet, the icon is
		// drawn but not applied.
		Resources resources = getResources();
		if (cart_count != null && !cart_count.equals("0") || cart_view == null) {

			// Setting Cart Icon
			Bitmap cartIcon = BitmapFactory.decodeResource(resources,
					R.drawable.ic_btn_panierplein_on);
			Bitmap.Config bitmapConfig = cartIcon.getConfig();
			// Some decoded bitmaps report no config, so ARGB_8888 is used for the copy.
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			// Decoded resource bitmaps are immutable. A mutable copy is needed before a Canvas can
			// draw on it.
			cartIcon = cartIcon.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(cartIcon);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			float scale = resources.getDisplayMetrics().density;
			// Text size is 12 dp converted to pixels. At density 2.0 that gives 24 px.
			paint.setTextSize((int) (12 * scale));

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

			Rect bounds = new Rect();
			paint.getTextBounds(cart_count, 0, cart_count.length(), bounds);

			// The text is centred horizontally at three fifths of the width, with its baseline at
			// three fifths of the height. A 48-px icon puts it at (28, 28) using integer division.
			int x = cartIcon.getWidth() * 3 / 5;
			int y = cartIcon.getHeight() * 3 / 5;

			canvas.drawText(cart_count, x, y, paint);
			if (cart_view != null) {
				cart_view.setIcon(new BitmapDrawable(resources, cartIcon));
			}
		} else if (cart_view != null) {

			// Setting Cart Icon
			cart_view.setIcon(resources.getDrawable(R.drawable.ic_btn_panier));
		}

	}

	/** Sets the counter on cart icon. */
	public void setCounter(final String count) {

		// Public entry point for the badge. It does not update the static count.
		setCartIconWithBadge(count);
	}

	public void updateBasketCountValue() {
		// A call made while a request is in flight is dropped, not queued. The callback resets the
		// flag on both result and error.
		if (!basketValueUpdateRunning) {
			basketValueUpdateRunning = true;
			CartUtility.getCartForCount(this, callback);
		}
	}

	/** Hides the virtual keyboard. */
	public void hideKeyboard() {
		// getCurrentFocus() is null when nothing has focus. The resulting exception is logged, and
		// the + "" keeps a null message printable.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			ALog.e(e.getMessage() + "");
		}
	}

	/**
	 * Hides the virtual keyboard.
	 * 
	 * @param v
	 */
	public void hideKeyboard(final View v) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			ALog.e(e.getMessage());
		}
	}

	/** Shows the virtual keyboard. */
	public void showKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * @param layout_content_id
	 *            layout container
	 * @param tag
	 *            tag of the fragment loaded (need to be added in constants
	 *            list)
	 * @param fragm
	 *            fragment to load
	 * 
	 */
	private void replaceFragment(final int layout_content_id,
			final Fragment fragm, final String tag) {

		// Replaces the container content and adds a back stack entry named after the tag. Back
		// stack entry names therefore equal tags, which loadCatalogFragment(int, Preferences)
		// relies on.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.replace(layout_content_id, fragm, tag);
		ft.addToBackStack(tag);

		// Null or empty tags are not pushed, but fragmentTag still takes the value.
		if (tag != null && !tag.isEmpty()) {
			stackFragmentTags.push(tag);
		}
		fragmentTag = tag;

		// The commit is skipped while finishing, although the tag has already been recorded.
		// commitAllowingStateLoss avoids the exception that a commit after saved state would
		// raise.
		if (!isFinishing())
			ft.commitAllowingStateLoss();

	}

	@Override
	protected void onResume() {
		super.onResume();
		activityIsVisible = true;
		// While the ad's close button is visible, analytics, silent login, the ad request and
		// receiver registration are all skipped.
		if (!mInterstitialView.isCloseButtonVisible()) {
			String activityNameOnCapptain = CapptainAgentUtils
					.buildCapptainActivityName(getClass());
			CapptainAgent.getInstance(this).startActivity(this, activityNameOnCapptain,
					null);

			// Only a logged-out or expired session triggers the background login with stored
			// credentials.
			if (!isUserConnected()) {
				silentAuth();
			}

			ALog.d("delayAchieved : " + delayAchieved);
			// Ads are not requested while one of these cart, checkout or account creation screens
			// is current. Otherwise one is requested if the view was re-armed since the last
			// request.
			if (fragmentTag != CART_FRAGMENT
					&& fragmentTag != CART_RECAP_FRAGMENT
					&& fragmentTag != WEB_PAYMENT_FRAGMENT
					&& fragmentTag != PAYMENT_CONFIRMATION_FRAGMENT
					&& fragmentTag != CHOOSE_SHIPPER_FRAGMENT
					&& fragmentTag != DELIVERY_ADDRESS_FRAGMENT
					&& fragmentTag != EDIT_DELIVERY_ADDRESS_FRAGMENT
					&& fragmentTag != MAP_RELAY_FRAGMENT
					&& fragmentTag != ACCOUNT_CREATION_FRAGMENT
					&& delayAchieved) {
				loadInterstitialAd();
				delayAchieved = false;
			}

			// Registered here and unregistered in onPause, so connectivity changes are handled
			// only while the activity is in the foreground.
			registerReceiver(receiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));

		}
	}

	private void silentAuth() {

		// Stored credentials: index 0 and index 1 are passed as the two authentication arguments.
		// The login is attempted only when both are non-null.
		final String[] credentials = SharedPreferencesUtility
				.getAccountConnexion(getApplicationContext());

		// Unlike the fields with the same names, these local callbacks never change
		// silent_auth_OK. The authentication callback also accepts an empty-object result.
		ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackAccount = new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {

			@Override
			public void onResult(ACLApiResult<Customer> callbackResult) {
				if (callbackResult.getResult() != null
						&& callbackResult.getResult().getStatusCode() == 1) {
					Constants.getAccountInstance().setCustomer(
							callbackResult.getResult());
					setAccountDrawerItems();
				}
			}

			@Override
			public void onError() {
			}
		};

		ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callbackAuthentification = new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {

			@Override
			public void onResult(
					ACLApiResult<Authentification> callbackValueAuth) {

				// Stores the authentication, then fetches the customer with its token and user id.
				// The account callback rebuilds the drawer when the status is 1.
				if (callbackValueAuth != null
						&& callbackValueAuth.getResult() != null) {

					Constants.getAccountInstance().setAuthentification(
							callbackValueAuth.getResult());

					SharedPreferencesUtility.saveAccountAuthentification(
							getApplicationContext(),
							"sharedPref:key_account_auth",
							callbackValueAuth.getResult());

					Constants
							.getAccountInstance()
							.network_helper
							.getAccount(
									getApplicationContext(),
									callbackAccount,
									Constants.getAccountInstance()
											.getAuthentification().getToken_id(),
									Constants.getAccountInstance()
											.getAuthentification().getUser_id(),
									false, null);
				}
			}

			@Override
			public void onError() {
			}
		};

		if (credentials[0] != null && credentials[1] != null) {
			Constants
					.getAccountInstance()
					.network_helper
					.authenticate(this, callbackAuthentification,
							credentials[0], credentials[1], false, null);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view and cancels any pending croutons, so none are shown over a
		// destroyed activity.
		mInterstitialView.onDestroy();
		Crouton.cancelAllCroutons();
	}

	// ///// QR CODE ////////
	/**
	 * Starts QR Code scan intent
	 * 
	 * @param view
	 */
	public void onClickScanButton(View view) {
		performClickScanbutton();
	}

	public void performClickScanbutton() {
		// Starts an analytics activity named "QR_code", then asks the scanner for product, 1D and
		// QR formats with a size hint. The result comes back under REQUEST_BARCODE_SCAN.
		CapptainAgent.getInstance(this).startActivity(this,
				"QR_code", null);
		Intent intent = new Intent(SCAN_INTENT);
		intent.putExtra("SCAN_MODE",
				"PRODUCT_MODE,ONE_D_MODE,QR_CODE_MODE");
		intent.putExtra("SCAN_WIDTH", 1500);
		intent.putExtra("SCAN_HEIGHT", 1000);
		startActivityForResult(intent, REQUEST_BARCODE_SCAN);
	}
	
	public void startIntentPicturesLibrary() {
	    // Request code 33333 marks a gallery pick, and onActivityResult matches on it.
	    Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, 33333);
	}
	
	public void startIntentCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Request code 33334 marks a camera capture, whose result carries a thumbnail bitmap.
	    startActivityForResult(cameraIntent, 33334);
	}

	/**
	 * Handles the results of the QR code scan, voice recognition, Amazon map,
	 * picture library and camera activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code. Scanner results are handled whatever the result code,
		// voice results only when RESULT_OK, and the image results only when RESULT_OK and the
		// upload fragment exists.
		if (requestCode == REQUEST_BARCODE_SCAN) {
			if (data != null) {
				String contents = data.getStringExtra("SCAN_RESULT");

				ALog.d("QR SCAN RESULT : " + contents);
				// All-digit contents become a search term. For example, "3520" becomes SearchParam
				// s = "3520". Anything else is handled as a URL by Utils.
				if (Utils.isNumeric(contents)) {
					SearchParam sp = new SearchParam();
					sp.setS(contents);
					loadSearchResultFragment(sp);
				} else {
					Utils.loadMobileDetectUriFromUrl(this, contents);
				}
			}
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			// If Voice recognition is successful then it returns RESULT_OK
			if (resultCode == RESULT_OK) {
				// The matches are joined with spaces and trimmed. For example, ["red", "shoes"]
				// gives "red shoes". R.id.actionbar_edit is the same view as searchEdit.
				ArrayList<String> textMatchList = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (textMatchList != null && !textMatchList.isEmpty()) {
					// Writes into the action bar's search field (searchEdit).
					EditText edt = (EditText) findViewById(R.id.actionbar_edit);
					String searchQueryByVoice = "";
					for (String str : textMatchList)
						searchQueryByVoice += str + " ";
					edt.setText(searchQueryByVoice.trim());
					if (!fragmentTag.equals(SEARCH_FRAGMENT)) {
						loadSearchFragment();
					}
				}
			} else {
				logErrorVoiceRecognition(resultCode);
			}
		} else if (requestCode == 23456) {
			// Posting defers the fragment transaction to a later main-thread message, after
			// onActivityResult has returned.
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadChooseShipperFragment();
				}
			});
		}
		else if (requestCode == 33333 && resultCode == RESULT_OK
				&& documentsUploadFragment != null) {
			// A gallery pick gives a content URI, which is passed on unchanged.
			Uri uri=data.getData();
			documentsUploadFragment.addFile(uri);
			documentsUploadFragment.updateFields();
		}
		else if (requestCode == 33334 && resultCode == RESULT_OK
				&& documentsUploadFragment != null) {
			// The camera's "data" extra holds a small thumbnail bitmap, which is written to a
			// cache file before it is added.
			picture = (Bitmap) data.getExtras().get("data");
			documentsUploadFragment.addFile(Uri.fromFile(createFileFromBitmap()));
			documentsUploadFragment.updateFields();
		}
	}
	
	private File createFileFromBitmap() {
		// The file is named after DocumentsUploadFragment.currentField in the cache directory. A
		// new capture for the same field overwrites it.
		File f = new File(this.getCacheDir(), DocumentsUploadFragment.currentField + ".jpg");
		try {
			f.createNewFile();
			Bitmap bitmap = picture;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG at quality 100. The whole image is encoded in memory before it is written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();

			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(bitmapdata);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The file is returned even if writing failed. The IOException is only logged.
		return f;
	}

	private void logErrorVoiceRecognition(int resultCode) {
		// Only these five error codes are logged. Any other result code passes silently.
		if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
			ALog.e("Audio Error");
		} else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
			ALog.e("Client Error");
		} else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
			ALog.e("Network Error");
		} else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
			ALog.e("No Match");
		} else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
			ALog.e("Server Error");
		}
	}

	/**
	 * Loads home fragment
	 */
	public void loadHome() {
		// Clears the search text, empties the back stack, trims the tag stack to its bottom entry,
		// and pushes home.
		if (searchEdit != null) {
			searchEdit.setText("");
		}
		// Pops from the first entry inclusive, which removes every entry. The pop is queued before
		// the new transaction below, so it runs first.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(0)
							.getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Example: [HOME, CATALOG, OFFER_FRAGMENT_12] becomes [HOME], then the push below gives
		// [HOME, HOME]. On the very first call the stack is empty and ends as [HOME].
		if (stackFragmentTags != null && stackFragmentTags.size() > 0) {
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		} else{
			stackFragmentTags = new Stack<String>();
		}
		
		replaceFragment(R.id.fragment_container, new HomeFragment_(),
				HOME_FRAGMENT);
	}

	/**
	 * Catches the search button press. Displays keyboard and the search
	 * button & QR button
	 * 
	 * @param v
	 */
	public void onClickEditTextSearch(final View v) {

		// onClick handler from the layout. Outside the search screen it hides the cursor, the
		// keyboard and the QR button, then opens search. On the search screen it focuses the field
		// and shows the keyboard.
		if (v.getId() == R.id.actionbar_edit) {

			if (!fragmentTag.equals(SEARCH_FRAGMENT)) {
				((EditText) v).setCursorVisible(false);
				hideKeyboard(v);
				hideQRScanButtonFromTopActionBar();
				loadSearchFragment();
			} else {

				EditText edttxt = ((EditText) v);
				edttxt.requestFocus();
				edttxt.setCursorVisible(true);
				showKeyboard(edttxt);

			}
		}

	}

	private void hideQRScanButtonFromTopActionBar() {
		// Hides the scan button in the action bar layout. GONE also frees its space.
		findViewById(R.id.img_btn_qrscan).setVisibility(View.GONE);
	}

	private void resetSearchEdit() {

		// Focus moves to the drawer layout before the text is cleared, so the search field loses
		// focus and its listener hides the keyboard.
		mDrawerLayout.requestFocus();

		if (searchEdit != null) {
			searchEdit.setText("");
		}

	}

	/**
	 * Loads catalog fragment
	 */
	public void loadCatalogFragment() {
		// The drawer loaders below trim the back stack to one entry before pushing. Example: back
		// stack [home, search, result] has count 3 > 1, so entries from index 1 are popped,
		// leaving [home] and tags [HOME], and then the catalog is pushed. With a count of 1,
		// nothing is popped.
		resetSearchEdit();
		Fragment catalogFragment = new CatalogFragment_();

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}
		replaceFragment(R.id.fragment_container, catalogFragment,
				CATALOG_FRAGMENT);
	}

	/**
	 * 
	 * @param focusTab
	 * @param rootFolder
	 */
	public void loadCatalogFragment(final int focusTab,
			Preferences rootFolder) {
		// Example: back stack [home, catalog, x, y] has count 4 > 2, so it is cut to [home,
		// catalog], and the tags become the bottom tag plus entry 1's name. Entry names equal tags
		// because replaceFragment names entries that way.
		resetSearchEdit();
		Fragment catalogFragment = CatalogFragment.newInstance(focusTab,
				rootFolder);
		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
			// This variant keeps back-stack entries 0 and 1 and pops from index 2, and
			// stackFragmentTags keeps its bottom tag plus the tag of entry 1.
			String second = getSupportFragmentManager().getBackStackEntryAt(1)
					.getName();
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(2)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
			stackFragmentTags.add(second);
		}
		replaceFragment(R.id.fragment_container, catalogFragment,
				CATALOG_FRAGMENT);
	}
	
	/**
	 * Loads preferences fragment
	 */
	public void loadPreferencesFragment() {
		// Same trimming rule as loadCatalogFragment before the preferences screen is pushed.
		resetSearchEdit();
		Fragment prefsFragment = new PreferencesFragment();

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}
		replaceFragment(R.id.fragment_container, prefsFragment,
				PREFERENCES_FRAGMENT);
	}

	/**
	 * 
	 * Loads search Fragment
	 */
	private void loadSearchFragment() {
		// Search is not opened while no tag is set or while the web payment screen is current, so
		// focusing the field during payment keeps that screen.
		if (fragmentTag != null
				&& !fragmentTag.equals(WEB_PAYMENT_FRAGMENT)) {
			Fragment searchFrag = SearchFragment.newInstance();
			// On supprime les fragments et le retour se fait verifie ou non
			// s'il
			// avait deja ete ajoute

			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {		
				getSupportFragmentManager()
						.popBackStack(
								getSupportFragmentManager()
										.getBackStackEntryAt(1).getId(),
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
				String first = stackFragmentTags.get(0);
				stackFragmentTags = new Stack<String>();
				stackFragmentTags.add(first);
			}

			replaceFragment(R.id.fragment_container, searchFrag, SEARCH_FRAGMENT);
		}
	}

	public void loadSearchFragment(final int focusTab,
			Preferences rootFolder) {
		if (fragmentTag != null
				&& !fragmentTag.equals(WEB_PAYMENT_FRAGMENT)) {
			// Same guard and trimming as loadSearchFragment(), with the search screen opened on a
			// tab and root folder.
			Fragment searchFrag = SearchFragment.newInstance(focusTab,
					rootFolder);
			// On supprime les fragments et le retour se fait verifie ou non
			// s'il
			// avait deja ete ajoute

			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager()
						.popBackStack(
								getSupportFragmentManager()
										.getBackStackEntryAt(1).getId(),
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
				String first = stackFragmentTags.get(0);
				stackFragmentTags = new Stack<String>();
				stackFragmentTags.add(first);
			}

			replaceFragment(R.id.fragment_container, searchFrag,
					SEARCH_FRAGMENT);
		}
	}

	/**
	 * Loads a SearchResultFragment with a SearchParam object
	 * 
	 * @param params
	 */
	public void loadSearchResultFragment(final SearchParam params) {
		// The result screens are pushed on top without trimming, so back returns to the screen
		// that opened them.
		Fragment searchResultFrag = SearchResultFragment
				.newInstance(params, this);

		replaceFragment(R.id.fragment_container, searchResultFrag,
				SEARCH_RESULT_FRAGMENT);
	}

	/**
	 * Loads a SearchResultFragment with a ID selection
	 * 
	 * @param idSelection
	 */
	public void loadSearchResultFragment(final String idSelection) {
		Fragment searchResultFrag = SearchResultFragment.newInstance(
				idSelection, null, this);
		replaceFragment(R.id.fragment_container, searchResultFrag,
				SEARCH_RESULT_FRAGMENT);
	}

	/**
	 * Loads a SearchResultFragment with a ID selection and SearchParam objects
	 * 
	 * @param idSelection
	 * @param param
	 */
	public void loadSearchResultFragment(final String idSelection,
			final SearchParam param) {
		Fragment searchResultFrag = SearchResultFragment.newInstance(
				idSelection, param, this);
		replaceFragment(R.id.fragment_container, searchResultFrag,
				SEARCH_RESULT_FRAGMENT);
	}

	/**
	 * Loads the cart Fragment
	 */
	public void loadCartFragment() {
		resetSearchEdit();
		// Trims to one entry like the other drawer screens, so the cart always sits directly above
		// home.
		Fragment cartFragment = new CartFragment_();

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}

		replaceFragment(R.id.fragment_container, cartFragment, CART_FRAGMENT);
	}

	/**
	 * Loads the choose shipper Fragment
	 */
	public void loadChooseShipperFragment() {
		resetSearchEdit();
		// Not trimmed, so back returns to the screen that opened it.
		Fragment chooseShipperFragment = new ChooseShipperFragment_();
		replaceFragment(R.id.fragment_container, chooseShipperFragment,
				CHOOSE_SHIPPER_FRAGMENT);

	}

	/**
	 * Loads the address delivery Fragment
	 * 
	 * @param fromCart
	 */
	public void loadAddressDeliveryFragment(boolean fromCart) {
		resetSearchEdit();
		final Fragment addressFragment = AddressDeliveryFragment
				.newInstance(fromCart);

		// From the cart, the stack is kept so that back returns into the checkout flow. From the
		// drawer, it is trimmed like the other account screens.
		if (!fromCart
				&& getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}

		replaceFragment(R.id.fragment_container, addressFragment,
				DELIVERY_ADDRESS_FRAGMENT);
	}

	/**
	 * Loads the edit address delivery Fragment
	 * 
	 * @param address
	 * @param firstAddress
	 */
	public void loadEditAddressDeliveryFragment(Address address,
			boolean firstAddress) {
		resetSearchEdit();
		// Pushed on top. onAddressEditedTerminated pops it again through onBackPressed.
		Fragment edit = EditAddressDeliveryFragment.newInstance(address,
				firstAddress);
		replaceFragment(R.id.fragment_container, edit,
				EDIT_DELIVERY_ADDRESS_FRAGMENT);
	}

	/**
	 * Loads the advanced search fragment
	 * 
	 * @param params
	 * @param search
	 */
	public void loadAdvancedSearchFragment(final SearchParam params,
			final SearchProduct search) {

		// The snapshot is taken only on the first call since the last reset. For example, a call
		// with search A stores a clone of A, and a later call with B keeps A. A failed clone is
		// logged, but the flag is still set, so the snapshot stays null until reset.
		if (savedSearchProduct == null && !searchAssigned) {
			try {
				savedSearchProduct = search.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}

			searchAssigned = true;
		}

		if (savedSearchParam == null && !paramAssigned) {
			try {
				savedSearchParam = params.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}

			paramAssigned = true;
		}

		Fragment searchResultFrag = AdvancedSearchFragment.newInstance(search,
				params);
		replaceFragment(R.id.fragment_container, searchResultFrag,
				ADVANCED_SEARCH_FRAGMENT);
	}

	/**
	 * Loads the advanced search fragment
	 * 
	 * @param params
	 * @param search
	 * @param selectionId
	 */
	public void loadAdvancedSearchFragment(final SearchParam params,
			final SearchProduct search, final String selectionId) {

		if (savedSearchProduct == null && !searchAssigned) {
			try {
				savedSearchProduct = search.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
			searchAssigned = true;
		}

		if (savedSearchParam == null && !paramAssigned) {
			try {
				savedSearchParam = params.clone();

			} catch (Exception e) {
				e.printStackTrace();
			}
			paramAssigned = true;
		}

		// String.valueOf with a null String returns the text "null", so a null selection id is
		// stored as "null" and the flag is set.
		if (savedSelectionId == null && !idAssigned) {
			try {
				savedSelectionId = String.valueOf(selectionId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			idAssigned = true;
		}

		Fragment searchResultFrag = AdvancedSearchFragment.newInstance(search,
				params, selectionId);
		replaceFragment(R.id.fragment_container, searchResultFrag,
				ADVANCED_SEARCH_FRAGMENT);
	}

	/**
	 * Loads modify password fragment
	 */

	public void loadModifyPWFragment() {
		// Same trimming rule as loadCatalogFragment.
		resetSearchEdit();
		Fragment infosFrag = new ModifPasswordFragment_();

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait
		// deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}

		replaceFragment(R.id.fragment_container, infosFrag, MODIF_PW_FRAGMENT);
	}

	/**
	 * Loads newsletters Fragment
	 */
	public void loadNewslettersFragment() {
		// Same trimming rule as loadCatalogFragment.
		resetSearchEdit();

		Fragment offerFragment = new NewslettersFragment_();

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait
		// deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}
		replaceFragment(R.id.fragment_container, offerFragment,
				NEWSLETTERS_FRAGMENT);
	}

	/*****************************************************
	 * 
	 * LOAD *********************************************************/

	/**
	 * Loads sub wishlist Fragment
	 * 
	 * @param idWishlist
	 */
	public void loadWishlistFragment(String idWishlist) {
		// Same trimming as the other drawer screens.
		resetSearchEdit();
		Fragment wishlistFragment = WishllistItemFragment
				.newInstance(idWishlist);

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait
		// deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}
		// The tag carries the wishlist id, so each list has its own tag. refreshGoodFragment finds
		// them with contains.
		replaceFragment(R.id.fragment_container, wishlistFragment,
				WISHLIST_ITEM_FRAGMENT + idWishlist);
	}

	/**
	 * Loads Offer Fragment
	 * 
	 * @param offerReference
	 */
	public void loadOfferFragment(String offerReference) {
		resetSearchEdit();
		Fragment offerFragment = OfferFragment.newInstance(offerReference);
		// One tag per reference, for example "OFFER_FRAGMENT_123". Offers are pushed on top
		// without trimming.
		replaceFragment(R.id.fragment_container, offerFragment,
				OFFER_FRAGMENT + "_" + offerReference);
	}

	/**
	 * Loads Offer Fragment with show Accessory tag
	 * 
	 * @param offerReference
	 * @param showAccessory
	 */
	public void loadOfferFragment(String offerReference, boolean showAccessory) {
		resetSearchEdit();
		Fragment offerFragment = OfferFragment.newInstance(offerReference,
				showAccessory);
		replaceFragment(R.id.fragment_container, offerFragment,
				OFFER_FRAGMENT + "_" + offerReference);
	}

	/**
	 * Loads Offer Fragment pushing from it
	 * 
	 * @param offerReference
	 */
	public void loadOfferFragmentFromOfferFragment(String offerReference) {
		resetSearchEdit();
		Fragment offerFragment = OfferFragment.newInstance(offerReference);
		// A fixed tag. onBackPressed sends this screen straight home instead of popping it.
		replaceFragment(R.id.fragment_container, offerFragment,
				OFFER_FRAGMENT_FROM_OFFER_FRAGMENT);
	}

	public void loadOfferFragmentFromCatalogTopViewPager(String offerReference) {
		resetSearchEdit();
		// The false argument is the same show-accessory flag used by the two-argument
		// loadOfferFragment.
		Fragment offerFragment = OfferFragment.newInstance(offerReference,
				false);
		replaceFragment(R.id.fragment_container, offerFragment,
				OFFER_FRAGMENT_FROM_CATALOG_TOP_VIEW_PAGER);
	}

	/**
	 * Loads Attributes of Offer Fragment
	 * 
	 * @param offer
	 */
	public void loadAttrsOfferFragment(Offer offer) {
		resetSearchEdit();
		Fragment attrsOfferFragment = AttrsOfferFragment.newInstance(offer);
		// The tag is "OFFER_FRAGMENT_" + "_" + reference, for example "OFFER_FRAGMENT__123".
		replaceFragment(R.id.fragment_container, attrsOfferFragment,
				ATTRS_OFFER_FRAGMENT + "_" + offer.getOffer_reference());
	}

	/**
	 * Load history fragment
	 */
	public void loadOfferHistoryFragment() {
		resetSearchEdit();
		// Does nothing while no tag is set or while history is already current, so repeated taps
		// push nothing.
		if (fragmentTag != null
				&& !fragmentTag.equals(OFFER_HISTORY_FRAGMENT)) {
			Fragment fragment = new OfferHistoryFragment_();

			// On supprime les fragments et le retour se fait verifie ou non s'il
			// avait deja ete ajoute
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStack(
						getSupportFragmentManager().getBackStackEntryAt(1)
								.getId(),
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
				String first = stackFragmentTags.get(0);
				stackFragmentTags = new Stack<String>();
				stackFragmentTags.add(first);
			}
			replaceFragment(R.id.fragment_container, fragment,
					OFFER_HISTORY_FRAGMENT);
		}
	}

	/**
	 * Loads order fragment
	 */
	public void loadOrderFragment(int pageAffiche) {
		resetSearchEdit();

		Fragment orderFragment = OrderFragment.newInstance(pageAffiche);

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait deja ete ajoute
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}

		// The tag ends with the page. From the drawer, 0 gives "ORDER_FRAGMENT_0" for orders and 1
		// gives "ORDER_FRAGMENT_1" for returns.
		replaceFragment(R.id.fragment_container, orderFragment, ORDER_FRAGMENT + "_" + pageAffiche);
	}

	/**
	 * Loads order content fragment
	 * 
	 * @param pageAffiche
	 * @param orderId
	 */
	public void loadOrderContentFragment(final int pageAffiche,
			final String orderId, boolean isUploadEnabled, DocumentRequests documentRequests) {
		resetSearchEdit();
		// Both overloads push the order detail on top without trimming, under one shared tag.
		Fragment orderContentFragment = ContentOrderFragment.newInstance(
				pageAffiche, orderId, isUploadEnabled, documentRequests);
		replaceFragment(R.id.fragment_container, orderContentFragment,
				ORDER_CONTENT_FRAGMENT);
	}

	public void loadOrderContentFragment(final int pageAffiche,
			final Order order, boolean isUploadEnabled, DocumentRequests documentRequests) {
		resetSearchEdit();
		Fragment orderContentFragment = ContentOrderFragment.newInstance(
				pageAffiche, order, isUploadEnabled, documentRequests);
		replaceFragment(R.id.fragment_container, orderContentFragment,
				ORDER_CONTENT_FRAGMENT);
	}

	/**
	 * Loads product return content fragment
	 * 
	 * @param productReturnId
	 */
	public void loadProductReturnContentFragment(
			final String productReturnId) {
		resetSearchEdit();
		Fragment orderContentFragment = ContentProductReturnFragment
				.newInstance(productReturnId);
		replaceFragment(R.id.fragment_container, orderContentFragment,
				PRODUCT_RETURN_CONTENT_FRAGMENT);
	}

	/**
	 * Load Map relay fragment
	 */
	public void loadMapFragment(Address address, Shipping shipp) {
		resetSearchEdit();

		// When the map check in Utils is false, the in-app map fragment is pushed. Otherwise a
		// separate map activity gets the address and shipping as extras, and its result (23456)
		// opens the shipper choice.
		if (!Utils.hasAmazonMap()) {
			Fragment mapFragment = MapRelayFragment
					.newInstance(address, shipp);

			replaceFragment(R.id.fragment_container, mapFragment,
					MAP_RELAY_FRAGMENT);
		}
		// Amazon uses Amazon Map Api
		else {
			Intent intent = new Intent(this, AmazonMapActivity.class);
			intent.putExtra("address", address);
			intent.putExtra("shipp", shipp);
			startActivityForResult(intent, 23456);
		}
	}

	/**
	 * Load basket recap fragment
	 */
	public void loadCartRecapFragment() {
		resetSearchEdit();
		Fragment cartRecapFragment = new CartRecapFragment_();

		replaceFragment(R.id.fragment_container, cartRecapFragment,
				CART_RECAP_FRAGMENT);
	}

	/** Loads a dialog fragment for adding a coupon. */
	public void loadAddCouponFragment(Fragment from) {
		resetSearchEdit();

		DialogFragment newFragment = new AddCouponFragment_();
		// Shown as a dialog targeting the calling fragment, so the tag stack and fragmentTag stay
		// the same.
		newFragment.setTargetFragment(from, REQUEST_CODE);
		newFragment
				.show(getSupportFragmentManager(), ADD_COUPON_FRAGMENT);
	}

	/** Loads Payment Fragment */
	public void loadPaymentConfirmationFragment() {
		resetSearchEdit();

		final Fragment paymentConfirmationFragment = new PaymentConfirmationFragment_();

		replaceFragment(R.id.fragment_container, paymentConfirmationFragment,
				PAYMENT_CONFIRMATION_FRAGMENT);
	}

	/** Loads CGV Fragment */
	public void loadCGVMerchantFragment() {
		resetSearchEdit();

		// Shown as a dialog, outside the tag stack.
		final DialogFragment newFragment = new CGVMerchantsFragment_();

		newFragment.show(getSupportFragmentManager(), CGV_MERCHANT_FRAGMENT);
	}

	/** Loads Profil Fragment */
	public void loadProfilFragment(boolean fromCart) {
		resetSearchEdit();

		// The same fromCart rule as loadAddressDeliveryFragment decides whether to trim.
		final Fragment profilFragment = ProfilFragment.newInstance(fromCart);

		// On supprime les fragments et le retour se fait verifie ou non s'il
		// avait deja ete ajoute
		if (!fromCart && getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}

		replaceFragment(R.id.fragment_container, profilFragment,
				PROFIL_FRAGMENT);
	}

	/**
	 * Loads WebFragment
	 * 
	 * @param url
	 */
	public void loadWebFragment(String url) {
		resetSearchEdit();
		// Same trimming as the other drawer screens before the web page is pushed.
		Fragment webFragment = WebFragment.newInstance(url);

		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack(
					getSupportFragmentManager().getBackStackEntryAt(1)
							.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			String first = stackFragmentTags.get(0);
			stackFragmentTags = new Stack<String>();
			stackFragmentTags.add(first);
		}

		replaceFragment(R.id.fragment_container, webFragment, WEB_FRAGMENT);
	}

	/**
	 * Loads the fragment that allows user to upload documents needed for the
	 * order
	 * 
	 * @param order
	 *            the order for which the user will have to provide additional
	 *            documents
	 * @param recap
	 *            if the fragment is loaded from the recap (in the click and
	 *            collect process for example)
	 * @param isValidating
	 *            if the order has already been validated and the user only needs
	 *            to add the docs
	 * @param explanationText
	 *            the text describing why additional documents are required
	 */
	public void loadDocumentsUploadFragment(Order order, boolean recap, boolean isValidating, String explanationText,
			DocumentRequests documentRequests) {
		resetSearchEdit();
		// The instance is kept in a field so that onActivityResult can add picked or captured
		// files to it.
		documentsUploadFragment = new DocumentsUploadFragment_();
		Bundle args = new Bundle(4);
		args.putSerializable("order", order);
		args.putBoolean("recap", recap);
		args.putBoolean("isValidating", isValidating);
		args.putString("explanationText", explanationText);
		args.putSerializable("documentRequests", documentRequests);
		documentsUploadFragment.setArguments(args);
		replaceFragment(R.id.fragment_container, documentsUploadFragment,
				DOCUMENTS_UPLOAD_FRAGMENT);
	}

	/**
	 * Loads the screen that summarizes the selected documents before they will
	 * be sent to the server
	 * 
	 * @param order
	 * @param explanationText
	 */
	public void loadDocumentPreviewFragment(Order order, String explanationText,
			DocumentRequests documentRequests) {
		resetSearchEdit();
		// The arguments are read by the preview fragment under these keys.
		Fragment documentPreviewFragment = new DocumentPreviewFragment_();
		Bundle args = new Bundle(2);
		args.putSerializable("order", order);
		args.putString("explanationText", explanationText);
		args.putSerializable("documentRequests", documentRequests);
		documentPreviewFragment.setArguments(args);
		replaceFragment(R.id.fragment_container, documentPreviewFragment,
				DOCUMENT_PREVIEW_FRAGMENT);
	}

	public void loadWebPaymentFragment() {
		resetSearchEdit();
		// While this screen is current, loadSearchFragment does nothing and onResume requests no
		// ad.
		Fragment webFragment = new WebPaymentFragment_();
		replaceFragment(R.id.fragment_container, webFragment,
				WEB_PAYMENT_FRAGMENT);
	}

	/*******************************************************
	 * Catch the onBackPressed
	 *******************************************************/
	@Override
	public void onBackPressed() {

		ALog.d("fragmentTag : " + fragmentTag);
		ALog.d("stackFragmentTags : " + stackFragmentTags);

		// An open drawer takes the back press first. It closes, and any pending destination is
		// dropped.
		if (mDrawerLayout != null) {
			mDrawerLayout.requestFocus();
			if (mDrawerList != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {
				destination = null;

				mDrawerLayout.closeDrawer(mDrawerList);
				return;
			}
		}

		// Send the back event to the fragment located in the fragment container
		// if it is the current displayed one

		if (fragmentTag != null && fragmentTag.contains(WEB_FRAGMENT)) {
			// Looked up by the exact tag. A true return means the web fragment handled the back
			// press itself, so the activity does nothing more.
			WebFragment wf = (WebFragment) getSupportFragmentManager()
					.findFragmentByTag(WEB_FRAGMENT);
			if (wf != null) {
				boolean canGoBack = wf.onBackPressed();
				if (canGoBack) {
					return;
				}
			}
		} else if (fragmentTag != null
				&& fragmentTag.contains(CATALOG_FRAGMENT)) {
			CatalogFragment cf = (CatalogFragment) getSupportFragmentManager()
					.findFragmentByTag(CATALOG_FRAGMENT);
			if (cf != null) {
				// The sense is the opposite of the web case: false means the catalog stays, true
				// lets the normal pop continue.
				boolean leaveFragment = cf.onBackPressed();
				if (!leaveFragment) {
					return;
				}
			}
		} else if (fragmentTag != null
				&& fragmentTag.equals(OFFER_FRAGMENT_FROM_OFFER_FRAGMENT)) {
			// An offer opened from another offer goes straight home instead of back to the
			// previous offer.
			loadHome();
			return;
		}

		if (stackFragmentTags != null && !stackFragmentTags.isEmpty()) {
			if (fragmentTag == null)
				loadHome();
			else {

				// When the home fragment is present and visible, back leaves the activity.
				if (stackFragmentTags != null
						&& stackFragmentTags.contains(HOME_FRAGMENT)
						&& getSupportFragmentManager().findFragmentByTag(
								HOME_FRAGMENT) != null
						&& getSupportFragmentManager()
								.findFragmentByTag(HOME_FRAGMENT).isVisible()) {
					finish();
					super.onBackPressed();
				} else if (stackFragmentTags != null) {

					// Otherwise one tag is popped and the new top becomes fragmentTag. Example:
					// [HOME, CATALOG, OFFER_FRAGMENT_12] pops OFFER_FRAGMENT_12 and makes CATALOG
					// current. If the pop empties the stack, the popped tag stays current.
					String topTagFragment = stackFragmentTags.pop();

					if (topTagFragment != null) {

						fragmentTag = stackFragmentTags == null
								|| stackFragmentTags.empty()
								|| stackFragmentTags.lastElement() == null ? topTagFragment
								: stackFragmentTags.lastElement();

						// The pop runs immediately, so the previous screen is already current when
						// this method returns.
						getSupportFragmentManager().popBackStackImmediate();
					} else
						finish();
				} else {
					loadHome();
				}

			}
		} else {
			// With no recorded tags, the container is hidden and the activity finishes.
			findViewById(R.id.fragment_container).setVisibility(View.GONE);
			finish();
			super.onBackPressed();
		}
	}

	private void checkVoiceRecognition() {
		// Voice search is offered only when some activity can handle the speech recognition
		// intent.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			hasVoiceRecognition = false;
		} else {
			hasVoiceRecognition = true;
		}
	}

	public void clickToSpeak(final View v) {
		// Reacts only to the speak button. The recognizer returns at most one match, with a
		// free-form language model, and its result comes back under
		// VOICE_RECOGNITION_REQUEST_CODE.
		if (v.getId() == R.id.img_btn_speak) {
			if (hasVoiceRecognition) {
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				// Getting the package name of the current application
				String packageName = getClass().getPackage().getName();
				// Putting package name as extra in the intent
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
						packageName);
				// Setting message for dialog
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
						"Indiquer votre recherce.");

				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

				startActivityForResult(intent,
						VOICE_RECOGNITION_REQUEST_CODE);
			}
		}
	}

	public void updatePreferences(Preferences prefs) {
		// Stores the preferences as the home category, then reloads the pager adapter with them,
		// and with the anicos list when one exists.
		Constants.getAccountInstance().setHomeCategory(prefs);
		if (adapter != null) {
			if (adapter instanceof HomeContentFragmentPagerAdapter) {
				if (Constants.getAccountInstance().getAnicos() != null) {
					adapter.clearDatas(Constants.getAccountInstance()
							.getPreferences(), Constants.getAccountInstance()
							.getAnicos());
				} else {
					adapter.clearDatas(Constants.getAccountInstance()
							.getPreferences());
				}
			}
		}
	}

	public HomeCategory updatePreferences1(Preferences prefs) {
		// Same storage as updatePreferences, but it returns the resulting preferences instead of
		// touching the adapter.
		Constants.getAccountInstance().setHomeCategory(prefs);
		return Constants.getAccountInstance().getPreferences();

	}

	public void loadDestination() {
		// A visible account creation form is closed first, so the destination opens on the screen
		// underneath.
		if (getSupportFragmentManager().findFragmentByTag(ACCOUNT_CREATION_FRAGMENT) != null
				&& getSupportFragmentManager().findFragmentByTag(ACCOUNT_CREATION_FRAGMENT).isVisible()) {
			onBackPressed();
		}
		
		// Tag destinations open their screen. Group-id destinations show home, open the drawer and
		// expand that group, and for orders they also start the fetches. The destination is
		// cleared at the end, including values that match nothing.
		if (destination != null) {
			if (destination.equals(CHOOSE_SHIPPER_FRAGMENT)) {
				loadChooseShipperFragment();
			} else if (destination.equals(ORDER_FRAGMENT)) {
				// The page comes from IdentificationFragment.sub_mode.
				loadOrderFragment(IdentificationFragment.sub_mode);
			} else if (destination.equals(OFFER_HISTORY_FRAGMENT)) {
				loadOfferHistoryFragment();
			} else if (destination.equals(PREFERENCES_FRAGMENT)) {
				loadPreferencesFragment();
			} else if (destination.equals(String.valueOf(MENU_PROFILE_ID))) {
				loadHome();
				mDrawerLayout.openDrawer(mDrawerList);
				mDrawerList.expandGroup(navAdapter
						.getGroupById(MENU_PROFILE_ID));
			} else if (destination.equals(String.valueOf(MENU_WISHLIST_ID))) {
				loadHome();
				mDrawerLayout.openDrawer(mDrawerList);
				mDrawerList.expandGroup(navAdapter
						.getGroupById(MENU_WISHLIST_ID));
			} else if (destination.equals(String.valueOf(MENU_COMMANDS_ID))) {
				loadHome();
				mDrawerLayout.openDrawer(mDrawerList);
				mDrawerList.expandGroup(navAdapter
						.getGroupById(MENU_COMMANDS_ID));
				loadOrdersAndReturns();
			} else if (destination.equals(CART_FRAGMENT)) {
				loadCartFragment();
			}

			destination = null;
		}
	}
	
	private void loadAuthAccount() {

		Authentification auth = SharedPreferencesUtility
				.getAccountAuthentification(getApplicationContext(),
						"sharedPref:key_account_auth");

		Constants.getAccountInstance().setAuthentification(auth);
	}

	public void callSav() {
		// Offers the customer-service number only on devices with telephony. Elsewhere an info
		// crouton says calling is unavailable.
		if (isClickToCallEnabled()) {
			callAlert(getString(R.string.number_SAV)).show();
		} else {
			CroutonHelper.makeInfo(this,
					R.string.calling_unavailable);
		}
	}

	public AlertDialog callAlert(final String number) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.contact_us_msg) + " " + number);
		alert.setIcon(R.drawable.ic_logo);

		// "Yes" is on the negative button and starts ACTION_CALL with a tel: URI. "No" is on the
		// positive button and only dismisses.
		alert.setNegativeButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						String savNumber = "tel:" + number;
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse(savNumber));
						startActivity(intent);
					}
				});
		alert.setPositiveButton(getString(R.string.no), null);
		AlertDialog phoneDialog = alert.create();
		return phoneDialog;
	}

	public void callHelpCart(final View v) {
		// onClick handler from the layout. It follows the same telephony check as callSav with the
		// cart help number.
		if (isClickToCallEnabled()) {
			callAlert(getString(R.string.number_help_cart))
					.show();
		} else {
			CroutonHelper.makeInfo(this,
					R.string.calling_unavailable);
		}
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void onAccountCreationTerminated(boolean success) {
		// Success rebuilds the drawer for the new login and then opens the saved destination.
		// Failure just goes back.
		if (success) {
			setAccountDrawerItems();
			loadDestination();
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onAccountUpdatedTerminated(boolean success, boolean fromCart) {
		// Success clears ChooseShipperFragment's incomplete-profile flag. A failure that started
		// from the cart reopens the cart. Every other case rebuilds the drawer and goes back.
		if (success) {
			ChooseShipperFragment.setProfileIncomplete(false);
		}
		
		if (fromCart && !success) {
			loadCartFragment();
		} else {
			setAccountDrawerItems();
			onBackPressed();
		}
	}

	@Override
	public void onAddressEditedTerminated() {
		// Returns to the screen that opened the address editor.
		onBackPressed();
	}

	public void setAccountDrawerItems() {

		// Turns the account's wishlist map into drawer children, sorted by Wishlist's natural
		// order. Each child's id is the parsed wishlist id, so a non-numeric id throws
		// NumberFormatException. Names get an upper-case first letter.
		if (isUserConnected()) {
			Map<String, Wishlist> wishlist = Constants.getAccountInstance()
					.getWishlists();
			List<NavDrawerItem> wishlist_nav = null;
			if (wishlist != null && !wishlist.isEmpty()) {

				ArrayList<Wishlist> wishlists = new ArrayList<Wishlist>();

				for (Wishlist w : wishlist.values()) {
					wishlists.add(w);
				}
				Collections.sort(wishlists);

				wishlist_nav = new ArrayList<NavDrawerItem>();
				for (Wishlist w : wishlists) {
					NavMenuSection section = NavMenuSection.create(
							Integer.parseInt(w.getWishlist_id()),
							Utils.toUpperFirstLetter(w.getName()));
					wishlist_nav.add(section);
				}
			}
			// A null list gives the wishlist group its single placeholder child.
			initDrawer(wishlist_nav);
		} else {

			initDrawer(null);
		}
	}

	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		super.setSupportProgressBarIndeterminateVisibility(visible);
	}

	/**
	 * Pour limiter l effacement cache et donnees apres date limite
	 * 
	 * @return boolean date ok
	 */
	public boolean isDateAfterSpecialSales() {
		Calendar currentDate = Calendar.getInstance();

		Calendar expirationDate = Calendar.getInstance();
		expirationDate.set(Calendar.DAY_OF_MONTH, 27);
		expirationDate.set(Calendar.MONTH, 0);
		expirationDate.set(Calendar.YEAR, 2014);
		expirationDate.set(Calendar.HOUR_OF_DAY, 0);
		expirationDate.set(Calendar.MINUTE, 0);
		expirationDate.set(Calendar.SECOND, 0);
		expirationDate.set(Calendar.MILLISECOND, 0);

		// If true -> suppression cache et donnees
		return currentDate.after(expirationDate);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally does not call the super method
	}

	/**
	 * Shows the progress bar
	 */
	public static void showProgressBar() {
		// Static, so it acts on the loading views from the most recent initView.
		progressBarVisible = true;
		layoutLoading.setVisibility(View.VISIBLE);
		txtLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progress bar
	 */
	public static void hideProgressBar() {
		progressBarVisible = false;
		layoutLoading.setVisibility(View.GONE);
		txtLoading.setVisibility(View.GONE);
	}

	public static boolean progressBarVisible() {
		return BaseFragmentActivity.progressBarVisible;
	}

	public static void resetAdvancedSearch() {

		// Clears the advanced search snapshot and its flags, so the next
		// loadAdvancedSearchFragment captures a fresh snapshot.
		BaseFragmentActivity.savedSearchParam = null;
		BaseFragmentActivity.savedSearchProduct = null;
		BaseFragmentActivity.savedSelectionId = null;
		BaseFragmentActivity.fromAnico = false;

		BaseFragmentActivity.searchAssigned = false;
		BaseFragmentActivity.paramAssigned = false;
		BaseFragmentActivity.idAssigned = false;

		selectedMinPrice = null;
		selectedMaxPrice = null;
	}

	public boolean isClickToCallEnabled() {
		PackageManager pm = getPackageManager();
		// The telephony feature decides whether calls can be offered at all.
		if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {// Call
																	// enabled
			return true;
		} else {
			return false;
		}
	}

	private void refreshGoodFragment() {
		// Runs when connectivity returns. If the account lacks a first name or email and
		// credentials are stored, the login is redone. Then the visible fragment is refreshed
		// according to fragmentTag.
		final String[] credentials = SharedPreferencesUtility
				.getAccountConnexion(getApplicationContext());

		if (Constants.getAccountInstance() != null) {
			if (Constants.getAccountInstance().getFirstname() == null
					|| Constants.getAccountInstance().getEmail() == null) {
				if (credentials[0] != null && credentials[1] != null) {
					Constants
							.getAccountInstance()
							.network_helper
							.authenticate(getApplicationContext(),
									callbackAuthentification, credentials[0],
									credentials[1], false, null);

				}
			}
		}

		// Looked up by the current tag. If no fragment carries it, nothing is refreshed.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (currentFragment != null) {
			// The home screen is refreshed by rebuilding the whole view. The other screens call
			// their own updateFragment. Tags with suffixes (offer, wishlist, order) are matched
			// with contains.
			if (fragmentTag.equals(HOME_FRAGMENT)) {
				initView();
			} else if (fragmentTag.equals(SEARCH_FRAGMENT)) {
				((SearchFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(OFFER_HISTORY_FRAGMENT)) {
				((OfferHistoryFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(CATALOG_FRAGMENT)) {
				((CatalogFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(NEWSLETTERS_FRAGMENT)) {
				((NewslettersFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(PREFERENCES_FRAGMENT)) {
				((PreferencesFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(CART_FRAGMENT)) {
				((CartFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(MAP_RELAY_FRAGMENT)) {
				((MapRelayFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(CART_RECAP_FRAGMENT)) {
				((CartRecapFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(ADD_COUPON_FRAGMENT)) {
				((CartFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(CGV_MERCHANT_FRAGMENT)) {
				((CGVMerchantsFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(CHOOSE_SHIPPER_FRAGMENT)) {
				((ChooseShipperFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(SEARCH_RESULT_FRAGMENT)) {
				((SearchResultFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(ADVANCED_SEARCH_FRAGMENT)) {
				((AdvancedSearchFragment) currentFragment).updateFragment();
			} else if (fragmentTag.contains(OFFER_FRAGMENT)
					|| fragmentTag.equals(OFFER_FRAGMENT_FROM_OFFER_FRAGMENT)
					|| fragmentTag
							.equals(OFFER_FRAGMENT_FROM_CATALOG_TOP_VIEW_PAGER)) {
				// Attribute tags also contain OFFER_FRAGMENT and reach this branch. The catch logs
				// the ClassCastException when the fragment found is not an OfferFragment.
				try {
					((OfferFragment) currentFragment).updateFragment();
				} catch (ClassCastException ce) {
					ce.printStackTrace();
				}
			} else if (fragmentTag.contains(WISHLIST_ITEM_FRAGMENT)) {
				((WishllistItemFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(WEB_FRAGMENT)) {
				((WebFragment) currentFragment).updateFragment();
			} else if (fragmentTag.contains(ORDER_FRAGMENT)) {
				((OrderFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(ORDER_CONTENT_FRAGMENT)) {
				((ContentOrderFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(PRODUCT_RETURN_CONTENT_FRAGMENT)) {
				((ContentProductReturnFragment) currentFragment).updateFragment();
			} else if (fragmentTag.equals(DELIVERY_ADDRESS_FRAGMENT)) {
				((AddressDeliveryFragment) currentFragment).updateFragment();
			}
		}
	}

	public String getFragmentTag() {
		return fragmentTag;
	}
}
