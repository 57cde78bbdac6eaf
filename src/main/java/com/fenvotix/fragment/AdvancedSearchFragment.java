/*
 * Builds an advanced product search screen with a sort spinner, a universe, area and category
 * chain of spinners filled from the nav API, brand and merchant spinners filled from search
 * results, a rating bar, four checkboxes and a price range bar. Each control writes its value into
 * the shared SearchParam field params, records which control changed, and calls callSearch.
 * callSearch posts one handler message that runs either the product search or the selection
 * search, depending on selectionId. callbackSearchProduct then rebuilds the brand and merchant
 * lists, and the area or category list when flagged. updateView restores the remembered spinner
 * positions without firing their listeners. init must run after the views are injected and reads
 * the arguments written by newInstance; the chosen price range is kept in static fields on
 * BaseFragmentActivity.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.CustomViewSpinnerAdapter;
import com.fenvotix.api.NavAPICall;
import com.fenvotix.api.SearchProductAPICall;
import com.fenvotix.api.SelectionProductAPICall;
import com.fenvotix.model.Brand;
import com.fenvotix.model.Merchant;
import com.fenvotix.model.Nav;
import com.fenvotix.model.SortTypeSearchProduct;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.fenvotix.widgets.CustomViewCheckBox;
import com.fenvotix.widgets.RangeSeekBar;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Class Advanced Search Fragment shows filter, price and order.
 * 
 */

@EFragment(R.layout.screen_advanced_search_fragment2)
public class AdvancedSearchFragment extends Fragment {

	/**
	 * Argument keys written by newInstance and read back in init; a non-empty value under
	 * SEARCH_SELECTION switches every search to the selection API.
	 */
	private static final String SEARCH_PRODUCT = "search_product";
	private static final String SEARCH_PARAMS = "search_params";
	private static final String SEARCH_SELECTION = "search_selection";

	/**
	 * Smallest distance allowed between the two price thumbs, enforced in onRSBChangeListener by
	 * moving one thumb.
	 */
	private static final int MIN_GAP = 10;

	/**
	 * Tags that initViewCustomCheckBox puts on the four checkboxes; onCheckedChangeListener routes
	 * each change by comparing the tag, and ignores a box with no tag or another tag.
	 */
	private static final String TAG_IS_SALES_CHECKBOX = "sales";
	private static final String TAG_IS_3X_CHECKBOX = "3x";
	private static final String TAG_IS_FLASH_CHECKBOX = "flash";
	private static final String TAG_IN_STOCK_CHECKBOX = "stock";

	/**
	 * Handler message codes; callSearch removes both before posting one, so several changes made
	 * before the handler runs end in a single API call.
	 */
	private static final int MSG_CALLSEARCH = 1;
	private static final int MSG_CALLSELECTION = 2;

	// update Type -----------
	private static final int SORT = 0;
	/**
	 * Values for updateFromView; updateView only tests whether the field is still -1, so any of
	 * these codes enables the restore of spinner positions.
	 */
	private static final int UNIVERSE = 1;
	private static final int AREA = 2;
	private static final int CATEGORY = 3;
	private static final int BRAND = 4;
	private static final int MERCHANT = 5;
	private static final int IS_FLASH = 6;
	private static final int IN_STOCK = 7;
	private static final int IS_SALES = 8;
	private static final int IS_3X = 9;
	private static final int RATING = 10;
	private static final int PRICE = 11;
	// ---------------------

	private static List<SortTypeSearchProduct> SORT_FILTER = new ArrayList<SortTypeSearchProduct>();

	/**
	 * Injected from the layout by AndroidAnnotations, so these view fields are usable only from
	 * init onward.
	 */
	@ViewById(R.id.cvs_sort)
	Spinner sortType;

	@ViewById(R.id.cvs_universe)
	Spinner universe;

	@ViewById(R.id.cvs_area)
	Spinner area;

	@ViewById(R.id.cvs_category)
	Spinner category;

	@ViewById(R.id.cvs_brand)
	Spinner brand;

	@ViewById(R.id.cvs_merchant)
	Spinner merchant;

	@ViewById(R.id.rb_note)
	RatingBar note;

	@ViewById(R.id.cvb_isstock)
	CustomViewCheckBox isStock;

	@ViewById(R.id.cvb_isflash)
	CustomViewCheckBox isFlash;

	@ViewById(R.id.cvb_issold)
	CustomViewCheckBox isSold;

	@ViewById(R.id.cvb_is3x)
	CustomViewCheckBox is3x;

	@ViewById(R.id.text_min_price)
	TextView labelMinPrice;

	@ViewById(R.id.text_max_price)
	TextView labelMaxPrice;

	@ViewById(R.id.label_note)
	TextView labelNote;

	@ViewById(R.id.table_row_range_seek_bar)
	RelativeLayout layoutRangeSeekBar;

	@ViewById(R.id.btn_see_result)
	Button seeResult;

	@ViewById(R.id.btn_clear_search)
	Button clearFilter;

	/**
	 * searchProductOld is the result passed in through the arguments; searchProductCurrent is
	 * replaced by every successful search response.
	 */
	private SearchProduct searchProductOld;
	private SearchProduct searchProductCurrent;
	/**
	 * params is the working query that every control edits; oldParams is a clone taken in init
	 * before any edit and is used to populate the controls.
	 */
	private SearchParam params = null;
	private SearchParam oldParams = null;
	/**
	 * Built lazily by populatePriceView and added to layoutRangeSeekBar; init removes and nulls
	 * it, so each init creates a fresh bar.
	 */
	private RangeSeekBar<Integer> priceFilter = null;
	/**
	 * Spinner positions to re-apply after a result; -1 means there is nothing to restore, and
	 * setSelectedPositionSpinner then returns early.
	 */
	private int positionSort = -1;
	private int positionUniverse = -1;
	private int positionArea = -1;
	private int positionCategory = -1;
	private int positionBrand = -1;
	private int positionMerchant = -1;

	/**
	 * Ids of the chosen universe, area, category and merchant; the area and category handlers
	 * write universeId and areaId back into params so the upper levels stay set.
	 */
	private long universeId;
	private long areaId;
	private long categoryId;
	private long merchantId;

	private CustomViewSpinnerAdapter<Nav> universeCVSAdapter = null;
	private CustomViewSpinnerAdapter<Nav> areaCVSAdapter = null;
	private CustomViewSpinnerAdapter<Nav> categoryAdapter = null;
	private CustomViewSpinnerAdapter<Brand> brandAdapter = null;
	private CustomViewSpinnerAdapter<Merchant> merchantAdapter = null;

	/**
	 * Code of the last control that changed; it stays -1 until the first change, so updateView
	 * skips the position restore during the first init.
	 */
	private int updateFromView = -1;

	/**
	 * When non-empty, searches go through SelectionProductAPICall and the universe, area and
	 * category spinners stay hidden.
	 */
	private String selectionId = null;

	/**
	 * Set by the area and category handlers; the next search response rebuilds that spinner from
	 * params and then clears the flag.
	 */
	private boolean fromAreaSpinner = false;
	private boolean fromCategorySpinner = false;

	/**
	 * True until the first onItemSelected of the matching spinner, which fires once an adapter is
	 * set; the sort and universe branches skip the page tag while true, and the universe and area
	 * handlers skip resetting the level below.
	 */
	private boolean fromLoadOrder = true;
	private boolean fromLoadCategory = true;
	private boolean fromLoadBrand = true;
	private boolean fromLoadMerchant = true;
	private boolean fromLoadUniverse = true;
	private boolean fromLoadArea = true;
	private boolean fromItemSelectedBrand = false;
	private boolean fromItemSelectedMerchant = false;

	/**
	 * Runs the queued request when the message is handled; both branches read the field params at
	 * that moment, so edits made after posting are included.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_CALLSEARCH:
				callSearchProduct(params);
				break;

			case MSG_CALLSELECTION:
				callSelectionApi(params);
				break;

			}
		}
	};

	/**
	 * Label of the last brand or merchant tagged, so that selecting the same entry again sends no
	 * second page tag.
	 */
	private String lastSelectedItemBrand = "";
	private String lastSelectedItemMerchant = "";

	/**
	 * One listener shared by all six spinners; it tells them apart by comparing parent with each
	 * spinner field.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Nav items are labelled with getLabel; every other item type falls back on toString,
			// and the label is passed on only to the universe, area and category handlers.
			String text = parent.getAdapter().getItem(position).toString();
			Object obj = parent.getAdapter().getItem(position);
			if (obj instanceof Nav) {
				Nav nav = (Nav) obj;
				text = String.format("%s", nav.getLabel());

			}
			// The sort branch sends its page tag only after the first, load-time event has cleared
			// fromLoadOrder.
			if (parent == sortType) {
				onItemSelectedSortType(position);

				if (!fromLoadOrder) {
					XitiHelper.setPage("RESULT-PAGE::RP-PRECIZE::RP-PRECIZE-ORDER");
				} else {
					fromLoadOrder = false;
				}
			} else if (parent == universe) {
				// The universe branch gates its page tag on fromLoadCategory, not
				// fromLoadUniverse; fromLoadUniverse is consumed inside onItemSelectedUniverse.
				if (!fromLoadCategory) {
					XitiHelper.setPage("RESULT-PAGE::RP-PRECIZE::RP-PRECIZE-CATEGORY");
				} else {
					fromLoadCategory = false;
				}
				onItemSelectedUniverse(position, text);
			} else if (parent == area) {
				onItemSelectedArea(position, text);
			} else if (parent == category) {
				onItemSelectedCategory(position, text);
			} else if (parent == brand) {
				// Compares the selected brand label with the last tagged one, so the tag is sent
				// only when the brand really changed after load.
				String selectedItemBrand = ((Brand) brand.getSelectedItem()).getLabel();

				if (!fromLoadBrand) {
					if (!selectedItemBrand.equals(lastSelectedItemBrand)) {
						XitiHelper.setPage("RESULT-PAGE::RP-PRECIZE::RP-PRECIZE-BRAND");
					}
					lastSelectedItemBrand = ((Brand) brand.getSelectedItem()).getLabel();
				} else {
					fromLoadBrand = false;
				}
				onItemSelectedBrand(position);

			} else if (parent == merchant) {
				// Same rule as the brand branch: tag on a changed merchant label, and skip the
				// first event after load.
				String selectedItemMerchant = ((Merchant) merchant.getSelectedItem()).getLabel();
				if (!fromLoadMerchant) {
					if (!selectedItemMerchant.equals(lastSelectedItemMerchant)) {
						XitiHelper.setPage("RESULT-PAGE::RP-PRECIZE::RP-PRECIZE-MERCHANT");
					}
					lastSelectedItemMerchant = ((Merchant) merchant.getSelectedItem()).getLabel();
				} else {
					fromLoadMerchant = false;
				}

				onItemSelectedMerchant(position);

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Example with an absolute range of 0 to 500: min 3 and max 5 gives a gap under 10, and 5-10
	 * <= 0, so max becomes 13; min 495 and max 498 moves min to 488; min 100 and max 104 moves max
	 * to 110.
	 */
	private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> onRSBChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
			// keep at least MIN_GAP between the two thumbs
			if (maxValue - minValue < MIN_GAP) {
				// The first branch handles max near the bottom of the range, the second handles
				// min near the top, and the last branch pushes max up in every other case.
				if (maxValue - MIN_GAP <= priceFilter.getAbsoluteMinValue()) {

					priceFilter.setSelectedMaxValue(minValue + MIN_GAP);
					maxValue = minValue + MIN_GAP;

				} else if (minValue + MIN_GAP >= priceFilter.getAbsoluteMaxValue()) {
					priceFilter.setSelectedMinValue(maxValue - MIN_GAP);
					minValue = maxValue - MIN_GAP;

				} else {
					priceFilter.setSelectedMaxValue(minValue + MIN_GAP);
					maxValue = minValue + MIN_GAP;
				}

			}

			// The range is kept in static fields so it outlives this fragment; populatePriceView
			// reads them back and clearFilter sets them to null.
			BaseFragmentActivity.selectedMinPrice = minValue;
			BaseFragmentActivity.selectedMaxPrice = maxValue;

			updateRangePrice(minValue, maxValue);

		}

	};

	/**
	 * The listener is attached by populateNoteView after setRating(0), so that reset does not
	 * trigger a search.
	 */
	private RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			onRatingChange(rating);

		}
	};

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String tagCheckbox = (String) buttonView.getTag();

			// A checkbox without a tag, or with an unknown tag, changes nothing and starts no
			// search.
			if (tagCheckbox != null) {
				if (tagCheckbox.equals(TAG_IN_STOCK_CHECKBOX)) {

					onCheckedChangedIsStock(isChecked);

				} else if (tagCheckbox.equals(TAG_IS_3X_CHECKBOX)) {

					onCheckedChangedIs3x(isChecked);

				} else if (tagCheckbox.equals(TAG_IS_FLASH_CHECKBOX)) {

					onCheckedChangedIsFlash(isChecked);

				} else if (tagCheckbox.equals(TAG_IS_SALES_CHECKBOX)) {

					onCheckedChangedIsSold(isChecked);

				}
			}
		}
	};

	/**
	 * Each nav callback is wrapped through CheckFragmentACLCallback.protectCallback with this
	 * fragment; onError is empty, so a failed request leaves the spinners as they were.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>> callbackNavArea = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>>() {

				@Override
				public void onResult(ACLApiResult<List<Nav>> result) {
					onResultApiCallNavArea(result);
				}

				@Override
				public void onError() {
				}
			});

	private ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>> callbackNavCategory = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>>() {

				@Override
				public void onResult(ACLApiResult<List<Nav>> result) {
					onResultApiCallNavCategory(result);
				}

				@Override
				public void onError() {
				}
			});

	private ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>> callbackNavUniverse = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>>() {

				@Override
				public void onResult(ACLApiResult<List<Nav>> result) {
					onResultApiCallNavUniverse(result);
				}

				@Override
				public void onError() {
				}
			});

	/**
	 * On a non-null result this callback rebuilds the brand and merchant lists, rebuilds the area
	 * or category list when its flag is set, and then calls updateView.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callbackSearchProduct = CheckFragmentACLCallback.protectCallback(this,
			new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

				@Override
				public void onResult(ACLApiResult<SearchProduct> result) {
					if (result.getResult() != null) {
						searchProductCurrent = result.getResult();

						List<Brand> brandData = new ArrayList<Brand>();

						// When a brand is already chosen, the list holds only that brand, built
						// from the label stored through setM; otherwise it is the list returned by
						// the search.
						if (params.getM() != null && !TextUtils.isEmpty(params.getM())) {
							Brand brand = new Brand();
							brand.setLabel(params.getM());
							brand.setId(params.getM());
							brandData.add(brand);
						} else {
							brandData = searchProductCurrent.getBrands();
						}

						// Two or more brands get a header placed first; a single brand gets a
						// reset entry placed after it. Example: 3 brands become 4 items, 1 brand
						// becomes [brand, reset], and 0 brands hide the spinner.
						if (brandData.size() > 1) {// add header label
							brandData.add(0, getEmptyBrand());

						}
						if (brandData.size() > 0) {
							brand.setVisibility(View.VISIBLE);
							if (brandData.size() == 1) {
								brandData.add(getResetBrand());
							}
						} else {
							brand.setVisibility(View.GONE);
						}

						// Reuses the spinner's current adapter when it has one, so the list is
						// swapped in place rather than replaced.
						if (brand.getAdapter() != null) {
							brandAdapter = (CustomViewSpinnerAdapter<Brand>) brand.getAdapter();
							brandAdapter.setData(brandData);

						} else {
							brandAdapter = new CustomViewSpinnerAdapter<Brand>(getActivity(), brandData);
							brand.setAdapter(brandAdapter);
						}

						// Position 0 is re-applied by updateView through
						// setPositionCustomViewSpinner, which also puts the listener back on.
						positionBrand = 0;

						// ----------- merchant
						List<Merchant> merchantData = searchProductCurrent.getMerchants();

						// Merchants follow the same header and reset rule as brands but have no
						// shortcut for an already chosen merchant.
						if (merchantData.size() > 1) {// add header label
							merchantData.add(0, getEmptyMerchant());

						}
						if (merchantData.size() > 0) {
							merchant.setVisibility(View.VISIBLE);
							if (merchantData.size() == 1) {
								merchantData.add(getResetMerchant());
							}
						} else {
							merchant.setVisibility(View.GONE);
						}

						if (merchant.getAdapter() != null) {
							merchantAdapter = (CustomViewSpinnerAdapter<Merchant>) merchant.getAdapter();
							merchantAdapter.setData(merchantData);

						} else {
							merchantAdapter = new CustomViewSpinnerAdapter<Merchant>(getActivity(), merchantData);
							merchant.setAdapter(merchantAdapter);
						}

						positionMerchant = 0;

						// ----------- area
						if (fromAreaSpinner) {
							List<Nav> areaData = new ArrayList<Nav>();

							if (params.getAtt_area_id() != null && !TextUtils.isEmpty(params.getAtt_area_id())) {
								Nav area = new Nav();
								area.setLabel(params.getArea_label());
								// att_area_id must be numeric text at this point, or parseLong
								// throws NumberFormatException.
								area.setId(Long.parseLong(params.getAtt_area_id()));
								areaData.add(area);
							}
							if (areaData.size() > 0) {
								area.setVisibility(View.VISIBLE);
								if (areaData.size() == 1) {
									areaData.add(getEmptyNav());
								}
							} else {
								area.setVisibility(View.GONE);
							}

							if (area.getAdapter() != null) {
								areaCVSAdapter = (CustomViewSpinnerAdapter<Nav>) area.getAdapter();
								areaCVSAdapter.setData(areaData);

							} else {
								areaCVSAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), areaData);
								area.setAdapter(areaCVSAdapter);
							}
							positionArea = 0;
							fromAreaSpinner = false;
						}

						// ----------- category
						if (fromCategorySpinner) {
							List<Nav> categoryData = new ArrayList<Nav>();

							if (params.getAtt_category_id() != null && !TextUtils.isEmpty(params.getAtt_category_id())) {
								Nav category = new Nav();
								category.setLabel(params.getCategory_label());
								category.setId(Long.parseLong(params.getAtt_category_id()));
								categoryData.add(category);
							}
							if (categoryData.size() > 0) {
								category.setVisibility(View.VISIBLE);
								if (categoryData.size() == 1) {
									categoryData.add(getEmptyNav());
								}
							} else {
								category.setVisibility(View.GONE);
							}

							if (category.getAdapter() != null) {
								categoryAdapter = (CustomViewSpinnerAdapter<Nav>) category.getAdapter();
								categoryAdapter.setData(categoryData);

							} else {
								categoryAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), categoryData);
								category.setAdapter(categoryAdapter);
							}
							positionCategory = 0;
							fromCategorySpinner = false;

						}

						// updateView re-applies the stored positions; the remembered sort,
						// universe, area and category positions have not changed here.
						updateView(searchProductCurrent);

					} else {
						// A null result shows an info message and leaves every control as it was.
						CroutonHelper.makeInfo(getActivity(), R.string.search_filter_no_result);
					}
				}

				@Override
				public void onError() {
				}

			});

	static {
		// Runs when the class is loaded and reads strings from RDCApplication.getContext(), so
		// that context must already exist; the labels are resolved once, in the language active at
		// that time.
		SortTypeSearchProduct sortTypeDefault = new SortTypeSearchProduct();
		sortTypeDefault.setLabel(RDCApplication.getContext().getString(R.string.label_sort));
		sortTypeDefault.setSb(null);
		sortTypeDefault.setSo(null);
		SORT_FILTER.add(sortTypeDefault);

		// Each entry pairs a label with sb and so values; onItemSelectedSortType copies only the
		// non-null ones into params.
		SortTypeSearchProduct sortType1 = new SortTypeSearchProduct();
		sortType1.setLabel(RDCApplication.getContext().getString(R.string.search_sort_pertinence));
		sortType1.setSb(1);
		sortType1.setSo(null);
		SORT_FILTER.add(sortType1);

		SortTypeSearchProduct sortType2 = new SortTypeSearchProduct();
		sortType2.setLabel(RDCApplication.getContext().getString(R.string.search_sort_popularity));
		sortType2.setSb(13);
		sortType2.setSo(null);
		SORT_FILTER.add(sortType2);

		SortTypeSearchProduct sortType3 = new SortTypeSearchProduct();
		sortType3.setLabel(RDCApplication.getContext().getString(R.string.search_sort_price_ascending));
		sortType3.setSb(2);
		sortType3.setSo(1);
		SORT_FILTER.add(sortType3);

		SortTypeSearchProduct sortType4 = new SortTypeSearchProduct();
		sortType4.setLabel(RDCApplication.getContext().getString(R.string.search_sort_price_descending));
		sortType4.setSb(2);
		sortType4.setSo(2);
		SORT_FILTER.add(sortType4);

	}

	public static final AdvancedSearchFragment newInstance(SearchProduct searchProduct, SearchParam params) {

		AdvancedSearchFragment f = new AdvancedSearchFragment_();

		Bundle bundle = new Bundle(2);
		bundle.putSerializable(SEARCH_PRODUCT, searchProduct);
		bundle.putSerializable(SEARCH_PARAMS, params);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Same as the two-argument factory, and also stores the selection id that switches searches to
	 * the selection API.
	 */
	public static final AdvancedSearchFragment newInstance(SearchProduct searchProduct, SearchParam params, String selectionId) {

		AdvancedSearchFragment f = new AdvancedSearchFragment_();

		Bundle bundle = new Bundle(2);
		bundle.putSerializable(SEARCH_PRODUCT, searchProduct);
		bundle.putSerializable(SEARCH_PARAMS, params);
		bundle.putSerializable(SEARCH_SELECTION, selectionId);
		f.setArguments(bundle);
		return f;

	}

	@AfterViews
	void init() {
		// Reads the arguments written by newInstance; a missing SEARCH_PARAMS entry falls back to
		// an empty SearchParam.
		searchProductOld = (SearchProduct) getArguments().getSerializable(SEARCH_PRODUCT);
		searchProductCurrent = searchProductOld;
		selectionId = getArguments().getString(SEARCH_SELECTION);
		params = (SearchParam) getArguments().getSerializable(SEARCH_PARAMS);

		if (params == null) {
			params = new SearchParam();
		}
		// p and b are set to "0" and "10" on every init, before the clone, so oldParams carries
		// these values too.
		params.setP("0");
		params.setB("10");

		try {
			// If clone throws, the error is logged and oldParams keeps its earlier value, which is
			// null on the first run.
			oldParams = params.clone();
		} catch (Exception e) {
			ALog.e(e);
		}
		initViewCustomCheckBox();
		// Drops any bar from an earlier init so that populatePriceView builds a new one and
		// attaches it once.
		if (priceFilter != null) {
			layoutRangeSeekBar.removeView(priceFilter);
		}
		priceFilter = null;
		// Called before populateView; on the first run updateFromView is -1, so it only sets the
		// result-count text.
		updateView(searchProductCurrent);
		populateView(searchProductOld, oldParams);
		// Checkbox listeners are attached last, so the setChecked calls during populateView start
		// no search; later calls from updateView fire the listener only when a box's state
		// actually changes.
		initCheckedChangeListeners();
	}

	/**
	 * Fills the count button, checkboxes, spinners, rating and price bar, in that order.
	 */
	private void populateView(SearchProduct search, SearchParam param) {
		populateButtonView(search);
		populateCustomCheckBox(search);
		populateCustomViewSpinner(search, param);
		populateNoteView();
		populatePriceView(search);
	}

	/**
	 * This method selects the items in the incoming spinners
	 * 
	 * @param search
	 * @param param
	 */
	private void populateCustomViewSpinner(SearchProduct search, SearchParam param) {
		if (search != null) {

			// The sort adapter is created only once and kept across re-inits; the listener is set
			// again every time.
			if (sortType.getAdapter() == null) {
				sortType.setAdapter(new CustomViewSpinnerAdapter<SortTypeSearchProduct>(getActivity(), SORT_FILTER));

			}
			sortType.setOnItemSelectedListener(onItemSelectedListener);

			// Without a selection id the universe, area and category chain is built; with one, all
			// three spinners are hidden.
			if (TextUtils.isEmpty(selectionId)) {
				// ----------------------------------- UNIVERSE
				if (TextUtils.isEmpty(param.getUniverse_label())) {

					// No universe chosen yet, so the universe list is requested; the spinner fills
					// in onResultApiCallNavUniverse.
					callNavCatalogArea(callbackNavUniverse);
				} else {
					List<Nav> universes = new ArrayList<Nav>();

					// A chosen universe is shown as [chosen universe, reset entry], so position 0
					// is the chosen value and the last position clears it.
					universes.add(new Nav(Long.parseLong(param.getAtt_universe_id()), param.getUniverse_label(), 0));
					universes.add(getEmptyNav());

					universeCVSAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), universes);
					universe.setAdapter(universeCVSAdapter);
					universe.setVisibility(View.VISIBLE);
					area.setVisibility(View.GONE);
					positionUniverse = 0;

					universe.setOnItemSelectedListener(onItemSelectedListener);
				}

				// --------------------------------------- AREA
				if (TextUtils.isEmpty(param.getArea_label())) {

					// Without an area label both the area and category spinners are hidden, even
					// if a universe is set.
					area.setVisibility(View.GONE);
					category.setVisibility(View.GONE);

				} else {
					List<Nav> areas = new ArrayList<Nav>();
					areas.add(new Nav(Long.parseLong(param.getAtt_area_id()), param.getArea_label(), 0));
					areas.add(getEmptyNav());

					areaCVSAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), areas);
					area.setAdapter(areaCVSAdapter);
					area.setVisibility(View.VISIBLE);
					category.setVisibility(View.GONE);
					positionArea = 0;

					area.setOnItemSelectedListener(onItemSelectedListener);
				}

				// --------------------------------------- CATEGORY
				if (TextUtils.isEmpty(param.getCategory_label())) {

					category.setVisibility(View.GONE);

				} else {

					List<Nav> categories = new ArrayList<Nav>();
					categories.add(new Nav(Long.parseLong(param.getAtt_category_id()), param.getCategory_label(), 0));
					categories.add(getEmptyNav());
					categoryAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), categories);
					category.setAdapter(categoryAdapter);
					category.setVisibility(View.VISIBLE);
					positionCategory = 0;

					category.setOnItemSelectedListener(onItemSelectedListener);
				}
			} else {
				category.setVisibility(View.GONE);
				area.setVisibility(View.GONE);
				universe.setVisibility(View.GONE);

			}

			// --------------------------------------- BRAND
			List<Brand> brands = new ArrayList<Brand>();

			// Here brands are copied from the result with no header or reset entry added, unlike
			// in callbackSearchProduct; an empty or null list hides the spinner.
			if (search.getBrands() != null && search.getBrands().size() > 0) {
				brands.addAll(search.getBrands());
				brandAdapter = new CustomViewSpinnerAdapter<Brand>(getActivity(), brands);
				brand.setAdapter(brandAdapter);
				brand.setVisibility(View.VISIBLE);
				positionBrand = 0;

				brand.setOnItemSelectedListener(onItemSelectedListener);
			} else {
				brand.setVisibility(View.GONE);
			}

			// --------------------------------------- MERCHANT
			List<Merchant> merchants = new ArrayList<Merchant>();

			if (search.getMerchants() != null && search.getMerchants().size() > 0) {
				merchants.addAll(search.getMerchants());
				// Merchants get a reset entry appended, so the last position clears the merchant
				// filter.
				merchants.add(getResetMerchant());
				merchantAdapter = new CustomViewSpinnerAdapter<Merchant>(getActivity(), merchants);
				merchant.setAdapter(merchantAdapter);
				merchant.setVisibility(View.VISIBLE);
				positionMerchant = 0;

				merchant.setOnItemSelectedListener(onItemSelectedListener);
			} else {
				merchant.setVisibility(View.GONE);
			}

		}

	}

	private void setSelectedPositionSpinner(final int currentPosition, final Spinner cvs) {
		// Skips unknown positions, missing spinners and hidden spinners, so a spinner hidden by
		// GONE keeps its listener state.
		if (currentPosition == -1 || cvs == null || cvs.getVisibility() != View.VISIBLE) {
			return;
		}

		// select without triggering the listener
		cvs.setOnItemSelectedListener(null);
		cvs.setSelection(currentPosition);
		cvs.setOnItemSelectedListener(onItemSelectedListener);
	}

	/*
	 * ----------------------------------------------------------------------------- CUSTOM VIEW CHECK BOX
	 * ---------------------------------------------------------------------------------
	 */

	private void initViewCustomCheckBox() {
		// Gives each custom checkbox its label and routing tag; this must run before
		// initCheckedChangeListeners, or the listener ignores the boxes.
		isStock.setTextLabel(R.string.label_instock);
		isFlash.setTextLabel(R.string.label_flashsales);
		isSold.setTextLabel(R.string.label_sold);
		is3x.setTextLabel(R.string.label_price3X);

		isSold.setTagCheckBox(TAG_IS_SALES_CHECKBOX);
		isStock.setTagCheckBox(TAG_IN_STOCK_CHECKBOX);
		is3x.setTagCheckBox(TAG_IS_3X_CHECKBOX);
		isFlash.setTagCheckBox(TAG_IS_FLASH_CHECKBOX);
	}

	private void initCheckedChangeListeners() {
		isStock.setOnCheckedChangeListener(onCheckedChangeListener);
		isFlash.setOnCheckedChangeListener(onCheckedChangeListener);
		isSold.setOnCheckedChangeListener(onCheckedChangeListener);
		is3x.setOnCheckedChangeListener(onCheckedChangeListener);

	}

	/**
	 * For each flag the box is enabled only when the result reports the filter as available; the
	 * value "1" checks it, "0" unchecks it, and any other value unchecks it and clears the param
	 * to "". Example: in stock available with st "2" leaves the box unchecked and st "". When the
	 * filter is unavailable the box is disabled and unchecked and the param is cleared.
	 */
	private void populateCustomCheckBox(SearchProduct search) {
		if (search != null) {
			if (search.isIn_stock() != null && search.isIn_stock()) {// to check whether it should be enabled
				if (params.getSt() != null && !params.getSt().equals("")) {
					if (params.getSt().equals("1")) {// to check if it checked or not
						isStock.setChecked(true);
					} else if (params.getSt().equals("0")) {
						isStock.setChecked(false);
					} else {
						isStock.setChecked(false);
						params.setSt("");
					}
				} else { // to reset it
					params.setSt("");
					isStock.setChecked(false);
				}
				isStock.setEnabled(true);
			} else {
				params.setSt("");
				isStock.setEnabled(false);
				isStock.setChecked(false);
			}

			if (search.isHas_flash() != null && search.isHas_flash()) {// to check whether it should be enabled
				if (params.getFs() != null && !params.getFs().equals("")) {
					if (params.getFs().equals("1")) {// to check if it checked or not
						isFlash.setChecked(true);
					} else if (params.getFs().equals("0")) {
						isFlash.setChecked(false);
					} else {
						isFlash.setChecked(false);
						params.setFs("");
					}
				} else { // to reset it
					params.setFs("");
					isFlash.setChecked(false);
				}

				isFlash.setEnabled(true);

			} else {
				isFlash.setEnabled(false);
				params.setFs("");
				isFlash.setChecked(false);
			}

			if (search.isHas_sales() != null && search.isHas_sales()) {// to check whether it should be enabled
				if (params.getSl() != null && !params.getSl().equals("")) {
					if (params.getSl().equals("1")) { // to check if it checked or not
						isSold.setChecked(true);
					} else if (params.getSl().equals("0")) {
						isSold.setChecked(false);
					} else {
						isSold.setChecked(false);
						params.setSl("");
					}
				} else { // to reset it
					params.setSl("");
					isSold.setChecked(false);
				}

				isSold.setEnabled(true);
			} else {
				isSold.setEnabled(false);
				params.setSl("");
				isSold.setChecked(false);
			}

			if (search.isHas_3x() != null && search.isHas_3x()) {// to check whether it should be enabled
				if (params.getIns() != null && !params.getIns().equals("")) {
					if (params.getIns().equals("1")) { // to check if it checked or not
						is3x.setChecked(true);
					} else if (params.getIns().equals("0")) {
						is3x.setChecked(false);
					} else {
						is3x.setChecked(false);
						params.setIns("");
					}
				} else { // to reset it
					params.setIns("");
					is3x.setChecked(false);
				}

				is3x.setEnabled(true);
			} else {
				is3x.setEnabled(false);
				is3x.setChecked(false);
				params.setIns("");

			}
		}

	}

	/*
	 * ----------------------------------------------------------------------------- CUSTOM VIEW RANGE PRICE
	 * ---------------------------------------------------------------------------------
	 */
	private void populatePriceView(SearchProduct search) {
		// Labels show the stored selection when both static values are set, and the result's own
		// min and max otherwise.
		if (search != null) {
			// by default actual search values
			if (BaseFragmentActivity.selectedMinPrice != null && BaseFragmentActivity.selectedMaxPrice != null) {
				labelMinPrice.setText(Integer.toString(BaseFragmentActivity.selectedMinPrice) + getString(R.string.euro));
				labelMaxPrice.setText(Integer.toString(BaseFragmentActivity.selectedMaxPrice) + getString(R.string.euro));
			} else {
				labelMinPrice.setText(Integer.toString(search.getMin_price()) + getString(R.string.euro));
				labelMaxPrice.setText(Integer.toString(search.getMax_price()) + getString(R.string.euro));
			}

			if (priceFilter == null) {

				// The bar's absolute range always comes from
				// BaseFragmentActivity.savedSearchProduct, which must be non-null here; only the
				// selected thumbs follow the current result.
				priceFilter = new RangeSeekBar<Integer>(BaseFragmentActivity.savedSearchProduct.getMin_price(),
						BaseFragmentActivity.savedSearchProduct.getMax_price(), getActivity());

				if (BaseFragmentActivity.selectedMinPrice != null && BaseFragmentActivity.selectedMaxPrice != null) {
					priceFilter.setSelectedMinValue(BaseFragmentActivity.selectedMinPrice);
					priceFilter.setSelectedMaxValue(BaseFragmentActivity.selectedMaxPrice);
				} else {
					priceFilter.setSelectedMinValue(search.getMin_price());
					priceFilter.setSelectedMaxValue(search.getMax_price());
				}

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Placed below the min price label inside the row layout, and the listener is
				// attached after the thumbs are set.
				layoutParams.addRule(RelativeLayout.BELOW, R.id.text_min_price);
				layoutRangeSeekBar.addView(priceFilter, layoutParams);
				priceFilter.setOnRangeSeekBarChangeListener(onRSBChangeListener);

			} else {

				// An existing bar is given the saved absolute range again and then its thumbs are
				// re-set, using the same priority as above.
				priceFilter.setAbsoluteRangeValue(BaseFragmentActivity.savedSearchProduct.getMin_price(),
						BaseFragmentActivity.savedSearchProduct.getMax_price());

				if (BaseFragmentActivity.selectedMinPrice != null && BaseFragmentActivity.selectedMaxPrice != null) {
					priceFilter.setSelectedMinValue(BaseFragmentActivity.selectedMinPrice);
					priceFilter.setSelectedMaxValue(BaseFragmentActivity.selectedMaxPrice);
				} else {

					priceFilter.setSelectedMinValue(search.getMin_price());
					priceFilter.setSelectedMaxValue(search.getMax_price());
				}
			}

		}
	}

	/*
	 * ---------------------------------------------------------------------------------- CUSTOM VIEW RATING NOTE
	 * ----------------------------------------------------------------------------------
	 */

	private void populateNoteView() {
		// The rating is reset to 0 each time, with whole-star steps over five stars.
		note.setRating(0);
		note.setStepSize(1);
		note.setNumStars(5);
		note.setOnRatingBarChangeListener(onRatingBarChangeListener);
	}

	/*
	 * --------------------------------------------------------------------------- CUSTOM VIEW SEE RESULT BUTTON
	 * --------------------------------------------------------------------------
	 */
	private void populateButtonView(SearchProduct search) {
		if (search != null) {
			// This text is replaced by updateView's count text whenever a search result arrives.
			seeResult.setText(search.getCount() + getString(R.string.search_results));
		}
	}

	private void setUpdateFromView(int fromView) {
		updateFromView = fromView;
	}

	/*
	 * -----------------------------------------------------------------------------
	 * ON_ITEM_SELECTED_LISTENERS
	 * ---------------------------------------------------------------------------------
	 */

	private void onItemSelectedSortType(int position) {

		// Indexes SORT_FILTER directly, which matches the spinner because its adapter wraps that
		// same list. Example: position 3 sets sb to "2" and so to "1"; the header at 0 leaves the
		// earlier sb and so in params.
		SortTypeSearchProduct sort = SORT_FILTER.get(position);
		if (sort.getSb() != null) {
			params.setSb(sort.getSb().toString());
		}
		if (sort.getSo() != null) {
			params.setSo(sort.getSo().toString());
		}
		setUpdateFromView(SORT);
		positionSort = position;
		callSearch();

	}

	/**
	 * Brand and merchant are cleared first, because their lists depend on the universe.
	 */
	private void onItemSelectedUniverse(int position, String universeLabel) {
		// Reset others
		setUpdateFromView(UNIVERSE);
		positionUniverse = position;
		resetBrand();
		resetMerchant();
		// Example: for [header, A, B, reset] the count is 4, so position 3 clears the chain;
		// position 0 clears it only when no universe label is stored.
		if ((position == universe.getCount() - 1) || (position == 0 && TextUtils.isEmpty(params.getUniverse_label()))) {
			area.setVisibility(View.GONE); // reset area - hide
			category.setVisibility(View.GONE); // reset category - hide

			positionCategory = -1;
			positionArea = -1;
			params.setAtt_universe_id("", null);
			params.setAtt_area_id("", null);
			params.setAtt_category_id("", null);

			resetUniverse();
		} else {
			// After load, resetArea clears the area and category params, then the new universe id
			// and label are stored; an area request follows when no area label remains.
			if (!fromLoadUniverse) {
				resetArea(); // reset call Area API
				universeId = ((Nav) universe.getAdapter().getItem(position)).getId();
				params.setAtt_universe_id(Long.toString(universeId), universeLabel);

				if (TextUtils.isEmpty(params.getArea_label())) {
					callNavCatalogArea(callbackNavArea);
				}

			} else {

				// On the first, load-time event the area is not reset, so an area restored from
				// the arguments survives.
				universeId = ((Nav) universe.getAdapter().getItem(position)).getId();
				params.setAtt_universe_id(Long.toString(universeId), universeLabel);
				if (TextUtils.isEmpty(params.getArea_label())) {
					callNavCatalogArea(callbackNavArea);
				}
				fromLoadUniverse = false;

			}

		}

		callSearch();

	}

	private void onItemSelectedArea(int position, String areaLabel) {

		setUpdateFromView(AREA);
		positionArea = position;
		// The reset entry, or the header when no area is stored, drops area and category but keeps
		// universeId in params before the areas are reloaded.
		if ((position == area.getCount() - 1) || (position == 0 && TextUtils.isEmpty(params.getArea_label()))) {
			category.setVisibility(View.GONE);

			positionCategory = -1;
			params.setAtt_universe_id(Long.toString(universeId));
			params.setAtt_area_id("", null);
			params.setAtt_category_id("", null);

			resetArea(); // reloads the areas through the nav service
		} else {
			// After load a new area resets the category and requests categories for the new area;
			// the load-time event only records the area.
			if (!fromLoadArea) {

				resetCategory();
				areaId = ((Nav) area.getAdapter().getItem(position)).getId();
				params.setAtt_area_id(Long.toString(areaId), areaLabel);

				if (TextUtils.isEmpty(params.getCategory_label())) {
					callNavCatalogArea(callbackNavCategory);
				}

			} else {
				areaId = ((Nav) area.getAdapter().getItem(position)).getId();
				params.setAtt_area_id(Long.toString(areaId), areaLabel);
				if (TextUtils.isEmpty(params.getCategory_label())) {
					callNavCatalogArea(callbackNavCategory);
				}
				fromLoadArea = false;

			}
		}

		// Makes the next search response rebuild the area spinner around the area now in params.
		fromAreaSpinner = true;

		callSearch();

	}

	private void onItemSelectedCategory(int position, String categoryLabel) {

		setUpdateFromView(CATEGORY);

		positionCategory = position;

		// The header or reset entry keeps the universe and area and clears only the category
		// through resetCategory; any other entry stores its id and label.
		if ((position == 0 && TextUtils.isEmpty(params.getCategory_label())) || position == category.getCount() - 1) {
			params.setAtt_universe_id(Long.toString(universeId));
			params.setAtt_area_id(Long.toString(areaId));
			resetCategory(); // to reset selected item

		} else {

			categoryId = ((Nav) category.getAdapter().getItem(position)).getId();
			params.setAtt_universe_id(Long.toString(universeId));
			params.setAtt_area_id(Long.toString(areaId));
			params.setAtt_category_id(Long.toString(categoryId), categoryLabel);

		}

		// Makes the next search response rebuild the category spinner from params.
		fromCategorySpinner = true;

		callSearch();

	}

	private void onItemSelectedBrand(int position) {
		String brandId = "";
		Brand tempBrand = null;
		positionBrand = position;
		// && binds tighter than ||, so this reads as (position 0 with no brand set) or (last
		// position with id "-1"), and either case clears the brand.
		if ((position == 0 && TextUtils.isEmpty(params.getM())) || position == brand.getCount() - 1
				&& ((Brand) brand.getAdapter().getItem(position)).getId().equals("-1")) {
			resetBrand();
		} else {
			tempBrand = (Brand) brand.getAdapter().getItem(position);
			brandId = tempBrand.getId();

			// Only a real brand with a non-empty id and label is stored, and it is stored by label
			// through setM, not by id.
			if (!brandId.equals("-1") && !TextUtils.isEmpty(brandId) && !TextUtils.isEmpty(tempBrand.getLabel())) {
				params.setM(tempBrand.getLabel());

			}
		}

		setUpdateFromView(BRAND);
		callSearch();
	}

	private void onItemSelectedMerchant(int position) {
		positionMerchant = position;
		// Resets when the header is picked with no merchant set, when the last entry is picked
		// while a merchant is set, or whenever mets is "0"; otherwise the merchant id is stored as
		// text.
		if ((position == 0 && TextUtils.isEmpty(params.getMets())) || (position == merchant.getCount() - 1 && params.getMets() != null && !params.getMets().equals(""))
				|| "0".equals(params.getMets())) {
			resetMerchant();
		} else {
			merchantId = ((Merchant) merchant.getAdapter().getItem(position)).getId();
			params.setMets(Long.toString(merchantId));
		}
		setUpdateFromView(MERCHANT);
		callSearch();
	}

	/**
	 * Every change to the range updates the labels and pmi and pma, and then starts a search.
	 */
	private void updateRangePrice(Integer minValue, Integer maxValue) {
		labelMinPrice.setText(Integer.toString(minValue) + getString(R.string.euro));
		labelMaxPrice.setText(Integer.toString(maxValue) + getString(R.string.euro));
		params.setPmi(Integer.toString(minValue));
		params.setPma(Integer.toString(maxValue));
		setUpdateFromView(PRICE);
		callSearch();
	}

	private void onRatingChange(float rating) {
		// A rating below 1 clears the filter; otherwise the float is truncated, so 3.0 becomes
		// "3".
		if (rating < 1) {
			params.setRa("");
		} else {
			params.setRa(Integer.toString((int) rating));
		}

		setUpdateFromView(RATING);
		callSearch();
	}

	private void onCheckedChangedIsStock(boolean isChecked) {

		// Unchecking stores "0" rather than clearing the value; populateCustomCheckBox later reads
		// "0" as unchecked.
		if (isChecked == true) {
			params.setSt("1");
		} else {
			params.setSt("0");
		}

		setUpdateFromView(IN_STOCK);
		callSearch();

	}

	private void onCheckedChangedIsSold(boolean isChecked) {

		if (isChecked == true) {
			params.setSl("1");
		} else {
			params.setSl("0");
		}
		setUpdateFromView(IS_SALES);
		callSearch();
	}

	private void onCheckedChangedIsFlash(boolean isChecked) {

		if (isChecked == true) {
			params.setFs("1");
		} else {
			params.setFs("0");
		}
		setUpdateFromView(IS_FLASH);
		callSearch();
	}

	private void onCheckedChangedIs3x(boolean isChecked) {

		if (isChecked == true) {
			params.setIns("1");
		} else {
			params.setIns("0");

		}

		setUpdateFromView(IS_3X);
		callSearch();

	}

	/**
	 * Bound by AndroidAnnotations to the view whose id matches the method name.
	 */
	@Click
	void btn_see_result() {

		loadSearchResultFragment();
	}

	@Click
	void btn_clear_search() {

		clearFilter();
	}

	/**
	 * Hands the current selection id and params to the host, which must be a BaseFragmentActivity,
	 * or the cast throws ClassCastException.
	 */
	private void loadSearchResultFragment() {
		((BaseFragmentActivity) getActivity()).loadSearchResultFragment(selectionId, params);

	}

	/**
	 * Resets the universe, area and category filters and reloads the universes.
	 */
	private void resetUniverse() {
		// The selection is set both before and after the listener is removed; the listener stays
		// off until onResultApiCallNavUniverse attaches it again.
		positionUniverse = 0;
		positionArea = -1;
		positionCategory = -1;
		universe.setSelection(0);
		universe.setOnItemSelectedListener(null);
		universe.setSelection(0);

		// With the universe id empty, callNavCatalogArea requests the universe list, and that
		// result fills the spinner again.
		params.setAtt_universe_id("");
		params.setUniverse_label(null);
		params.setAtt_area_id("");
		params.setArea_label(null);
		params.setAtt_category_id("");
		params.setCategory_label(null);

		callNavCatalogArea(callbackNavUniverse);
	}

	/**
	 * Only the field is nulled; the spinner keeps its adapter, which onResultApiCallNavArea
	 * reuses. The request is sent with the params as they are right after clearing.
	 */
	private void resetArea() {
		positionArea = -1;
		positionCategory = -1;
		areaCVSAdapter = null;
		area.setOnItemSelectedListener(null);
		area.setSelection(0);

		params.setAtt_area_id("");
		params.setArea_label(null);
		params.setAtt_category_id("");
		params.setCategory_label(null);
		callNavCatalogArea(callbackNavArea);
	}

	/**
	 * Requests the categories again for the universe and area still in params.
	 */
	private void resetCategory() {
		positionCategory = -1;

		category.setOnItemSelectedListener(null);
		category.setSelection(0);
		params.setAtt_category_id("");
		params.setCategory_label(null);
		callNavCatalogArea(callbackNavCategory);
	}

	/**
	 * The listener stays off until a search response sets positionBrand to 0 and updateView
	 * re-applies the position, which also puts the listener back.
	 */
	private void resetBrand() {
		positionBrand = -1;
		brand.setOnItemSelectedListener(null);
		brand.setSelection(0);
		params.setM("");
	}

	/**
	 * Same as resetBrand, for the merchant spinner and the mets param.
	 */
	private void resetMerchant() {
		positionMerchant = -1;
		merchant.setOnItemSelectedListener(null);
		merchant.setSelection(0);
		params.setMets("");
	}

	/*
	 * ----------------------------------------------------------------------------- CLEAR_FILTER
	 * -------------------------------------------------------------------------------------
	 */
	private void clearFilter() {
		// Clears the stored price range and asks the host to open a new advanced search from
		// clones of the saved search and params, so the current filters are dropped.
		SearchProduct oldSearch = null;
		SearchParam oldParam = null;
		String oldSelectionId = null;

		BaseFragmentActivity.selectedMinPrice = null;
		BaseFragmentActivity.selectedMaxPrice = null;

		try {
			// A failed clone is printed and leaves null, which is then passed on to the host.
			oldSearch = BaseFragmentActivity.savedSearchProduct.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			oldParam = BaseFragmentActivity.savedSearchParam.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			oldSelectionId = String.valueOf(BaseFragmentActivity.savedSelectionId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// The selection id is passed only when one is saved; any exception while loading shows
			// an alert message.
			if (BaseFragmentActivity.savedSelectionId == null) {

				((BaseFragmentActivity) getActivity()).loadAdvancedSearchFragment(oldParam, oldSearch);

			} else {
				((BaseFragmentActivity) getActivity()).loadAdvancedSearchFragment(oldParam, oldSearch, oldSelectionId);

			}
		} catch (Exception e) {

			Crouton.show(getActivity(), "Erreur de suppression des filtres", Style.ALERT);
			e.printStackTrace();
		}

	}

	/*
	 * ---------------------------------------------------------------------------------------- CALL_SERVICE with Search
	 * Parameters ----------------------------------------------------------------------------------------
	 */

	private void onResultApiCallNavArea(ACLApiResult<List<Nav>> result) {
		if (result.getResult() != null) {

			// A header with id -1 is put first and the reset entry last, so the spinner always has
			// at least two items.
			result.getResult().add(0, getEmptyNav(R.string.label_area));
			result.getResult().add(result.getResult().size(), getEmptyNav());

			// Reuses the spinner's adapter when present; otherwise a new one is created and stored
			// in areaCVSAdapter.
			if (area.getAdapter() != null) {
				areaCVSAdapter = (CustomViewSpinnerAdapter<Nav>) area.getAdapter();
				areaCVSAdapter.setData(result.getResult());

			} else {
				areaCVSAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), result.getResult());
				area.setAdapter(areaCVSAdapter);
			}

			area.setVisibility(View.VISIBLE);// show

			// Showing the areas hides the category spinner, since no area is chosen yet;
			// positionArea 0 points at the header.
			area.setOnItemSelectedListener(onItemSelectedListener);

			category.setVisibility(View.GONE);// hide
			positionArea = 0;
			positionCategory = -1;

		} else {

			// A null result shows an alert in the fragment's message area and hides both lower
			// spinners.
			Crouton.show(getActivity(), getString(R.string.search_load_shelf_ko), Style.ALERT, R.id.layout_crouton_advanced_search_fragment);
			area.setVisibility(View.GONE);// hide
			category.setVisibility(View.GONE);// hide
			positionArea = -1;
			positionCategory = -1;

		}

	}

	private void onResultApiCallNavCategory(ACLApiResult<List<Nav>> result) {
		if (result.getResult() != null) {

			// An empty category list hides the spinner, whereas an empty area list still shows a
			// header and a reset entry.
			if (result.getResult().size() > 0) {

				result.getResult().add(0, getEmptyNav(R.string.label_category));
				result.getResult().add(result.getResult().size(), getEmptyNav());

				if (category.getAdapter() != null) {
					categoryAdapter = (CustomViewSpinnerAdapter<Nav>) category.getAdapter();
					categoryAdapter.setData(result.getResult());

				} else {
					category.setAdapter(new CustomViewSpinnerAdapter<Nav>(getActivity(), result.getResult()));
				}

				category.setOnItemSelectedListener(onItemSelectedListener);
				category.setVisibility(View.VISIBLE);
				positionCategory = 0;
			} else {
				category.setVisibility(View.GONE);// hide
				positionCategory = -1;
			}

		} else {

			Crouton.show(getActivity(), getString(R.string.search_load_sub_shelf_ko), Style.ALERT, R.id.layout_crouton_advanced_search_fragment);

			category.setVisibility(View.GONE);// hide
			positionCategory = -1;

		}
	}

	private void onResultApiCallNavUniverse(ACLApiResult<List<Nav>> result) {
		if (result.getResult() != null) {

			// Same framing as for areas: a universe header first and a reset entry last; the area
			// spinner is hidden until a universe is chosen.
			result.getResult().add(0, getEmptyNav(R.string.label_universe));
			result.getResult().add(result.getResult().size(), getEmptyNav());

			if (universe.getAdapter() != null) {
				universeCVSAdapter = (CustomViewSpinnerAdapter<Nav>) universe.getAdapter();
				universeCVSAdapter.setData(result.getResult());
			} else {
				universeCVSAdapter = new CustomViewSpinnerAdapter<Nav>(getActivity(), result.getResult());
				universe.setAdapter(universeCVSAdapter);
			}

			universe.setVisibility(View.VISIBLE);
			universe.setOnItemSelectedListener(onItemSelectedListener);

			area.setVisibility(View.GONE);
			positionUniverse = 0;
			positionArea = -1;
			positionCategory = -1;

		} else {

			Crouton.show(getActivity(), getString(R.string.search_load_shelf_ko), Style.ALERT, R.id.layout_crouton_advanced_search_fragment);
			universe.setVisibility(View.GONE); // hide
			area.setVisibility(View.GONE);// hide
			category.setVisibility(View.GONE);// hide
			positionUniverse = -1;
			positionArea = -1;
			positionCategory = -1;
		}

	}

	/**
	 * Builds a header entry with id -1 and the given label; the reset entry from getEmptyNav()
	 * also uses id -1, so the handlers tell them apart by position, not by id.
	 */
	private Nav getEmptyNav(int labelId) {
		Nav navEmpty = new Nav();
		navEmpty.setId(-1L);
		navEmpty.setCount(0);
		navEmpty.setLabel(getString(labelId));
		return navEmpty;
	}

	// Call Nav service by given params
	private void callNavCatalogArea(ACLAsyncTaskCompleteCallback complete) {

		NavAPICall navAPICall = new NavAPICall(getActivity(), 0);

		String att_universe_id = params.getAtt_universe_id();
		String att_area_id = params.getAtt_area_id();

		// No universe requests the universe list; a universe alone requests its areas; a universe
		// with an area calls setParamAreaURL and then setParamCategoryURL. Both ids must be
		// numeric text, or parseLong throws.
		if (TextUtils.isEmpty(att_universe_id)) {
			navAPICall.setParamUniverseURL();
		} else {
			navAPICall.setParamAreaURL(Long.parseLong(att_universe_id));
			if (!TextUtils.isEmpty(att_area_id)) {
				navAPICall.setParamCategoryURL(Long.parseLong(att_universe_id), Long.parseLong(att_area_id));
			}
		}
		// The search text and the brand label, trimmed, are added when present, so the nav lists
		// are narrowed to the current search.
		if (params.getS() != null) {
			navAPICall.setSearchString(params.getS().trim());
		}

		if (params.getM() != null) {
			navAPICall.setBrand(params.getM().trim());
		}

		executeCallApi(navAPICall, complete);
	}

	private void executeCallApi(NavAPICall navAPICall, ACLAsyncTaskCompleteCallback<ACLApiResult<List<Nav>>> callback) {
		// A new task is built for each call; a progress dialog with the loading text is shown
		// while it runs, and the result goes to the given callback.
		ACLAsyncTask<ACLApiResult<List<Nav>>> navAPIAsyncTask = new ACLAsyncTask<ACLApiResult<List<Nav>>>(getActivity());
		navAPIAsyncTask.setCallback(callback);
		navAPIAsyncTask.setProgressText(getString(R.string.loading));
		navAPIAsyncTask.showProgressDialog(true);
		navAPIAsyncTask.execute(navAPICall);
	}

	/*
	 * ------------------------------------------------------------------------------ SEARCH_RESULT by given params
	 * ------------------------------------------------------------------------------
	 */
	private void callSearch() {

		// Clearing both codes first keeps at most one pending request, of the kind that matches
		// selectionId.
		handler.removeMessages(MSG_CALLSELECTION);
		handler.removeMessages(MSG_CALLSEARCH);

		if (TextUtils.isEmpty(selectionId)) {
			handler.sendEmptyMessage(MSG_CALLSEARCH);

		} else {
			handler.sendEmptyMessage(MSG_CALLSELECTION);
		}

	}

	private void callSearchProduct(SearchParam param) {

		// Runs only while the fragment is visible and attached, so changes made while it is hidden
		// send nothing; no search is sent when the brand value equals the brand header label.
		if (isVisible() && !isDetached()) {
			if (params.getM() == null || !param.getM().equals(getString(R.string.label_brand))) {
				SearchProductAPICall acApiCall = new SearchProductAPICall(getActivity(), 0);

				// A null query string sends no request.
				String url = param.getUriSearchParam();
				if (url != null) {
					acApiCall.addSearchParameters(url);

					ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(getActivity());
					acAPIAsyncTask.setCallback(callbackSearchProduct);
					acAPIAsyncTask.showProgressDialog(true);
					acAPIAsyncTask.setProgressText(getString(R.string.search_load));
					acAPIAsyncTask.execute(acApiCall);
				}
			}
		}

	}

	private void callSelectionApi(SearchParam param) {

		// Unlike the product search, this path has no visibility check and no brand-label check.
		SelectionProductAPICall acApiCall = new SelectionProductAPICall(getActivity(), 0, this.selectionId);
		String url = param.getUriSearchParam();
		if (url != null) {
			acApiCall.addSeachParameters(url);
			ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(getActivity());
			acAPIAsyncTask.setCallback(callbackSearchProduct);
			acAPIAsyncTask.showProgressDialog(true);
			acAPIAsyncTask.setProgressText(getString(R.string.search_load));
			acAPIAsyncTask.execute(acApiCall);
		}
	}

	/**
	 * The reset entry placed last in each nav list, with id -1 and the reset label.
	 */
	private Nav getEmptyNav() {
		Nav nav = new Nav();
		nav.setId(-1L);
		nav.setLabel(getString(R.string.spinner_reset_field));
		nav.setCount(0);
		return nav;
	}

	/**
	 * The brand header and reset entries both use the id "-1", which onItemSelectedBrand checks
	 * before storing a brand.
	 */
	private Brand getEmptyBrand() {
		Brand br = new Brand();
		br.setId("-1");
		br.setLabel(getString(R.string.label_brand));
		br.setCount("0");
		return br;
	}

	private Brand getResetBrand() {
		Brand br = new Brand();
		br.setId("-1");
		br.setLabel(getString(R.string.spinner_reset_field));
		br.setCount("0");
		return br;
	}

	/**
	 * The merchant header and reset entries use the numeric id -1.
	 */
	private Merchant getEmptyMerchant() {
		Merchant merch = new Merchant();
		merch.setId(-1);
		merch.setLabel(getString(R.string.label_merchant));
		merch.setCount("0");
		return merch;
	}

	private Merchant getResetMerchant() {
		Merchant merch = new Merchant();
		merch.setId(-1);
		merch.setLabel(getString(R.string.spinner_reset_field));
		merch.setCount("0");
		return merch;
	}

	private void updateView(SearchProduct search) {

		if (search != null) {

			// A count of 0 or 1 uses the singular text and anything higher uses the plural; for
			// example, 1 gives "1 PRODUIT" and 12 gives "12 PRODUITS".
			if (search.getCount() < 2) {
				seeResult.setText(search.getCount() + " PRODUIT");
			} else {
				seeResult.setText(search.getCount() + " PRODUITS");
			}
			// After the first change, spinner positions are re-applied and the checkboxes are
			// re-synced with the new result's availability flags.
			if (updateFromView != -1) {
				// call custom spinner populate method
				setPositionCustomViewSpinner();
				populateCustomCheckBox(search);
			}

		}

	}

	/**
	 * Re-applies every stored spinner position with its listener off, and skips spinners that are
	 * unset or hidden.
	 */
	private void setPositionCustomViewSpinner() {
		setSelectedPositionSpinner(positionSort, sortType);
		setSelectedPositionSpinner(positionUniverse, universe);
		setSelectedPositionSpinner(positionArea, area);
		setSelectedPositionSpinner(positionCategory, category);
		setSelectedPositionSpinner(positionBrand, brand);
		setSelectedPositionSpinner(positionMerchant, merchant);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Sends the home page tag and re-applies the spinner positions each time the fragment
		// resumes.
		XitiHelper.setPage("RESULT-PAGE::RP-PRECIZE::RP-PRECIZE-HOME");
		setPositionCustomViewSpinner();
	}

	/**
	 * Runs the whole init again from the original arguments; updateFromView keeps its last value,
	 * so after a change the position restore runs during that init.
	 */
	public void updateFragment() {
		init();
	}
}
