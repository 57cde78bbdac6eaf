package com.fenvotix.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.GridProductAdapter;
import com.fenvotix.adapters.ListProductAdapter;
import com.fenvotix.adapters.ProductAdapter;
import com.fenvotix.interfaces.CheckOfferHistory;
import com.fenvotix.interfaces.OnScrollListenerCustom;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.ExtendedGridView;
import com.fenvotix.widgets.ExtendedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment for the history display and edition
 */
@EFragment(R.layout.screen_search_result_fragment)
public class OfferHistoryFragment extends Fragment implements
		CheckOfferHistory {

	/**
	 * Tag values stored on btnTypeView to record which view is showing; button_type_view reads the
	 * tag to decide which way to switch.
	 */
	private static String LISTVIEW_TAG = "list";
	private static String GRIDVIEW_TAG = "grid";

	private ActionMode mActionMode;
	private boolean edit_mode = false;
	private boolean quit = false;
	/**
	 * Position in offers of the item picked for deletion; -1 means no delete dialog is pending.
	 */
	private int currentPosition = -1;

	@ViewById(R.id.listView)
	ExtendedListView listView;
	@ViewById(R.id.gridView2)
	ExtendedGridView gridView;
	@ViewById(R.id.nav_layout)
	RelativeLayout nav_layout;
	@ViewById(R.id.text_nb_product)
	TextView textNbOfferHistory;
	@ViewById(R.id.title)
	TextView title;
	@ViewById(R.id.text_nb_products_more)
	TextView text_nb_products_more;
	
	@ViewById(R.id.btn_advance_search)
	TextView btnAdvanceSearch;
	@ViewById(R.id.button_type_view)
	ImageButton btnTypeView;

	@ViewById(R.id.show_info_product)
	CheckedTextView hasToShowInfosProduct;

	private List<BrandProduct> offers;

	private ProductAdapter gridAdapter, listAdapter;

	public OfferHistoryFragment() {
		// offers is a reversed copy of the shared history, so offers index i matches history index
		// size - 1 - i. Every deletion must remove from both lists to keep this mapping.
		offers = new ArrayList<BrandProduct>(OfferHistoryUtils.getOfferHistory());
		// Sort by antichronological order
		Collections.reverse(offers);
	}

	@AfterViews
	void init() {
		// initView must run before populateView so the scroll listeners and the view type tag are
		// set before any data is shown.
		initView();
		populateView();
		XitiHelper.setPage("PRODUCTHISTORY::PH-HOME");
	}

	private void initView() {
		title.setVisibility(View.VISIBLE);
		btnAdvanceSearch.setText(getString(R.string.modify));
		initListView();
		initTypeView();
	}

	@Click
	void show_info_product() {
		// On change l'état du checkbox
		hasToShowInfosProduct.toggle();
		checkShowInfoProduct(hasToShowInfosProduct.isChecked());
	}

	@Click
	void btn_advance_search() {
		mActionMode = ((BaseFragmentActivity) this.getActivity())
				.startSupportActionMode(historyActionModeCallback);
		// appcompat-v7 23 does not prepare a mode it starts, so edit mode is launched here.
		mActionMode.invalidate();
	}
	
	@Click
	void history_action() {
		// Clears both the shared history (the list saved in onPause) and the local copy, so the
		// two lists stay the same length.
		OfferHistoryUtils.getOfferHistory().clear();
		offers.clear();
		notifyDataSetChanged();
		// Finishing the action mode also reaches onDestroyActionMode, which runs exitEditMode and
		// sets mActionMode to null.
		mActionMode.finish();
		exitEditMode();
	}
	/**
	 * Check or uncheck the infos next to the vignette on each product
	 * 
	 * @param isChecked
	 */
	private void checkShowInfoProduct(boolean isChecked) {
		((GridProductAdapter) gridAdapter).setHideBottomInfos(!isChecked);
		hasToShowInfosProduct.setChecked(isChecked);
		if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
			gridView.invalidate();
		} else if (listView != null
				&& listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			gridView.invalidate();
		}
		btnTypeView.setTag(GRIDVIEW_TAG);
		btnTypeView.setImageResource(R.drawable.blt_view_vignette);
	}

	// Affichages des produits à l'écran
	private void populateProducts() {
		// Adapters are rebuilt on every call, including after a deletion, so they always wrap the
		// current offers list.
		initAdapter();
		if (offers != null) {
			// An empty history gets no adapters attached, but the counter is still updated so it
			// shows 0.
			if (offers.size() > 0) {
				gridView.setAdapter(gridAdapter);
				listView.setAdapter(listAdapter);

				setViewsListeners();
			}
			updateProductsNumber();
		}
	}

	// Mets à jour le nombre de produits affichés à l'écran
	private void updateProductsNumber() {
		int offers_size = offers.size();
		// The singular string is used for both 0 and 1 results.
		if (offers_size > 1) {
			textNbOfferHistory
					.setText(String.format(getString(R.string.results),
							offers_size));
		} else {
			textNbOfferHistory.setText(String.format(
					getString(R.string.result), offers_size));
		}
		listView.setNbResults(offers_size);
		gridView.setNbResults(offers_size);
	}

	/**
	 * Update the adapter mode
	 */
	private void updateAdaptersMode() {
		GridProductAdapter.setMode_edit(edit_mode);
		ListProductAdapter.setMode_edit(edit_mode);
	}

	private void notifyDataSetChanged() {
		// Adapters exist only after populateProducts has run, which never happens for a history
		// that starts empty.
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	private void initAdapter() {
		gridAdapter = new GridProductAdapter(getActivity(), offers);
		listAdapter = new ListProductAdapter(getActivity(), offers);
	}

	/**
	 * Initialise Type View (liste,grille..)
	 */
	private void initTypeView() {
		hasToShowInfosProduct.setEnabled(true);
		btnTypeView.setTag(GRIDVIEW_TAG);
		btnTypeView.setImageResource(R.drawable.blt_view_vignette);
	}

	/**
	 * Initialise the products listview
	 */
	private void initListView() {
		listView.setOnScrollListener(onScrollListenerCustom);
		gridView.setOnScrollListener(onScrollListenerCustom);
	}

	/*
	 * Listener gestion du onScroll des produits
	 */
	private OnScrollListenerCustom onScrollListenerCustom = new OnScrollListenerCustom(
			getActivity()) {

		@Override
		public void perfomTaskOnScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Mise à jour du compteur de produits situé à droite.
			if (offers != null) {
				// Counts the items below the screen: with totalItemCount 20, firstVisibleItem 5
				// and visibleItemCount 6, the text shows 20 - 11 = 9.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				text_nb_products_more.setText(String.valueOf((totalItemCount
						- lastInScreen)));
			}
		}
	};

	@Click
	void button_type_view() {

		String typeView = (String) btnTypeView.getTag();

		// The tag is always set by initTypeView before this can be clicked, so it is not null
		// here.
		if (typeView.equals(LISTVIEW_TAG)) {
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);// La grille apparait
			btnTypeView.setImageResource(R.drawable.blt_view_vignette);
			btnTypeView.setTag(GRIDVIEW_TAG);
			hasToShowInfosProduct.setEnabled(true);
			hasToShowInfosProduct.setTextColor(getResources().getColor(
					R.color.color_text_search));

		} else {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);// La liste apparait
			btnTypeView.setImageResource(R.drawable.blt_view_list);
			btnTypeView.setTag(LISTVIEW_TAG);
			// The infos toggle only affects the grid, so it is disabled and greyed out while the
			// list is shown.
			hasToShowInfosProduct.setEnabled(false);
			hasToShowInfosProduct.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
		}
	}

	/*
	 * Événement lors du clic sur un élément de la liste/grille d'historique en
	 * mode édition de l'historique
	 */
	private AdapterView.OnItemClickListener onEditItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Saved here because the dialog listener gets no position of its own.
			currentPosition = position;
			ViewUtils
					.showDialogDeleteOfferFromHistory(
							getActivity(),
							dialogClickListener,
							offers, position);

		}
	};

	/*
	 * Listener d'un elementDialog de confirmation de suppression d'une offre
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// delete the offer

			offers.remove(currentPosition);
			// The history size is read before anything is removed from it, so it is still the old
			// size N. Deleting offers position p removes history index N - p - 1. With N = 5,
			// position 0 (the newest) removes history index 4.
			OfferHistoryUtils.getOfferHistory().remove(
					OfferHistoryUtils.getOfferHistory().size()
							- currentPosition - 1);
			// notify the adapter
			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();

			// notify the updown header
			populateProducts();
			hideHistoryViewIfNecessary();

			currentPosition = -1;

			dialog.dismiss();
		}
	};

	/*
	 * Initialisation des listeners (l'adapter gère ces propres listeners mais
	 * là, on echange les listeners)
	 */
	private void setViewsEditListeners() {
		gridView.setOnItemClickListener(onEditItemClickListener);
		listView.setOnItemClickListener(onEditItemClickListener);
	}

	/*
	 * Initialisation TRES IMPORTANTE des listeners (Quand clic sur un produit
	 * de la grille de produits)
	 */

	private void setViewsListeners() {

		// In edit mode, clicks open the delete dialog. Otherwise they use the adapter's own
		// product listener.
		if (edit_mode) {
			setViewsEditListeners();
		} else {
			// Vues provenant de l'adapter
			if (gridAdapter != null) {
				gridView.setOnItemClickListener(((GridProductAdapter) gridAdapter).getOnItemClickListener());
			}
			if (listAdapter != null) {
				listView.setOnItemClickListener(((ListProductAdapter) listAdapter).getOnItemClickListener());
			}
		}
	}

	// Gère le remplissage de la vue
	private void populateView() {
		title.setText(getString(R.string.history_title));

		if (offers != null && offers.size() > 0) {
			populateProducts();
		} else {
			// Cache la barre "updown", et relative button suivant/précédent
			hideHistoryViewIfNecessary();
		}

	}

	/**
	 * Gère l'affichage de la vue si vide ou non
	 */
	@Override
	public void hideHistoryViewIfNecessary() {
		// The views are only hidden here, never shown again. exitEditMode is what makes nav_layout
		// visible.
		if (offers.size() == 0
				|| OfferHistoryUtils.getOfferHistory().size() == 0) {
			nav_layout.setVisibility(View.GONE);
			textNbOfferHistory.setVisibility(View.GONE);
			// on masque la liste / GridView
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}
	}

	// Lors de la mise en pause de l'application
	@Override
	public void onPause() {
		// Saves the shared history, which holds every deletion and clear made on this screen.
		OfferHistoryUtils.saveOfferHistory(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// LES FONCTIONS POUR LA BARRE D'ACTION

	private ActionMode.Callback historyActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_history, menu);
			MenuItem deleteItem = menu.findItem(R.id.history_action);
			TextView deleteText = (TextView) MenuItemCompat
					.getActionView(deleteItem);
			deleteText.setGravity(Gravity.CENTER_VERTICAL);

			deleteText.setText(getString(R.string.history_delete_all));
			deleteText.setTextColor(getResources().getColor(R.color.black));
			deleteText.setTypeface(null, Typeface.BOLD);
			deleteText.setTextSize(12);
			deleteText.setGravity(Gravity.CENTER);
			// The delete-all entry is a custom action view, so its clicks come to onClickListener
			// and never to onActionItemClicked.
			deleteText.setOnClickListener(onClickListener);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			exitEditMode();
			mActionMode = null;

		}

		// Called each time the action mode is shown.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Runs each time the mode is prepared. This swaps in the delete listeners and puts
			// both adapter classes into edit mode.
			launchEditMode();
			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			int itemId = item.getItemId();

			switch (itemId) {
			
			default:
				return true;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		// Deletes all the offers of the history
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.history_action:
				OfferHistoryUtils.getOfferHistory().clear();
				offers.clear();
				notifyDataSetChanged();
				mActionMode.finish();
				exitEditMode();
				break;
			}
		}
	};

	private void launchEditMode() {
		nav_layout.setVisibility(View.GONE);
		edit_mode = true;
		setViewsEditListeners();
		// The mode setters are static, so they switch every adapter of both classes, not only this
		// fragment's.
		updateAdaptersMode();
		notifyDataSetChanged();
	}

	private void exitEditMode() {
		((BaseFragmentActivity) getActivity()).getDrawerLayout()
				.requestFocus();
		edit_mode = false;
		updateAdaptersMode();

		// Masque la barre et evenements associées si l'historique vide
		if (offers.size() != 0
				&& OfferHistoryUtils.getOfferHistory().size() != 0) {
			nav_layout.setVisibility(View.VISIBLE);

		}
		hideHistoryViewIfNecessary();

		// Must run after edit_mode is set to false, or the delete listeners would stay in place.
		setViewsListeners();
		notifyDataSetChanged();
		if (quit) {
			((BaseFragmentActivity) getActivity()).loadHome();
		}
	}

	public void updateFragment() {

		// Recharge le fragment relatif à cet historique
		init();
	}

}
