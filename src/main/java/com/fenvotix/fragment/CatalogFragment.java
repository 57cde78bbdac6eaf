/*
 * Browses the catalog one level at a time, from universes to areas to categories, using NavAPICall
 * results, and ends either in a search result screen or in a preferences POST. All navigation
 * state is static and shared between instances: the list level (listType), the breadcrumb header
 * stack, the fetched lists, the chosen universe and area, and the last nav call. init runs once
 * the views are injected, adds the headers and requests universes. Each nav result arrives in
 * onResult, which moves listType to the next level and swaps the list adapter. onItemClick maps
 * clicked rows back to list indexes through the header count, and onBackPressed pops one level.
 * When both a preference position and preferences are given as arguments, leaf choices update
 * preferences instead of opening search results.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.NavListAdapter;
import com.fenvotix.adapters.TopOffersPagerAdapter;
import com.fenvotix.api.NavAPICall;
import com.fenvotix.api.SearchProductAPICall;
import com.fenvotix.interfaces.PreferencesUpdated;
import com.fenvotix.model.Nav;
import com.fenvotix.model.NavCatalogSelection;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.LocalData;
import com.fenvotix.util.NetworkStatus;
import com.fenvotix.util.PreferencesUtility;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.evriza.capptain.android.sdk.CapptainAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each constructor call resets the static state and installs a new headers stack, so a newer
 * instance takes over from an older one. ownHeaders lets onDestroy tell whether the shared state
 * still belongs to this instance.
 */
@EFragment(R.layout.screen_catalog_fragment)
public class CatalogFragment extends Fragment implements
		ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>>,
		PreferencesUpdated, OnItemClickListener {

	// ///////////////////////////////////////
	// VAR
	// //////////////////////////////////////
	private static final String POSITION = "position";
	/**
	 * Argument keys written by newInstance and read back in init.
	 */
	private static final String PREFERENCES = "preferences";

	// ///////////////////////////////////////
	// Catalog types
	// //////////////////////////////////////
	private static enum ListType {
		/**
		 * Level of the list on screen. DEFAULT applies before the universes arrive; UNIVERSE, AREA
		 * and CATEGORY apply while that list is shown. Before a nav call is launched, it is set to
		 * the level whose item was chosen, so that onResult advances it one step.
		 */
		DEFAULT, UNIVERSE, AREA, CATEGORY
	}

	/**
	 * Static, so it survives view recreation on the same instance; the constructor resets it to
	 * DEFAULT.
	 */
	private static ListType listType;
	/**
	 * Set in onItemClick to the level that was clicked; addHeader picks the header layout from it.
	 */
	private static ListType previousListType;

	// Headers
	private static Stack<TextView> headers;
	/**
	 * Latest lists from nav results. areas and categories get a synthetic first entry with id
	 * -999, so after removing the header offset, row 0 means the whole parent level.
	 */
	private static List<Nav> universes;
	private static List<Nav> areas;
	private static List<Nav> categories;
	/**
	 * The current selection, read when building search parameters and preference ids.
	 */
	private static Nav universe;
	private static Nav area;
	/**
	 * The last nav request. If it is still set when init runs again on this instance,
	 * initNavCatalogOnDefault replays it instead of asking for universes.
	 */
	private static NavAPICall navAPICall;

	// ///////////////////////////////////////
	// Views
	// //////////////////////////////////////
	private NavListAdapter mUniverseAdapter;

	/**
	 * Kept so that onBackPressed can return from categories to areas without a new request.
	 */
	private NavListAdapter mAreaAdapter;

	private NavListAdapter mCategoryAdapter;

	private Activity activity;
	private SearchProduct topProducts;
	/**
	 * Inflated header that holds the destock, soldes and flash shortcuts plus the catalog
	 * selection entries. It is attached to the list only through showCatalogSelection.
	 */
	private LinearLayout shortcuts_container;
	/**
	 * Rebuilt by launchNavAPIAsyncTask before each execute, so each request gets its own task
	 * object.
	 */
	private ACLAsyncTask<ACLApiResult<List<Nav>>> navAPIAsyncTask;
	/**
	 * The stack this instance created; onDestroy compares it with the static headers.
	 */
	private Stack<TextView> ownHeaders;

	/**
	 * Its headers are the optional shortcuts container followed by the breadcrumb stack, so
	 * clicked positions must be shifted by that count.
	 */
	@ViewById(R.id.rm_expandableList)
	ListView catalogView;

	@ViewById(R.id.top_products_pager)
	Gallery topProductsViewPager;

	/**
	 * Title handed to the next adapter. It is set to the chosen item's label before a call is
	 * launched, so that the list built in onResult shows that label.
	 */
	private String navHeadline;

	// Catalog selection
	private TextView destock;
	private TextView soldes;
	private TextView flash;
	/**
	 * Set through setUpdated. When true, onBackPressed returns true right after popping a header.
	 */
	private boolean updatePreferencesFinished = false;
	/**
	 * Stops populateCatalogSelectionViews from appending its entries twice; it is cleared in
	 * onPause.
	 */
	private boolean hasLoadedSelection = false;
	/**
	 * Set on every list click. onResult shows the no-connectivity crouton only for a missing
	 * result that follows a click, then clears it.
	 */
	private boolean fromItemClick = false;

	// Preferences
	private int positionPreferenceToChange = -1;
	/**
	 * With position and preferences both set, the fragment is in preference edit mode; with both
	 * unset, it is in browse mode. A mix of the two matches neither check, so leaf choices then do
	 * nothing.
	 */
	private Preferences preferences = null;

	// ///////////////////////////////////////
	// Constructors
	// //////////////////////////////////////
	public CatalogFragment() {
		super();
		// Every construction wipes any drill-down made by an earlier instance.
		listType = ListType.DEFAULT;
		CatalogFragment.headers = new Stack<TextView>();
		ownHeaders = CatalogFragment.headers;
		CatalogFragment.universes = null;
		CatalogFragment.areas = null;
		CatalogFragment.categories = null;
		CatalogFragment.universe = null;
		CatalogFragment.area = null;
		CatalogFragment.navAPICall = null;
	}

	public static final CatalogFragment newInstance(int position,
			Preferences preferences) {
		// Uses the AndroidAnnotations-generated subclass, which injects the @ViewById fields and
		// calls init. A plain CatalogFragment would leave catalogView null.
		CatalogFragment f = new CatalogFragment_();
		Bundle bundle = new Bundle(2);
		bundle.putInt(POSITION, position);
		bundle.putSerializable(PREFERENCES, preferences);
		f.setArguments(bundle);
		return f;
	}

	@AfterViews
	void init() {
		// Arguments are read first because initView and later clicks branch on the mode. Without
		// arguments, the mode stays at -1/null, which is browse mode.
		if (getArguments() != null) {
			positionPreferenceToChange = getArguments().getInt(POSITION);
			preferences = (Preferences) getArguments().getSerializable(
					PREFERENCES);
		}
		activity = getActivity();
		// Inflated with no parent so it can later be attached as a list header. It must exist
		// before initView looks up its children.
		shortcuts_container = ((LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.catalog_selection_header, null));
		((BaseFragmentActivity) activity).getSupportActionBar().show();
		// initHeaders must run before populateView, because showCatalogSelection re-adds the stack
		// headers.
		initView();
		initHeaders();
		initAsyncTask();
		populateView();
	}

	// ///////////////////////////////////////
	// Init Views
	// //////////////////////////////////////

	/**
	 * Init catalog selection views
	 */
	private void initView() {
		destock = (TextView) shortcuts_container.findViewById(R.id.destock);
		soldes = (TextView) shortcuts_container.findViewById(R.id.soldes);
		flash = (TextView) shortcuts_container.findViewById(R.id.flash);
		topProductsViewPager.setSelected(true);
		destock.setOnClickListener(onClickListener);
		soldes.setOnClickListener(onClickListener);
		flash.setOnClickListener(onClickListener);
		// The three shortcuts open search results, so they are hidden in preference edit mode.
		// Otherwise the sales check decides whether soldes is shown.
		if (isPositionAndPreferencesNotNull()) {
			destock.setVisibility(View.GONE);
			soldes.setVisibility(View.GONE);
			flash.setVisibility(View.GONE);
		} else {
			initSalesView();
		}

		initCatalogView();
	}

	/**
	 * Init Sales view if has_sales is true
	 */
	private void initSalesView() {
		SearchParam param = new SearchParam();
		// Searches with sl set to 1. soldes and separator2 become visible only when the result
		// reports has_sales; on error, their visibility is left as it was.
		param.setSl("1");
		callSearchProduct(param,
				CheckFragmentACLCallback.protectCallback(this,
						new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

							@Override
							public void onResult(ACLApiResult<SearchProduct> res) {
								if (res != null && res.getResult() != null
										&& res.getResult().isHas_sales()) {
									soldes.setVisibility(View.VISIBLE);
									shortcuts_container.findViewById(
											R.id.separator2).setVisibility(
											View.VISIBLE);
								} else {
									soldes.setVisibility(View.GONE);
									shortcuts_container.findViewById(
											R.id.separator2).setVisibility(
											View.GONE);
								}
							}

							@Override
							public void onError() {
							}
						}));
	}

	/**
	 * Show the top products for the current universe / area, hidden on the
	 * default and universe lists
	 */
	private void loadTopProductsViewPager() {
		// Only acts while the fragment is visible. The gallery appears on AREA and CATEGORY lists
		// only: an area list is filtered by universe, and a category list by universe and area.
		if (isVisible()) {
			if (listType != ListType.DEFAULT && listType != ListType.UNIVERSE) {
				topProductsViewPager.setVisibility(View.VISIBLE);
				// Clears the previous items before the new result installs its adapter.
				topProductsViewPager.removeAllViewsInLayout();
				SearchParam param = new SearchParam();
				param.setB("10");
				switch (listType) {
				case CATEGORY:
					if (universe != null) {
						param.setAtt_universe_id(Long.toString(universe
								.getId()));
					}
					if (area != null) {
						param.setAtt_area_id(Long.toString(area.getId()));
					}
					break;
				case AREA:
					if (universe != null) {
						param.setAtt_universe_id(Long.toString(universe
								.getId()));
					}
					break;
				default:
					break;
				}
				callSearchProduct(param,
						callbackSearchProduct);
			} else {
				topProductsViewPager.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Built when the instance is created. On a result, it installs a new TopOffersPagerAdapter and
	 * its click listener, then moves the gallery left; a null result hides the gallery.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callbackSearchProduct = CheckFragmentACLCallback
			.protectCallback(this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

						@Override
						public void onResult(ACLApiResult<SearchProduct> res) {
							if (!isDetached()) {
								if (res.getResult() != null) {
									topProducts = null;
									topProducts = (SearchProduct) res
											.getResult();
									TopOffersPagerAdapter adapter = new TopOffersPagerAdapter(
											activity, topProducts);
									topProductsViewPager.setAdapter(adapter);
									topProductsViewPager
											.setOnItemClickListener(adapter
													.getOnItemClickListener());

									int widthItem = getResources()
											.getDimensionPixelSize(
													R.dimen.layout_height_image_view_accessory_offer);
									int widthSpacing = getResources()
											.getDimensionPixelSize(
													R.dimen.spacing_image_view_accessory_offer);
									int widthDevice = activity
											.getWindowManager()
											.getDefaultDisplay().getWidth();
									// One slot is the item plus spacing on both sides. With a
									// 100px item, 10px spacing and a 720px display: width = 120,
									// nbItemOnScreenMax = 6, and leftMargin = (6 - 2) * -120 =
									// -480.
									int width = widthItem + (2 * widthSpacing);
									int nbItemOnScreenMax = widthDevice
											/ width;

									LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) topProductsViewPager
											.getLayoutParams();
									localLayoutParams.leftMargin = (nbItemOnScreenMax - 2)
											* -width;
									topProductsViewPager
											.setLayoutParams(localLayoutParams);
									topProductsViewPager.setSelection(0);
								} else {
									topProductsViewPager
											.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onError() {
						}
					});

	// ///////////////////////////////////////
	// Methods
	// //////////////////////////////////////
	/**
	 * callSearchProduct
	 * 
	 * @param param
	 * @param callback
	 */
	private void callSearchProduct(SearchParam param,
			ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callback) {
		// Runs only when the parameters produce a URI. Otherwise no request starts and the
		// callback is never called. Each call builds its own task and shows a progress dialog.
		SearchProductAPICall acApiCall = new SearchProductAPICall(
				activity, 0);
		String url = param.getUriSearchParam();
		if (url != null) {
			acApiCall.addSearchParameters(url);
			ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(
					activity);
			acAPIAsyncTask.setCallback(callback);
			acAPIAsyncTask.showProgressDialog(true);
			acAPIAsyncTask.setProgressText(getString(R.string.search_load));
			acAPIAsyncTask.execute(acApiCall);
		}
	}

	/**
	 * Add header according to the stack size
	 */
	private void addHeaders() {
		// Adds the headers from the bottom of the stack upward, so the root "all products" header
		// comes first.
		for (int i = 0; i < headers.size(); i++) {
			catalogView.addHeaderView(headers.get(i));
		}
	}

	/**
	 * Remove all header from the catalog list view
	 */
	private void removeHeaders() {
		// Skipped when the list has no headers at all; otherwise each stack header is removed.
		if (catalogView.getHeaderViewsCount() != 0) {
			for (int i = 0; i < headers.size(); i++) {
				catalogView.removeHeaderView(headers.get(i));
			}
		}
	}

	/**
	 * Add the catalogs shortcut in the header list view
	 */
	private void showCatalogSelection() {
		// addHeaderView appends, so the stack headers are removed and re-added to place them after
		// the shortcuts container.
		catalogView.addHeaderView(shortcuts_container);
		removeHeaders();
		addHeaders();
	}

	/**
	 * Hide the catalogs shortcut
	 */
	private void hideCatalogSelection() {
		// The stack headers are rebuilt too, which attaches any header pushed since the last
		// rebuild.
		catalogView.removeHeaderView(shortcuts_container);
		removeHeaders();
		addHeaders();
	}

	/**
	 * The shortcuts header is shown when the list holds more headers than the
	 * stack
	 */
	private boolean isCatalogSelectionVisible() {
		// Assumes the list holds every stack header, so any difference is read as the shortcuts
		// container. For example, 2 list headers against a stack of 1 gives true.
		return catalogView.getHeaderViewsCount() != headers.size();
	}

	private void initCatalogSelectionViews() {
		showCatalogSelection();
	}

	/**
	 * Add one entry per catalog selection in the shortcuts header, only once
	 */
	private void populateCatalogSelectionViews() {
		// Adds entries only once until hasLoadedSelection is cleared, and only while visible. Each
		// selection gets a 1px divider and a row labelled with its area, or with its universe when
		// it has no area. The loop index is captured so a click opens that selection.
		if (!hasLoadedSelection && isVisible()
				&& Constants.NAV_CATALOG_SELECTION != null
				&& Constants.NAV_CATALOG_SELECTION.getCatalog_selections() != null) {
			for (int i = 0; i < Constants.NAV_CATALOG_SELECTION
					.getCatalog_selections().size(); i++) {
				View separator = new View(activity);
				separator.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				separator.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu_divider));
				shortcuts_container.addView(separator);
				final int position = i;
				NavCatalogSelection nav = (NavCatalogSelection) Constants.NAV_CATALOG_SELECTION
						.getCatalog_selections().get(i);
				TextView textView = (TextView) activity.getLayoutInflater()
						.inflate(R.layout.expandable_listitem, null);
				// 40dp converted to pixels, for example 80px at density 2.0.
				textView.setHeight((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
								.getDisplayMetrics()));
				textView.setText(nav.getArea() != null ? nav.getArea()
						.getLabel() : nav.getUniverse().getLabel());
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						perfomActionCatalogSelection(position);
					}
				});
				shortcuts_container.addView(textView);
			}
			hasLoadedSelection = true;
		}
	}

	/**
	 * Push the root "all products" header if the stack is empty
	 */
	private void initHeaders() {
		// The root header is pushed only on an empty stack. Clicking it asks the activity to
		// reload the catalog fragment, which starts a new instance.
		if (headers.isEmpty()) {
			TextView first_header = (TextView) activity.getLayoutInflater()
					.inflate(R.layout.view_title_text, null);
			first_header.setText(getString(R.string.catalog_all_products));
			first_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseFragmentActivity) activity).loadCatalogFragment();
				}
			});
			headers.add(first_header);
		}
	}

	/**
	 * Push a header for the selected item, styled after the previous list type
	 * 
	 * @param data
	 */
	private void addHeader(final Nav data) {
		// The header layout follows the level that was clicked: area style, category style, or
		// title style for universes.
		TextView header = null;
		switch (previousListType) {
		case AREA:
			header = (TextView) activity.getLayoutInflater().inflate(
					R.layout.view_area_text, null);
			break;
		case CATEGORY:
			header = (TextView) activity.getLayoutInflater().inflate(
					R.layout.view_category_text, null);
			break;
		default:
			header = (TextView) activity.getLayoutInflater().inflate(
					R.layout.view_title_text, null);
			break;
		}
		header.setText(data.getLabel());
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the top header does nothing. Tapping any lower header calls
				// onBackPressed once, which goes back one level whichever header was tapped.
				if (!headers.get(headers.size() - 1).equals((TextView) v)) {
					onBackPressed();
				}
			}
		});
		headers.add(header);
	}

	/**
	 * Set the item click listener of the catalog list
	 */
	private void initCatalogView() {
		catalogView.setOnItemClickListener(CatalogFragment.this);
	}

	/**
	 * Show the catalog shortcuts and load the default list, need to be called
	 * after initCatalogView()
	 */
	private void populateView() {
		// The shortcuts header and the stack are attached before universes are requested.
		initCatalogSelectionViews();
		populateOnDefault();
	}

	private void populateOnDefault() {
		initNavCatalogOnDefault();
	}

	/**
	 * These two checks are not opposites: a set position with null preferences satisfies neither.
	 */
	private boolean isPositionAndPreferencesNull() {
		return positionPreferenceToChange == -1 && preferences == null;
	}

	private boolean isPositionAndPreferencesNotNull() {
		return positionPreferenceToChange != -1 && preferences != null;
	}

	private void loadSearchResultFragmentFromUniverse() {
		// Marks the universe level, reports a "catalogue" event with the universe label, and asks
		// the activity to show results for the universe id. universe must be non-null.
		listType = ListType.UNIVERSE;
		SearchParam search = new SearchParam();
		search.setAtt_universe_id(Long.toString(universe.getId()),
				universe.getLabel());
		Bundle extras = new Bundle(1);
		extras.putString("univers", universe.getLabel());
		CapptainAgent.getInstance(getActivity()).startActivity(getActivity(),
				"catalogue", extras);
		((BaseFragmentActivity) activity).loadSearchResultFragment(search);
	}

	private void loadSearchResultFragmentFromUniverseArea() {
		// The area filter and its label are added only when an area is chosen.
		listType = ListType.AREA;
		SearchParam search = new SearchParam();
		Bundle extras = new Bundle(2);
		search.setAtt_universe_id(Long.toString(universe.getId()),
				universe.getLabel());
		extras.putString("univers", universe.getLabel());
		if (area != null) {
			search.setAtt_area_id(Long.toString(area.getId()), area.getLabel());
			extras.putString("area", area.getLabel());
		}
		CapptainAgent.getInstance(getActivity()).startActivity(getActivity(),
				"catalogue", extras);
		((BaseFragmentActivity) activity).loadSearchResultFragment(search);
	}

	/**
	 * 
	 * @param category
	 */
	private void loadSearchResultFragmentFromUniverseAreaCategory(Nav category) {
		// Each of universe, area and category is added only when non-null, so any subset filters
		// the search.
		Bundle extras = new Bundle(3);
		listType = ListType.CATEGORY;
		SearchParam search2 = new SearchParam();
		if (universe != null) {
			search2.setAtt_universe_id(Long.toString(universe.getId()),
					universe.getLabel());
			extras.putString("univers", universe.getLabel());
		}
		if (area != null) {
			search2.setAtt_area_id(Long.toString(area.getId()), area.getLabel());
			extras.putString("area", area.getLabel());
		}
		if (category != null) {
			search2.setAtt_category_id(Long.toString(category.getId()),
					category.getLabel());
			extras.putString("category", category.getLabel());
		}

		CapptainAgent.getInstance(getActivity()).startActivity(getActivity(),
				"catalogue", extras);
		((BaseFragmentActivity) activity).loadSearchResultFragment(search2);
	}

	/**
	 * Call updatePreferences POST API
	 */
	private void callPreferencePostApiFromUniverse() {
		// Zero marks an unset level. The long ids are narrowed to int, which keeps only their low
		// 32 bits.
		int uId = (int) universe.getId();
		int aId = 0;
		int cId = 0;
		callPreferencePostApi(uId, aId, cId);
	}

	/**
	 * Call updatePreferences POST API
	 */
	private void callPreferencePostApiFromArea() {
		int uId = (int) universe.getId();
		int aId = (int) area.getId();
		int cId = 0;
		callPreferencePostApi(uId, aId, cId);
	}

	/**
	 * Call updatePreferences POST API
	 * 
	 * @param position
	 */
	private void callPreferencEPostApiFromCategory(int position) {
		int uId = (int) universe.getId();
		int aId = (int) area.getId();
		// position already has the header offset removed and is at least 1, because row 0 is the
		// synthetic whole-area entry.
		int cId = (int) categories.get(position).getId();
		callPreferencePostApi(uId, aId, cId);
	}

	/**
	 * 
	 * @param uId
	 * @param aId
	 * @param cId
	 */
	private void callPreferencePostApi(int uId, int aId, int cId) {
		// Needs a signed-in account for the token. The JSON is built from the three ids together
		// with the slot position and current preferences, then sent as form field "p". The result
		// goes to a PreferencesUtility callback that receives this fragment as its
		// PreferencesUpdated.
		String token = Constants.getAccountInstance()
				.getAuthentification().getToken_id();
		String json = PreferencesUtility
				.getJsonPreferencesUpdatedForBrand(uId, aId, cId,
						positionPreferenceToChange, preferences);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p", json));
		Constants.getAccountInstance().network_helper.updatePreferences(
				activity, PreferencesUtility.getCallbackPreferencePost(
						activity, R.id.actionbar_edit, this), token, params,
				true, getString(R.string.load_update_home_prefs));
	}

	/**
	 * Jumps from a shortcut entry straight to an area's categories or a universe's areas. It sets
	 * universe, area and listType as if the parent level had just been chosen, so onResult
	 * advances correctly. No breadcrumb header is pushed. It returns true in every case.
	 */
	private boolean perfomActionCatalogSelection(int position) {
		NavCatalogSelection nav = (NavCatalogSelection) Constants.NAV_CATALOG_SELECTION
				.getCatalog_selections().get(position);
		if (NetworkStatus.getInstance().isOnline(activity)) {
			navAPICall = new NavAPICall(activity, 0);
			if (nav.getArea() != null) {
				listType = ListType.AREA;
				navHeadline = nav.getArea().getLabel();
				universe = nav.getUniverse();
				area = nav.getArea();
				navAPICall.setParamCategoryURL(nav.getUniverse().getId(), nav
						.getArea().getId());
			} else {
				listType = ListType.UNIVERSE;
				navHeadline = nav.getUniverse().getLabel();
				universe = nav.getUniverse();
				navAPICall.setParamAreaURL(nav.getUniverse().getId());
			}
			launchNavAPIAsyncTask();
		} else {
			onResult(null);
		}
		return true;
	}

	/**
	 * Returns false for a missing list or an out-of-range position. The header is pushed before
	 * the branch. A universe with count 1 is a leaf and goes straight to a preferences POST or a
	 * search; otherwise its areas are fetched. When offline, the pushed header is popped again.
	 */
	private boolean perfomActionUniverseCatalog(int position) {
		boolean catalogChanged = true;
		if (universes == null || position < 0 || position >= universes.size()) {
			return false;
		}

		universe = universes.get(position);
		if (universe != null) {
			// Set Xiti
			XitiHelper.setPage("CATALOG::SC-SELECTIONCATALOG::UNIVERSE-"
					+ universe.getId() + "-" + universe.getLabel());
		}

		addHeader(universe);
		if (universe.getCount() == 1) {
			ALog.i("GET UNIVERSE");
			if (isPositionAndPreferencesNotNull()) {
				callPreferencePostApiFromUniverse();
			} else if (isPositionAndPreferencesNull()) {
				loadSearchResultFragmentFromUniverse();
			}
		} else {
			navHeadline = universe.getLabel();

			if (NetworkStatus.getInstance().isOnline(activity)) {
				navAPICall = new NavAPICall(activity, 0);
				navAPICall.setParamAreaURL(universe.getId());
				launchNavAPIAsyncTask();
			} else {
				headers.pop();
				onResult(null);
			}
			catalogChanged = true;
		}
		return catalogChanged;
	}

	// ///////////////////////////////////////
	// Override / Implement
	// //////////////////////////////////////
	/**
	 * @return boolean
	 */
	public boolean onBackPressed() {
		// Pops one header unless only the root is left. Returns true after a finished preferences
		// update, or when on the universe or default list. On an area list it reloads the catalog;
		// on a category list it switches back to the cached areas when they exist. Both of those
		// cases return false.
		ALog.d("headers.size() : " + headers.size());
		ALog.d("listType : " + listType);
		if (headers.size() > 1) {
			catalogView.removeHeaderView(headers.pop());
		}
		if (isUpdated()) {
			return true;
		}
		if (listType.equals(ListType.UNIVERSE) || listType.equals(ListType.DEFAULT)) {
			return true;
		} else if (listType.equals(ListType.AREA)) {
			((BaseFragmentActivity) activity).loadCatalogFragment();
		} else {
			if (mAreaAdapter != null) {
				hideCatalogSelection();
				listType = ListType.AREA;
				catalogView.setAdapter(mAreaAdapter);
				loadTopProductsViewPager();
			} else {
				((BaseFragmentActivity) activity).loadCatalogFragment();
			}
		}
		return false;
	}

	@Override
	public void onResult(ACLApiResult<List<Nav>> res) {
		// Results are applied only while visible; a null result means offline.
		if (isVisible() && res != null) {
			// listType is moved to the next level before the result is applied. After this,
			// listType names the list now on screen, and onItemClick and onBackPressed rely on
			// that. An empty universe result falls back to the last cached universes.
			switch (listType) {
			case DEFAULT:
				listType = ListType.UNIVERSE;
				if (!res.getResult().isEmpty()) {
					LocalData.getInstance().setNavigationApiResult(res);
					universes = res.getResult();
				} else {
					universes = (List<Nav>) LocalData.getInstance()
							.getNavigationDefaultApiResult().getResult();
				}
				// Shortcut entries are filled now, while the fragment is visible.
				populateCatalogSelectionViews();
				// Construct Adapter
				navHeadline = getString(R.string.all_catalog);
				// Both branches build the same adapter.
				if (Constants.NAV_CATALOG_SELECTION != null) {
					mUniverseAdapter = new NavListAdapter(activity,
							navHeadline, universes);
				} else {
					mUniverseAdapter = new NavListAdapter(activity,
							navHeadline, universes);
				}
				// Set the department view as Catalog List View adapters
				catalogView.setAdapter(mUniverseAdapter);
				catalogView.invalidate();
				break;
			case UNIVERSE:
				listType = ListType.AREA;
				hideCatalogSelection();
				if (!res.getResult().isEmpty()) {
					LocalData.getInstance().setNavigationAreaApiResult(res);
					areas = res.getResult();
				} else {
					areas = res.getResult();
				}
				// The synthetic row is inserted only when the first id is not already -999, so the
				// list never gets two such rows. For example, [A, B] becomes [-999, A, B]. A null
				// or empty list goes straight to a universe search.
				if (areas != null && !areas.isEmpty()) {
					Nav firstElement = new Nav(-999, getString(accessOrChooseFirstLabel()), 0);
					if (areas.get(0).getId() != firstElement.getId()) {
						areas.add(0, firstElement);
					}
					mAreaAdapter = new NavListAdapter(activity, navHeadline,
							areas);
					// Set the department view as Catalog List View adapters
					catalogView.setAdapter(mAreaAdapter);
				} else {
					loadSearchResultFragmentFromUniverse();
				}
				break;
			case AREA:
			case CATEGORY:
				// A result for an area choice or a shortcut both lead to a category list. Without
				// categories, the search opens on universe and area.
				listType = ListType.CATEGORY;
				hideCatalogSelection();
				if (!res.getResult().isEmpty()) {
					LocalData.getInstance()
							.setNavigationCategoriesApiResult(res);
					categories = res.getResult();
				} else {
					categories = res.getResult();
				}
				if (categories != null && !categories.isEmpty()) {
					Nav firstElement = new Nav(-999, getString(accessOrChooseFirstLabel()), 0);
					if (categories.get(0).getId() != firstElement.getId()) {
						categories.add(0, firstElement);
					}
					mCategoryAdapter = new NavListAdapter(activity, navHeadline,
							categories);
					catalogView.setAdapter(mCategoryAdapter);
				} else {
					loadSearchResultFragmentFromUniverseArea();
				}
				break;
			}
			// The gallery is refreshed for the new level.
			loadTopProductsViewPager();
		} else if (fromItemClick) {
			Crouton.show(getActivity(),
					getString(R.string.no_connectivity), Style.ALERT);
			fromItemClick = false;
		}
	}

	private int accessOrChooseFirstLabel() {
		// Row 0 reads as "view this" in browse mode and as "choose this" otherwise.
		return isPositionAndPreferencesNull() ?
				R.string.view_this_category : R.string.choose_this_category;
	}

	/**
	 * Load the universes list, reusing the current call if there is one
	 */
	private void initNavCatalogOnDefault() {

		// When offline, onResult(null) leaves the list empty.
		if (NetworkStatus.getInstance().isOnline(activity)) {
			if (navAPICall == null) {
				listType = ListType.DEFAULT;
				navAPICall = new NavAPICall(activity, 0);
				navAPICall.setParamUniverseURL();
			}
			launchNavAPIAsyncTask();
		} else {
			onResult(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		XitiHelper.setPage("CATALOG::SC-HOME");
	}

	@Override
	public void onPause() {
		// Allows the shortcut entries to be added again on a later visible universe result.
		hasLoadedSelection = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The shared state is released only while it still belongs to this instance.
		if (headers == ownHeaders) {
			headers.clear();
			navAPICall = null;
		}
		super.onDestroy();
	}

	// ///////////////////////////////////////
	// Getter / Setter
	// //////////////////////////////////////

	@Override
	public boolean isUpdated() {
		return updatePreferencesFinished;
	}

	@Override
	public void setUpdated(boolean updateFinished) {
		this.updatePreferencesFinished = updateFinished;
	}

	private void initAsyncTask() {
		// Reports to this fragment's onResult and shows a loading dialog.
		navAPIAsyncTask = new ACLAsyncTask<ACLApiResult<List<Nav>>>(activity);
		navAPIAsyncTask.setCallback(this);
		navAPIAsyncTask.setProgressText(getString(R.string.loading));
		navAPIAsyncTask.showProgressDialog(true);
	}

	private void launchNavAPIAsyncTask() {
		// navAPICall must already be set; every caller sets or reuses it.
		initAsyncTask();
		navAPIAsyncTask.execute(navAPICall);
	}

	/**
	 * Depending of the current list type, take appropriate action
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View currentView, int position,
			long id) {
		// Removes the header rows from the raw position. For example, with the shortcuts shown and
		// only the root header, raw 2 becomes 2 - (1 + 1) = 0, which is universes[0]. With two
		// stack headers and no shortcuts, raw 3 becomes 1, the first real area.
		fromItemClick = true;
		if (isCatalogSelectionVisible()) {
			position -= headers.size() + 1;
		} else {
			position -= headers.size();
		}

		// Recorded before acting so that addHeader styles the new breadcrumb after the clicked
		// level.
		previousListType = listType;
		// Perform action
		switch (listType) {
		case UNIVERSE:
			perfomActionUniverseCatalog(position);
			break;
		case AREA:
			// Row 0 is the synthetic entry standing for the whole universe.
			if (position == 0) {
				if (isPositionAndPreferencesNotNull()) {
					callPreferencePostApiFromUniverse();
				} else if (isPositionAndPreferencesNull()) {
					loadSearchResultFragmentFromUniverse();
				}
			} else {
				if (areas != null && areas.get(position) != null) {
					area = areas.get(position);
					if (universe != null && area != null) {
						XitiHelper.setPage("CATALOG::SC-SELECTIONCATALOG::UNIVERSE-"
								+ universe.getId() + "-" + universe.getLabel()
								+ "::AREA-" + area.getId() + "-" + area.getLabel());

					}
					// A single-product area is a leaf and is acted on at once. The header and the
					// category call below are still prepared; only launching the call is skipped.
					if (area.getCount() == 1) {
						if (isPositionAndPreferencesNotNull()) {
							callPreferencePostApiFromArea();
						} else if (isPositionAndPreferencesNull()) {
							loadSearchResultFragmentFromUniverseArea();
						}
					}
					addHeader(area);
					navHeadline = area.getLabel();
					if (NetworkStatus.getInstance().isOnline(activity)) {
						navAPICall = new NavAPICall(activity, 0);
						if (universe != null && area != null) {
							navAPICall.setParamCategoryURL(universe.getId(), area
									.getId());
						}
						// A single-product area was opened above; its call is kept for the way back.
						if (area.getCount() != 1) {
							launchNavAPIAsyncTask();
						}
					} else {
						// When offline, the header just pushed is removed again, so the stack
						// matches the list on screen.
						headers.pop();
						onResult(null);
					}
				}
			}
			break;
		default: // Category
			// Row 0 stands for the whole area.
			if (position == 0) {
				if (isPositionAndPreferencesNotNull()) {
					callPreferencePostApiFromArea();
				} else if (isPositionAndPreferencesNull()) {
					loadSearchResultFragmentFromUniverseArea();
				}
			} else {
				// A category is always a leaf: no further nav call is made.
				if (categories != null && categories.get(position) != null) {
					Nav nav = categories.get(position);
					if (universe != null && area != null) {
						if (area != null && nav != null) {
							XitiHelper.setPage("CATALOG::SC-SELECTIONCATALOG::UNIVERSE-"
									+ universe.getId() + "-" + universe.getLabel()
									+ "::AREA-" + area.getId() + "-" + area.getLabel()
									+ "::CATEGORY-" + nav.getId() + "-" + nav.getLabel());
						}
					}
					if (isPositionAndPreferencesNotNull()) {
						callPreferencEPostApiFromCategory(position);
					} else if (isPositionAndPreferencesNull()) {
						loadSearchResultFragmentFromUniverseAreaCategory(nav);
					}
				}
			}
			break;
		}
	}

	/**
	 * Nav failures are ignored, and listType keeps its pre-call value.
	 */
	@Override
	public void onError() {
	}

	/** Call to refresh Catalog page */
	public void updateFragment() {
		((BaseFragmentActivity) getActivity()).loadCatalogFragment();
	}

	/**
	 * Shortcut clicks: destock searches a fixed universe id and label, flash sets fs to 1, and
	 * soldes sets sl to 1. listType is reset to DEFAULT before the activity opens the results.
	 */
	private final OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SearchParam param = new SearchParam();
			switch (v.getId()) {
			case R.id.destock:
				param.setAtt_universe_id("2", "Destockage");
				break;
			case R.id.flash:
				param.setFs("1");
				break;
			case R.id.soldes:
				param.setSl("1");
				break;
			default:
				break;
			}
			listType = ListType.DEFAULT;
			((BaseFragmentActivity) activity).loadSearchResultFragment(param);

		}
	};

}
