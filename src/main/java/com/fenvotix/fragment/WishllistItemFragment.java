/*
 * Shows one wishlist of the signed-in account as a grid or list of products, and lets the user
 * rename or delete it, remove single items, and add every item to the cart. init reads the
 * wishlist id from the arguments, takes the cached wishlist from the account object and asks for
 * all wishlists; callbackWishlistGetList refreshes that cache and populateView either fills the
 * adapters or, when the items are not loaded yet, fetches the single wishlist whose answer goes to
 * onResultGetWishlist. Both adapters share the field list, which toBrandProduct clears and refills
 * in place. An action mode drives editing: preparing it calls launchEditMode and destroying it
 * calls exitEditMode, which may send a rename. The wishlist and edit-mode callbacks are wrapped by
 * CheckFragmentACLCallback.protectCallback, while the offer and cart callbacks are not.
 */
package com.fenvotix.fragment;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.GridProductAdapter;
import com.fenvotix.adapters.ListProductAdapter;
import com.fenvotix.adapters.ProductAdapter;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.model.account.WishlistItem;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.evriza.capptain.android.sdk.CapptainAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The annotation processor generates the subclass WishllistItemFragment_, which newInstance
 * creates; the views below are bound from the search-result screen layout before init runs.
 */
@EFragment(R.layout.screen_search_result_fragment)
public class WishllistItemFragment extends Fragment {

	@ViewById(R.id.title)
	TextView title;

	@ViewById(R.id.listView)
	ListView listView;

	@ViewById(R.id.gridView2)
	GridView gridView;

	/**
	 * TextView animated as a "+N" badge when the wishlist is added to the cart, then hidden when
	 * the animation ends.
	 */
	@ViewById(R.id.img_anim_cart)
	TextView img_anim_cart;

	@ViewById(R.id.text_nb_product)
	TextView textNbProductSearchResult;

	@ViewById(R.id.text_no_result)
	TextView textNoResult;
	@ViewById(R.id.button_type_view)
	ImageButton btnTypeView;

	@ViewById(R.id.nav_layout)
	RelativeLayout nav_layout;

	/**
	 * Its text doubles as state: "modify" opens the edit action mode, while "delete" (set by
	 * displayTextNoResult) asks to delete the whole wishlist.
	 */
	@ViewById(R.id.btn_advance_search)
	Button btn_advance_search;

	/**
	 * Checkbox that shows or hides the bottom product infos of the grid; it is disabled while the
	 * list view is shown.
	 */
	@ViewById(R.id.show_info_product)
	CheckedTextView hasToShowInfosProduct;

	@ViewById(R.id.btn_add_wishlist_to_cart)
	TextView btn_add_wishlist_to_cart;


	/**
	 * Read from the arguments in init; used to find the cached wishlist, to fetch it from the
	 * server and by the item-delete dialog.
	 */
	private String idWishlist = null;

	/**
	 * The tag stored on btnTypeView names the view currently shown, so a click switches to the
	 * other one.
	 */
	private static String LISTVIEW_TAG = "list";

	private static String GRIDVIEW_TAG = "grid";

	/**
	 * Both adapters are built on the same list instance, so refilling it changes what both show.
	 */
	private ProductAdapter listAdapter = null;

	private ProductAdapter gridAdapter;

	private static final String ID_WISHLIST = "id_wishlist";

	/**
	 * Chooses which item-click listener setViewsListeners installs and is pushed to the adapters
	 * through updateAdaptersMode.
	 */
	private boolean edit_mode = false;

	/**
	 * Set once the wishlist is deleted on the server; exitEditMode then sends the user home.
	 */
	private boolean quit = false;

	/**
	 * Non-null while the edit action mode is open; callbackWishlistDelete uses it to choose
	 * between finishing the mode and loading home directly.
	 */
	private ActionMode mActionMode;

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog confirmDeleteWishList = null;

	private AlertDialog resultAddWishListToCart = null;

	/**
	 * -1 means no pending deletion; set when an item is tapped in edit mode and reset after the
	 * server confirms the delete.
	 */
	private int currentPositionItemWishlistToDelete = -1;

	/**
	 * Name sent in the update request; applied to the model only when the server answers 200.
	 */
	private String currentNewName;

	/**
	 * Created in onCreateActionMode and read by exitEditMode, so it is only valid once an action
	 * mode has been created.
	 */
	private EditText listEdit;

	/**
	 * Collects the add-to-cart answers with a non-1 status for the summary dialog; created in
	 * init.
	 */
	private List<CartDetail> offersAddingFailed;

	/**
	 * Holds the last product the addWishlistToCart loop assigned; onResultCreateCart sends it
	 * again after a cart has been created.
	 */
	private BrandProduct productToAdd;

	private boolean lastProductToAdd = false;

	/** Answers received for the adds sent by addWishlistToCart, which come back in the order sent. */
	private int answeredAdds;

	/**
	 * Products shown by both adapters; the same instance is reused and refilled by toBrandProduct.
	 */
	List<BrandProduct> list;

	private Wishlist wishlist;


	/**
	 * In edit mode a tap opens the item-delete dialog; the position is kept so
	 * onResultApiDeleteWishlistItem knows which row to remove when callbackWishlistItemDelete
	 * fires.
	 */
	private AdapterView.OnItemClickListener onEditItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			currentPositionItemWishlistToDelete = position;

			ViewUtils.showDialogWishlistItemFromHistory(getActivity(), Constants.getAccountInstance(), callbackWishlistItemDelete, idWishlist, list, position);
		}
	};

	/**
	 * Answer to the request for all wishlists sent by init.
	 */
	private final ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callbackWishlistGetList = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {

		@Override
		public void onResult(ACLApiResult<AccountWishlist> result) {
			AccountWishlist accWishlist = result.getResult();
			// The account's wishlists are replaced only when the answer carries status 1;
			// otherwise the cached copy is re-read below unchanged.
			if (accWishlist != null && accWishlist.getStatusCode() == 1) {
				Constants.getAccountInstance().setWishlists(accWishlist.getLists());
			}

			wishlist = findWishListById();

			// The view is filled only while the fragment is visible; otherwise the refreshed data
			// waits in the wishlist field.
			if (isVisible()) {
				populateView();
			}
		}

		// Errors are ignored, so the screen stays as init left it.
		@Override
		public void onError() {
		}
	});


	/**
	 * Answer to callWishlistItem, asked for when the cached wishlist has no items loaded.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>> callbackGetWishlist = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Wishlist>>() {

		@Override
		public void onResult(ACLApiResult<Wishlist> result) {
			onResultGetWishlist(result);
		}

		@Override
		public void onError() {
		}
	});

	/**
	 * Answer to the delete request sent from the item dialog opened by onEditItemClickListener.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackWishlistItemDelete = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
		@Override
		public void onResult(ACLApiResult<Integer> result) {
			onResultApiDeleteWishlistItem(result);
		}

		@Override
		public void onError() {
		}
	});


	/**
	 * Creates the generated subclass and stores the id under ID_WISHLIST, where init reads it
	 * back.
	 */
	public static final WishllistItemFragment newInstance(String idWishlist) {
		WishllistItemFragment f = new WishllistItemFragment_();
		Bundle bundle = new Bundle(1);
		bundle.putString(ID_WISHLIST, idWishlist);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Also run again by updateFragment. The id must be read before findWishListById, and
	 * offersAddingFailed must exist before any add-to-cart answer arrives.
	 */
	@AfterViews
	void init() {

		title.setVisibility(View.VISIBLE);

		idWishlist = getArguments().getString(ID_WISHLIST);

		wishlist = findWishListById();

		btn_advance_search.setText(getString(R.string.modify));

		textNoResult.setText(R.string.text_no_result_wishlist_item);

		offersAddingFailed = new ArrayList<CartDetail>();

		initTypeView();

		// The views are filled from this request's answer, not from the cached wishlist found
		// above.
		getWishList();

	}

	/**
	 * Empty state: hides both product views and the cart button, and turns the modify button into
	 * a delete button, so an empty wishlist can only be deleted.
	 */
	private void displayTextNoResult() {
		btn_advance_search.setText(getString(R.string.delete));
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		textNoResult.setVisibility(View.VISIBLE);
		textNbProductSearchResult.setVisibility(View.GONE);
		btnTypeView.setEnabled(false);
		hasToShowInfosProduct.setEnabled(false);
		btn_add_wishlist_to_cart.setVisibility(View.GONE);
	}


	/**
	 * Bound by name to the view with id btn_advance_search; the current label decides between
	 * deleting the wishlist and opening edit mode.
	 */
	@Click
	void btn_advance_search() {
		if (btn_advance_search.getText().equals(getString(R.string.delete))) {
			deleteWishListWithConfirmation();
		} else {
			mActionMode = ((BaseFragmentActivity) getActivity()).startSupportActionMode(wishlistActionModeCallback);
			// appcompat-v7 23 does not prepare a mode it starts, so edit mode is launched here.
			mActionMode.invalidate();
		}
	}


	/**
	 * The checkbox is toggled by hand and its new state is then applied to the grid.
	 */
	@Click
	void show_info_product() {
		hasToShowInfosProduct.toggle();
		checkShowInfoProduct(hasToShowInfosProduct.isChecked());

	}

	/**
	 * When unchecked the grid hides its bottom infos. If the list was shown it is replaced by the
	 * grid, since the infos only apply there, and the type button is reset to the grid state to
	 * match.
	 */
	private void checkShowInfoProduct(boolean isChecked) {
		((GridProductAdapter) gridAdapter).setHideBottomInfos(!isChecked);
		hasToShowInfosProduct.setChecked(isChecked);
		if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
			gridView.invalidate();
		} else if (listView != null && listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			gridView.invalidate();
		}

		btnTypeView.setTag(GRIDVIEW_TAG);
		btnTypeView.setImageResource(R.drawable.blt_view_vignette);
	}


	/**
	 * On a non-null answer the wishlist replaces the cached copy and becomes the field used
	 * everywhere; an empty or null answer leads to the empty state.
	 */
	private void onResultGetWishlist(ACLApiResult<Wishlist> result) {

		if (result.getResult() != null) {

			updateWishlistInAccountObject(result.getResult());

			if (wishlist.getItems() != null && wishlist.getItems().size() > 0) {

				populateProducts();
				btnTypeView.setEnabled(true);
				hasToShowInfosProduct.setEnabled(true);
				btn_add_wishlist_to_cart.setVisibility(View.VISIBLE);

				// One offer request per item; each answer updates the sale and destock flags
				// through callbackOffer.
				for (WishlistItem w : wishlist.getItems()) {
					loadExtraInfo(w);
				}

			} else displayTextNoResult();

		} else displayTextNoResult();

		// App info capptain
		if (wishlist.getItems() != null) {
			// Two values go to the analytics agent: the item count and whether that count is above
			// zero, e.g. 0 items gives false.
			int nbProduit = wishlist.getItems().size();
			Bundle appInfoNb = new Bundle(1);
			appInfoNb.putInt("nb_produit_liste_envie", nbProduit);
			CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfoNb);

			Bundle appInfoBool = new Bundle(1);

			boolean produitEnvie = false;

			if (nbProduit > 0) {
				produitEnvie = true;
			}
			appInfoBool.putBoolean("Produit_envie", produitEnvie);
			CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfoBool);
		}

	}

	/**
	 * initAdapter builds fresh adapters over the refilled list. If the fragment is detached
	 * nothing is bound, and the count is left unchanged.
	 */
	private void populateProducts() {
		boolean loadOk = initAdapter();
		ALog.d("loadOk: " + loadOk);
		if (loadOk) {
			ALog.d("wishlist empty: " + (wishlist.getItems() == null));
			if (wishlist.getItems() != null) {
				List<WishlistItem> items = wishlist.getItems();
				ALog.d("item size: " + items.size());
				if (items.size() > 0) {
					gridAdapter.setImgUrl(wishlist.getImg_url());
					((ListProductAdapter) listAdapter).setImgUrl(wishlist.getImg_url());
					list = toBrandProduct(items);

					gridView.setAdapter(gridAdapter);
					listView.setAdapter(listAdapter);
					ALog.d("adapter count: " + gridAdapter.getCount());
					ALog.d("wishlist items count: " + items.size());
					// Listeners are chosen after the adapters are set, according to edit_mode.
					setViewsListeners();

				} else {
					displayTextNoResult();
				}
				updateProductsNumber();
			}
		}
	}

	/**
	 * Expects loaded items. More than one item uses the plural string, so 0 or 1 uses the singular
	 * one; for example 3 items format R.string.results with 3. Zero items also switches to the
	 * empty state.
	 */
	private void updateProductsNumber() {
		List<WishlistItem> items = wishlist.getItems();
		if (items.size() > 1) {
			textNbProductSearchResult.setText(String.format(getString(R.string.results), items.size()));
		} else {
			textNbProductSearchResult.setText(String.format(getString(R.string.result), items.size()));
		}
		if (items.size() == 0) {
			displayTextNoResult();
		}
	}

	/**
	 * Stores the wishlist in the account map under its id, replacing the cached entry, and makes
	 * it this screen's wishlist.
	 */
	private void updateWishlistInAccountObject(Wishlist wishlist) {
		Constants.getAccountInstance().getWishlists().put(wishlist.getWishlist_id(), wishlist);
		this.wishlist = wishlist;
	}


	/**
	 * A null item list means the wishlist has not been loaded yet, so it is fetched; an empty one
	 * means there is nothing to show.
	 */
	private void populateView() {
		if (wishlist != null) {
			if (wishlist.getName() != null && title != null) {
				// The title is upper-cased with French locale rules.
				title.setText(wishlist.getName().toUpperCase(Locale.FRANCE));
			}

			if (wishlist.getItems() != null) {

				if (wishlist.getItems().size() > 0) {
					populateProducts();
					btnTypeView.setEnabled(true);
					hasToShowInfosProduct.setEnabled(true);

				} else displayTextNoResult();

			} else {
				callWishlistItem();
			}
		} else {
			displayTextNoResult();
		}
	}


	/**
	 * The mode setters are static, so the mode applies to every adapter of these two classes, not
	 * just this screen's.
	 */
	private void updateAdaptersMode() {
		GridProductAdapter.setMode_edit(edit_mode);
		ListProductAdapter.setMode_edit(edit_mode);
	}

	private void notifyDataSetChanged() {
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false without touching the adapters when the fragment is detached; both new adapters
	 * share the list refilled here.
	 */
	private boolean initAdapter() {
		boolean added = false;
		list = toBrandProduct(wishlist.getItems());
		if (!isDetached()) {
			gridAdapter = new GridProductAdapter(getActivity(), list);
			listAdapter = new ListProductAdapter(getActivity(), list);
			gridAdapter.setImgUrl(wishlist.getImg_url());
			listAdapter.setImgUrl(wishlist.getImg_url());

			added = true;
		}

		return added;
	}

	/**
	 * The type button starts in grid state; each click reads its tag to swap views. The info
	 * checkbox is enabled in grid mode and disabled and greyed in list mode.
	 */
	private void initTypeView() {
		hasToShowInfosProduct.setEnabled(true);

		btnTypeView.setTag(GRIDVIEW_TAG);
		btnTypeView.setImageResource(R.drawable.blt_view_vignette);
		btnTypeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String typeView = (String) v.getTag();

				if (typeView.equals(LISTVIEW_TAG)) {
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					btnTypeView.setImageResource(R.drawable.blt_view_vignette);
					btnTypeView.setTag(GRIDVIEW_TAG);
					hasToShowInfosProduct.setEnabled(true);
					hasToShowInfosProduct.setTextColor(getResources().getColor(R.color.color_text_search));
				} else {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					btnTypeView.setImageResource(R.drawable.blt_view_list);
					btnTypeView.setTag(LISTVIEW_TAG);
					hasToShowInfosProduct.setEnabled(false);
					hasToShowInfosProduct.setTextColor(getResources().getColor(android.R.color.darker_gray));

				}

			}
		});

	}


	/**
	 * In edit mode both views open the item-delete dialog instead of the adapters' own product
	 * click handling.
	 */
	private void setViewsEditListeners() {
		if (gridAdapter != null) {
			gridView.setOnItemClickListener(onEditItemClickListener);
		}

		if (listAdapter != null) {
			listView.setOnItemClickListener(onEditItemClickListener);
		}
	}


	private void setViewsListeners() {
		if (edit_mode) {
			setViewsEditListeners();
		} else {
			if (gridAdapter != null) {
				gridView.setOnItemClickListener(((GridProductAdapter) gridAdapter).getOnItemClickListener());
			}

			if (listAdapter != null) {
				listView.setOnItemClickListener(((ListProductAdapter) listAdapter).getOnItemClickListener());
			}
		}

	}

	/**
	 * Refills the list field in place, creating it only on first use, so adapters already holding
	 * it see the new contents. Null items give an empty list. WishlistItem instances are added
	 * directly, so they are BrandProducts themselves.
	 */
	private List<BrandProduct> toBrandProduct(List<WishlistItem> items) {
		if (list == null) {
			list = new ArrayList<BrandProduct>();
		} else {
			list.clear();
		}

		if (items != null) {
			for (WishlistItem item : items) {
				list.add(item);
			}
		}
		return list;
	}


	/**
	 * Sent only while visible; otherwise nothing is fetched and the screen keeps its current
	 * state.
	 */
	private void callWishlistItem() {
		if (isVisible()) {
			String token = Constants.getAccountInstance().getAuthentification().getToken_id();
			Constants.getAccountInstance().network_helper.getWishlist(getActivity().getBaseContext(), callbackGetWishlist, token, idWishlist, false, getString(R.string.loading));
		}
	}


	private Wishlist findWishListById() {
		return Constants.getAccountInstance().getWishListById(idWishlist);
	}


	/**
	 * Asks for all wishlists of the account with the current token; the answer goes to
	 * callbackWishlistGetList.
	 */
	private void getWishList() {
		Constants.getAccountInstance().network_helper.getWishlists(getActivity(), callbackWishlistGetList, Constants.getAccountInstance().getAuthentification().getToken_id(), true, getString(R.string.loading));
	}

	/**
	 * The position must be inside the item list; e.g. position 3 with 3 items is ignored. The item
	 * leaves both the model and the shown list before the views are rebuilt.
	 */
	private void removeWishListItem(int position) {
		if (position != -1 && wishlist != null && wishlist.getItems() != null && wishlist.getItems().size() > position) {
			wishlist.getItems().remove(position);
			list.remove(position);
			populateProducts();
		}
	}

	/**
	 * A result of 200 means the item was deleted; anything else, or no result, only shows an
	 * alert.
	 */
	private void onResultApiDeleteWishlistItem(ACLApiResult<Integer> result) {
		if (result.getResult() != null) {
			if (result.getResult() == 200) {

				removeWishListItem(currentPositionItemWishlistToDelete);
				currentPositionItemWishlistToDelete = -1;

				notifyDataSetChanged();

				// The updated count and the "has items" flag go to the analytics agent, as in
				// onResultGetWishlist.
				Bundle appInfoNb = new Bundle(1);
				appInfoNb.putInt("nb_produit_liste_envie", wishlist.getItems().size());
				CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfoNb);

				Bundle appInfoIsWishList = new Bundle(1);
				appInfoIsWishList.putBoolean("Produit_envie", wishlist.getItems().size() > 0);
				CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfoIsWishList);

			} else {
				Crouton.show(getActivity(), getString(R.string.delete_wishlist_item_ko), Style.ALERT, R.id.layout_root);
			}
		} else {
			Crouton.show(getActivity(), getString(R.string.delete_wishlist_item_ko), Style.ALERT, R.id.layout_root);
		}
	}


	/**
	 * Confirming sends the delete request, whose answer is handled by callbackWishlistDelete; both
	 * buttons close the dialog through the confirmDeleteWishList field.
	 */
	private void deleteWishListWithConfirmation() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		View dialog = getActivity().getLayoutInflater().inflate(R.layout.view_confirm_delete_wishlist, null);

		Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm_delete_wishlist);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel_delete_wishlist);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWishlist();
				confirmDeleteWishList.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteWishList.dismiss();
			}
		});


		alert.setView(dialog);
		confirmDeleteWishList = alert.create();
		confirmDeleteWishList.show();

	}

	/**
	 * The edit field starts with the shortened form of the name, so text equal to either the real
	 * name or that form counts as unchanged. For example, a 25-character name left untouched reads
	 * as its 20-character short form and triggers no rename.
	 */
	private boolean wishlistNameHasChanged() {
		String name = wishlist.getName();
		String text = listEdit.getText().toString();
		return !text.equals(name) && !text.equals(shownName(name));
	}

	/**
	 * Names longer than 19 characters show as their first 17 characters plus "...". For example,
	 * a 25-character name shows as 17 + 3 = 20 characters, which fits the LengthFilter(20) of the
	 * edit mode's field.
	 */
	private static String shownName(String name) {
		return name.length() > 19 ? name.substring(0, 17) + "..." : name;
	}

	/**
	 * Hides the cart button and navigation bar and switches clicks to the item-delete dialog; the
	 * adapters redraw in edit mode.
	 */
	private void launchEditMode() {
		btn_add_wishlist_to_cart.setVisibility(View.GONE);
		nav_layout.setVisibility(View.GONE);
		edit_mode = true;
		setViewsEditListeners();
		updateAdaptersMode();
		notifyDataSetChanged();
	}


	/**
	 * Runs when the action mode is destroyed. The cart button returns only if products remain, and
	 * a changed name is sent to the server before the listeners are restored.
	 */
	private void exitEditMode() {

		if (list.size() > 0) {
			btn_add_wishlist_to_cart.setVisibility(View.VISIBLE);

		} else btn_add_wishlist_to_cart.setVisibility(View.GONE);

		((BaseFragmentActivity) getActivity()).getDrawerLayout().requestFocus();
		edit_mode = false;
		updateAdaptersMode();
		nav_layout.setVisibility(View.VISIBLE);

		if (wishlistNameHasChanged()) {
			modifyWishlistName(listEdit.getText().toString());
		}
		((BaseFragmentActivity) getActivity()).hideKeyboard();
		setViewsListeners();
		notifyDataSetChanged();

		// After a successful wishlist delete, closing the mode leads back to home.
		if (quit) {
			((BaseFragmentActivity) getActivity()).loadHome();
		}

	}


	/**
	 * Does nothing when no wishlist is loaded.
	 */
	private void deleteWishlist() {
		if (wishlist != null) {
			String token = Constants.getAccountInstance().getAuthentification().getToken_id();
			Constants.getAccountInstance().network_helper.deleteWishlist(getActivity(), callbackWishlistDelete, token, wishlist.getWishlist_id(), true, getString(R.string.delete_load));
		}
	}


	private ActionMode.Callback wishlistActionModeCallback = new ActionMode.Callback() {

		// The delete item is shown through its own TextView action view, so taps on it reach this
		// listener; onActionItemClicked handles the same id.
		private OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.delete_list_action:
						deleteWishListWithConfirmation();
						break;
				}

			}
		};

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean returnValue = false;
			switch (item.getItemId()) {
				case R.id.delete_list_action:
					deleteWishListWithConfirmation();
					returnValue = true;
					break;
				default:
					break;
			}
			return returnValue;
		}

		// Builds the action bar: a bold delete label with a bin icon, and an editable title
		// holding the shortened name, at most 200 dp wide and limited to 20 characters. Pressing
		// Done finishes the mode, which runs exitEditMode and may rename the wishlist.
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_wishlist, menu);
			MenuItem deleteItem = menu.findItem(R.id.delete_list_action);
			TextView deleteText = (TextView) MenuItemCompat.getActionView(deleteItem);
			deleteText.setGravity(Gravity.CENTER_VERTICAL);
			deleteText.setTextColor(getResources().getColor(R.color.black));
			deleteText.setTypeface(null, Typeface.BOLD);
			deleteText.setTextSize(12);
			deleteText.setGravity(Gravity.CENTER);
			deleteText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_poubelle), null, null, null);
			deleteText.setOnClickListener(onClickListener);
			MenuItem listItem = menu.findItem(R.id.edit_list_action);
			listEdit = (EditText) MenuItemCompat.getActionView(listItem);
			listEdit.setGravity(Gravity.CENTER);
			listEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			listEdit.setMaxWidth((int) (200 * Constants.SCREEN_DENSITY));
			listEdit.setText(shownName(wishlist.getName()));
			listEdit.setTextSize(18f);
			listEdit.setTypeface(null, Typeface.BOLD);
			listEdit.setSingleLine();
			listEdit.setTextColor(getResources().getColor(R.color.main_blue_rdc));
			listEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			listEdit.setMinEms(8);
			InputFilter[] filterArray = { new InputFilter.LengthFilter(20) };
			listEdit.setFilters(filterArray);
			listEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					mActionMode.finish();
					return true;
				}
			});

			return true;
		}

		// mActionMode is cleared before exitEditMode, so callbackWishlistDelete loads home
		// directly once the mode is gone.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionMode = null;
			exitEditMode();

		}

		// Each preparation enters edit mode; btn_advance_search invalidates the mode right after
		// starting it to get here.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			launchEditMode();
			return true;
		}

	};


	/**
	 * On 200 the wishlist leaves the account cache and the drawer entries are refreshed. When the
	 * action mode is open, finishing it runs exitEditMode, which goes home because quit is set;
	 * otherwise home is loaded here.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackWishlistDelete = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

		@Override
		public void onResult(ACLApiResult<Integer> result) {

			if (result.getResult() != null) {
				if (result.getResult() == 200) {
					Constants.getAccountInstance().deleteWishListById(wishlist.getWishlist_id());
					quit = true;
					((BaseFragmentActivity) getActivity()).setAccountDrawerItems();

					if (mActionMode != null) {
						mActionMode.finish();
					} else {
						((BaseFragmentActivity) getActivity()).loadHome();
					}
				} else {
					Crouton.show(getActivity(), getString(R.string.delete_wishlist_ko), Style.ALERT, R.id.layout_root);
				}

			} else {
				Crouton.show(getActivity(), getString(R.string.delete_wishlist_ko), Style.ALERT, R.id.layout_root);

			}
		}

		@Override
		public void onError() {
		}
	});


	/**
	 * An empty name is rejected. So is a name equal to the name of any wishlist in the given map, or one for which
	 * FormValidator.containsPonctuationCharacherElseMinus returns true.
	 */
	private boolean newNameIsValid(String newNameWishlist, Map<String, Wishlist> list) {
		boolean valid = false;
		// A duplicate check against every cached wishlist also matches this wishlist's own current
		// name, so keeping that exact name is rejected.
		if (!newNameWishlist.equals("")) {
			for (Map.Entry<String, Wishlist> entry : list.entrySet()) {
				String current = entry.getValue().getName();
				if (newNameWishlist.equals(current)) {
					return false;
				}
			}

			valid = !FormValidator.containsPonctuationCharacherElseMinus(newNameWishlist);
		}
		return valid;
	}


	/**
	 * The name is checked from the edit field, which is also what exitEditMode passes. The request
	 * sends the new name, the wishlist's current default flag and privacy "0"; the name is applied
	 * only in callbackWishlistUpdate.
	 */
	private void modifyWishlistName(String newNameWishlist) {
		if (wishlist != null) {

			if (newNameIsValid(listEdit.getText().toString(), Constants.getAccountInstance().getWishlists())) {
				currentNewName = newNameWishlist;
				String token = Constants.getAccountInstance().getAuthentification().getToken_id();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("name", newNameWishlist));
				params.add(new BasicNameValuePair("default", wishlist.getDefault()));
				params.add(new BasicNameValuePair("privacy", "0"));
				String idWishlist = wishlist.getWishlist_id();
				Constants.getAccountInstance().network_helper.updateWishlist(getActivity(), callbackWishlistUpdate, token, idWishlist, params, true, getString(R.string.modify_wishlist_load));
			} else Crouton.show(getActivity(), getString(R.string.modify_wishlist_ko), Style.ALERT);

		}
	}


	/**
	 * Answers arriving while the fragment is not visible are dropped, so the new name is not
	 * applied to the model.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackWishlistUpdate = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

		@Override
		public void onResult(ACLApiResult<Integer> result) {

			if (isVisible()) {
				if (result.getResult() != null) {
					if (result.getResult() == 200) {

						// On 200 the model, the title and the drawer entries take the name saved
						// in currentNewName.
						wishlist.setName(currentNewName);
						title.setText(wishlist.getName().toUpperCase(Locale.FRANCE));
						currentNewName = null;
						((BaseFragmentActivity) getActivity()).setAccountDrawerItems();

					} else Crouton.show(getActivity(), getString(R.string.modify_wishlist_ko), Style.ALERT, R.id.layout_root);

				} else Crouton.show(getActivity(), getString(R.string.modify_wishlist_ko), Style.ALERT, R.id.layout_root);

			}

		}

		@Override
		public void onError() {
		}
	});

	/**
	 * Matches the offer to its wishlist item by offer reference, copies the sale and destock
	 * flags, and redraws both adapters.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>> callbackOffer = new ACLAsyncTaskCompleteCallback<ACLApiResult<Offer>>() {

		@Override
		public void onResult(ACLApiResult<Offer> result) {

			if (result.getResult() != null) {

				Offer offer = result.getResult();
				WishlistItem item = wishlist.getItemById(offer.getOffer_reference());
				item.setIs_destock(offer.is_destock());
				item.setIs_sale(offer.is_sales());

				notifyDataSetChanged();

			}

		}

		@Override
		public void onError() {
		}
	};


	private void loadExtraInfo(WishlistItem item) {
		// A new Offer is created only to reach its network helper.
		new Offer().network_helper.getOffer(getActivity(), callbackOffer, item.getOffer_reference(), false, null);
	}


	@Click
	void btn_add_wishlist_to_cart() {
		addWishlistToCart();
	}


	/**
	 * Starts the "+N" animation, resets the answer counter and failure list, and sends one add
	 * request per product.
	 */
	private void addWishlistToCart() {
		launchAddOfferToCartAnimation();
		answeredAdds = 0;
		offersAddingFailed.clear();

		for (BrandProduct product : list) {
			// The flag turns true just before the final addToCart request is sent. The summary
			// dialog appears once every request sent has an answer, and that handler then clears
			// it. indexOf matches by equals, so the test looks for the first
			// equal element.
			if (list.indexOf(product) == list.size() - 1) {
				lastProductToAdd = true;
			}
			productToAdd = product;
			CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, product.getCart_id());
		}

	}

	/**
	 * Status 1 means a cart was created: its header and id are saved, then the product in
	 * productToAdd is sent again. Any other answer only shows an alert.
	 */
	private void onResultCreateCart(ACLApiResult<Cart> result) {

		if (result.getResult() != null && result.getResult().getStatusCode() == 1) {

			CartUtility.setCartHeader(result.getResult().getHeader());

			// The cart id is saved to shared preferences as a string.
			String cart_id = Integer.toString(result.getResult().getHeader().getId());
			SharedPreferencesUtility.setCartId(getActivity(), cart_id);

			CartUtility.addToCart(getActivity(), callbackCart, callbackCartDetail, productToAdd.getCart_id());

		} else {
			Crouton.show(getActivity(), getResources().getString(R.string.load_add_to_cart_ko), Style.ALERT, R.id.layout_crouton_offer_fragment);
		}

	}

	/**
	 * Each answer is matched to the product at the next position. For example, with 3 products the
	 * second answer reads list.get(1) and leaves answeredAdds at 2.
	 */
	private void onResultAddOfferToCart(ACLApiResult<CartDetail> result) {

		BrandProduct sent = list.get(answeredAdds++);
		if (result.getResult() != null) {
			if (result.getResult().getStatusCode() != 1) {
				// Only responses with a non-1 status are kept. They are listed by brand and name
				// in the summary dialog, taken from the product sent: a refused add carries none.
				// init replaces this list with an empty one.
				result.getResult().setBrand(sent.getBrand());
				result.getResult().setName(sent.getTitle());
				offersAddingFailed.add(result.getResult());
			}
		}

		// The summary appears once the last request has been sent and answers equal the list size;
		// the basket count is refreshed first.
		if (lastProductToAdd && answeredAdds == list.size()) {

			((BaseFragmentActivity) getActivity()).updateBasketCountValue();
			showAddWishListToCartResult();

			lastProductToAdd = false;
		}
	}


	private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackCart = new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {

		@Override
		public void onResult(ACLApiResult<Cart> result) {
			onResultCreateCart(result);

		}

		@Override
		public void onError() {
		}
	};


	/**
	 * Errors are turned into a null result so the answer counter still advances and the summary
	 * can appear.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>> callbackCartDetail = new ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>>() {

		@Override
		public void onResult(ACLApiResult<CartDetail> result) {
			onResultAddOfferToCart(result);
		}

		@Override
		public void onError() {
			onResultAddOfferToCart(new ACLApiResult<CartDetail>(0, null));
		}
	};


	/**
	 * Without failures the dialog keeps the layout's default text; otherwise it lists each failed
	 * product as "- BRAND : name" below a failure header.
	 */
	private void showAddWishListToCartResult() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		View dialog = getActivity().getLayoutInflater().inflate(R.layout.view_result_add_wishlist_to_cart, null);

		if (offersAddingFailed != null && offersAddingFailed.size() > 0) {
			TextView txtProductsFailed = (TextView) dialog.findViewById(R.id.text_result_add_wishlist_to_cart);
			txtProductsFailed.setText(getString(R.string.text_result_add_wishlist_to_cart_failed));
			for (CartDetail detail : offersAddingFailed) {
				txtProductsFailed.append("\n- " + detail.getBrand().toUpperCase() + " : " + detail.getName());
			}
		}


		Button btnConfirm = (Button) dialog.findViewById(R.id.btn_valid_add_wishlist_to_cart_result);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultAddWishListToCart.dismiss();
			}
		});
		alert.setView(dialog);
		resultAddWishListToCart = alert.create();
		resultAddWishListToCart.show();
	}

	/**
	 * The badge shows the number of products being added and is hidden when the animation ends;
	 * exceptions while starting the animation are only printed.
	 */
	private void launchAddOfferToCartAnimation() {

		img_anim_cart.setText("+" + list.size());

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.add_to_cart);
		animation.setZAdjustment(Animation.ZORDER_TOP);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				img_anim_cart.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		try {
			img_anim_cart.setVisibility(View.VISIBLE);
			img_anim_cart.startAnimation(animation);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Met à jour le fragment avec des nouvelles données.
	 */
	public void updateFragment() {
		// Reruns init, which resets state and asks the server for the wishlists again.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this page with the page tracker on every resume.
		XitiHelper.setPage("MYWISHLIST::MW-ONEWISHLIST");
	}


}
