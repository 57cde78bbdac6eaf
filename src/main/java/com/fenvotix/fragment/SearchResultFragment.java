/*
 * Shows paged product search results in a grid or a list that share the same loaded pages, and
 * fetches more pages from a text search or a selection endpoint as the user scrolls. Arguments set
 * by newInstance carry the search parameters and an optional selection id. init reads them after
 * the views are bound, builds both adapters and the scroll listener, and wires up the views. The
 * scroll listener works out which pages are on screen and requests missing ones, and both request
 * paths end in one callback that stores each page in both adapters and in the products list.
 * currentlyDownloading blocks new requests while one is pending, and stopLoading ends paging once
 * the loaded count reaches the reported total.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.GridProductAdapter;
import com.fenvotix.adapters.ListProductAdapter;
import com.fenvotix.adapters.ProductAdapter;
import com.fenvotix.api.SearchProductAPICall;
import com.fenvotix.api.SelectionProductAPICall;
import com.fenvotix.interfaces.OnScrollListenerCustom;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CroutonHelper;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.fenvotix.widgets.ExtendedGridView;
import com.fenvotix.widgets.ExtendedListView;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_search_result_fragment)
public class SearchResultFragment extends Fragment {
	/**
	 * Last search response, set by the result callback and read for the count label, the advanced
	 * search screen and the paging stop check.
	 */
	private SearchProduct searchProduct;
	@ViewById(R.id.nav_layout)
	RelativeLayout nav_layout;
	@ViewById(R.id.text_nb_product)
	TextView textNbProductSearchResult;
	@ViewById(R.id.button_type_view)
	ImageButton btnTypeView;

	@ViewById(R.id.text_nb_products_more)
	TextView text_nb_products_more;
	@ViewById(R.id.show_info_product)
	CheckedTextView hasToShowInfosProduct;

	@ViewById(R.id.listView)
	ExtendedListView listView;
	@ViewById(R.id.gridView2)
	ExtendedGridView gridView;

	@ViewById(R.id.text_no_result)
	TextView textNoResult;

	private static final String PARAM = "param";
	private SearchParam searchParam;

	/**
	 * Static, so it is shared by every instance; setFromText sets it, and onPause and init's
	 * empty-keyword branch clear it.
	 */
	private static boolean searchFromText = false;

	private static final String ID_SELECTION = "id_selection";

	private String idSelection;

	/**
	 * Static and set by newInstance. Nothing reads it; onDestroy clears it so it does not keep the
	 * activity.
	 */
	private static Context context = null;

	/**
	 * Set when a page request starts and cleared when its callback returns or fails; the scroll
	 * checks and both request methods start nothing while it is true.
	 */
	private boolean currentlyDownloading = false;

	/**
	 * Public and static: holds the parameters read by the most recent init so other classes can
	 * read them without a reference to the fragment.
	 */
	public static SearchParam currentParams = null;

	private ProductAdapter gridAdapter;

	private ProductAdapter listAdapter;

	/**
	 * Tag values kept on btnTypeView to record which view is showing; GRIDVIEW_TAG means the grid
	 * is visible.
	 */
	private static String LISTVIEW_TAG = "list";

	private static String GRIDVIEW_TAG = "grid";

	private OnScrollListenerCustom onScrollListenerCustom = null;
	/**
	 * Set once the number of loaded products equals the server count, after which the scroll
	 * listener starts no requests; init does not reset it.
	 */
	private boolean stopLoading = false;

	private AdapterView.OnItemClickListener onItemClickListenerAbsListView = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < products.size()) {
			}
		}
	};

	/**
	 * Products from every received page, appended in arrival order; its size drives the first
	 * label and the stop check.
	 */
	private List<BrandProduct> products = new ArrayList<BrandProduct>();

	public static final SearchResultFragment newInstance(SearchParam searchParam, Context ctx) {
		context = ctx;
		SearchResultFragment f = new SearchResultFragment_();

		Bundle bundle = new Bundle(1);
		bundle.putSerializable(PARAM, searchParam);
		f.setArguments(bundle);

		return f;
	}

	/**
	 * Same as the other factory, but the selection id switches paging to the selection endpoint;
	 * the Bundle size is only a capacity hint, so two entries still fit.
	 */
	public static final SearchResultFragment newInstance(String idSelection, SearchParam searchParam, Context ctx) {
		context = ctx;
		SearchResultFragment f = new SearchResultFragment_();

		Bundle bundle = new Bundle(1);
		bundle.putString(ID_SELECTION, idSelection);
		bundle.putSerializable(PARAM, searchParam);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Runs after the views are bound and again through updateFragment. Before any response the
	 * label reads loading; otherwise the server count wins, e.g. a count of 12 gives "12" followed
	 * by the products string with no space between, and a count of 1 uses the singular string.
	 * nbResult stays 0 until a response has arrived.
	 */
	@AfterViews
	protected void init() {
		Resources resources = getActivity().getResources();

		searchParam = (SearchParam) getArguments().getSerializable(PARAM);
		idSelection = getArguments().getString(ID_SELECTION);

		currentParams = searchParam;

		// Text searches start with an empty page value; onCallApiSearchProduct sets it before each
		// request.
		if (TextUtils.isEmpty(idSelection))
			searchParam.setP("");

		initAdapter();

		initOnScrollListenerCustom();

		String labelInitNbProduct = "";
		if (products.size() == 0) {
			labelInitNbProduct = resources.getString(R.string.load_loading);
		} else if (searchProduct != null && searchProduct.getCount() > 0) {
			if (searchProduct.getCount() == 1) {
				labelInitNbProduct = searchProduct.getCount() + resources.getString(R.string.product);
			} else {
				labelInitNbProduct = searchProduct.getCount() + resources.getString(R.string.products);
			}
		} else {
			if (products.size() == 1) {
				labelInitNbProduct = products.size() + resources.getString(R.string.product);
			} else {
				labelInitNbProduct = products.size() + resources.getString(R.string.products);
			}
		}
		textNbProductSearchResult.setText(labelInitNbProduct);

		currentlyDownloading = false;

		int nbResult = 0;
		if (searchProduct != null) {
			nbResult = searchProduct.getCount();
		}

		initTypeView();
		initGridView(nbResult);
		initListView(nbResult);

		try {
			// Only searches started from the text box are tagged; any error is logged so tracking
			// cannot stop the setup.
			if (searchFromText) {
				XitiHelper.setPage("RESULT-PAGE::RP-LISTING", searchParam.getS(), "" + products.size());
			}
		} catch (Exception e) {
			ALog.e("Xiti error", e);
		}

		// An empty keyword from the text box hides the navigation bar and both views and shows the
		// keyword no-result message, then clears the flag so it shows only once.
		if (searchParam != null && searchFromText && (searchParam.getS() == null || searchParam.getS().equals(""))) {
			displayTextNoResultFromText();
			searchFromText = false;
		}
	}

	public static void setFromText(boolean fromText) {
		searchFromText = fromText;
	}

	/**
	 * On large screens the button height is set to 50 in raw layout pixels. The grid is the
	 * default view, and the click handler flips between views by reading the tag; the info toggle
	 * is enabled only in grid view, because only the grid adapter hides bottom infos.
	 */
	private void initTypeView() {
		if (Constants.checkLargeScreen(getActivity())) {
			btnTypeView.setScaleType(ImageView.ScaleType.FIT_XY);
			btnTypeView.getLayoutParams().height = 50;
			((RelativeLayout.LayoutParams) btnTypeView.getLayoutParams()).setMargins(0, 0, 16, 0);
		}

		hasToShowInfosProduct.setEnabled(true);
		btnTypeView.setTag(GRIDVIEW_TAG);
		btnTypeView.setImageResource(R.drawable.blt_view_vignette);
		btnTypeView.setOnClickListener(new View.OnClickListener() {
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

		// Reads the grid adapter, so initAdapter must run first, as it does in init.
		hasToShowInfosProduct.setChecked(!((GridProductAdapter) gridAdapter).isHideBottomInfos());

	}

	private void initGridView(int nbResult) {
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(onItemClickListenerAbsListView);
		gridView.setOnScrollListener(onScrollListenerCustom);
		// A view holds one item listener, so the adapter's listener replaces the one set just
		// above.
		gridView.setOnItemClickListener(((GridProductAdapter) gridAdapter).getOnItemClickListener());
		gridView.setNbResults(nbResult);
	}

	private void initListView(int nbResult) {
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onItemClickListenerAbsListView);
		listView.setOnScrollListener(onScrollListenerCustom);
		listView.setOnItemClickListener(((ListProductAdapter) listAdapter).getOnItemClickListener());
		listView.setNbResults(nbResult);
	}

	/**
	 * Adapters are created once per instance, so updateFragment keeps the pages already loaded.
	 */
	private void initAdapter() {
		if (gridAdapter == null) {
			gridAdapter = new GridProductAdapter(getActivity());
		}

		if (listAdapter == null) {
			listAdapter = new ListProductAdapter(getActivity());
		}
	}

	/**
	 * Server pages are 1-based and adapter pages 0-based. With 20 items per page, a first visible
	 * item of 15 and 10 visible: pagePosition is 15/20+1 = 1, lastInScreen is 25, lastPagePosition
	 * is 25/20+1 = 2, so page 2 is requested if page 1 is already loaded. Only the grid adapter is
	 * checked, but both adapters receive every page.
	 */
	private void initOnScrollListenerCustom() {
		onScrollListenerCustom = new OnScrollListenerCustom(getActivity()) {
			@Override
			public void perfomTaskOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (products != null) {
					int pagePosition = (firstVisibleItem / Constants.getNbItemPageHomeAsInt(getActivity()) + 1);
					int lastInScreen = firstVisibleItem + visibleItemCount;
					int lastPagePosition = lastInScreen / Constants.getNbItemPageHomeAsInt(getActivity()) + 1;

					// Items below the screen, e.g. 60 total minus 25 gives 40.
					text_nb_products_more.setText(String.valueOf(totalItemCount - lastInScreen));

					if (!stopLoading) {

						if (!gridAdapter.isPageLoaded(pagePosition - 1) && !currentlyDownloading) {
							ALog.d("load page  " + pagePosition);
							if (TextUtils.isEmpty(idSelection))
								onCallApiSearchProduct(act, pagePosition);
							else
								onCallApiSelectionProduct(pagePosition);

						}

						// Once the first check has started a request, currentlyDownloading is true
						// and this check starts nothing.
						if (!gridAdapter.isPageLoaded(lastPagePosition - 1) && !currentlyDownloading) {
							ALog.d("load page  " + lastPagePosition);
							if (TextUtils.isEmpty(idSelection))
								onCallApiSearchProduct(act, lastPagePosition);
							else
								onCallApiSelectionProduct(lastPagePosition);
						}
					}
				}
			}
		};
	}

	private void onCallApiSelectionProduct(int pagePosition) {
		if (!currentlyDownloading) {
			currentlyDownloading = true;
			String page = Integer.toString(pagePosition);

			callSelectionApi(page);
		}
	}

	/**
	 * Does nothing when no page size is configured. An exception clears the flag so a later scroll
	 * can retry.
	 */
	private void onCallApiSearchProduct(Activity act, int pagePosition) {
		String nbItemPage = Constants.getNbItemPageHome(act);
		if (nbItemPage != null) {
			final SearchProductAPICall acApiCall = new SearchProductAPICall(getActivity(), 0);

			if (!currentlyDownloading) {
				try {
					currentlyDownloading = true;
					String page = Integer.toString(pagePosition);
					ALog.e("on scroll pagination : " + page);
					// Writes into the shared searchParam, which is also currentParams and the
					// object passed to the advanced search.
					searchParam.setP(page);
					searchParam.setB(nbItemPage);
					String url = searchParam.getUriSearchParam();
					if (url != null) {
						acApiCall.addSearchParameters(url);
						ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(
								act);

						acAPIAsyncTask.setCallback(getCallbackSearchProduct(getActivity(), pagePosition));
						acAPIAsyncTask.showProgressDialog(false);
						acAPIAsyncTask.execute(acApiCall);
					}
				} catch (Exception e) {
					ALog.e(e.getMessage());
					currentlyDownloading = false;
				}
			}

		}
	}

	/**
	 * Both request paths share this callback. A null payload or a fragment that is not visible
	 * only clears the flag; other work runs on the UI thread. A refinement redirects to a
	 * selection fragment using the text after "/selection/". A zero count shows "0 produit" and an
	 * alert. A positive count with an area count of 0 shows the no-result view but still stores
	 * the page.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> getCallbackSearchProduct(final Activity activity,
			final int pagePosition) {

		ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callbackSearchProduct = CheckFragmentACLCallback
				.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

					@Override
					public void onResult(final ACLApiResult<SearchProduct> result) {

						if (result.getResult() != null && isVisible()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (products != null) {
										int productsCount;
										searchProduct = result.getResult();
										productsCount = searchProduct.getCount();
										String refinement = searchProduct.getRefinementMobile();
										if (refinement != null) {
											String idSelection = refinement.split("/selection/")[1];
											((BaseFragmentActivity) activity).loadSearchResultFragment(idSelection);
										} else if (productsCount > 0) {
											if (searchProduct.getArea_count() == 0) {
												displayTextNoResult();
											} else {
												gridView.setNbResults(productsCount);
												listView.setNbResults(productsCount);

												if (productsCount == 1) {
													textNbProductSearchResult.setText(productsCount + " "
															+ getActivity().getString(R.string.product));
												} else {
													textNbProductSearchResult.setText(productsCount + " "
															+ getActivity().getString(R.string.products));

												}
												((GridProductAdapter) gridAdapter).setImgUrl(searchProduct
														.getImg_url());
												((ListProductAdapter) listAdapter).setImgUrl(searchProduct
														.getImg_url());
												gridAdapter.setTotalProductCount(searchProduct.getCount());
												listAdapter.setTotalProductCount(searchProduct.getCount());
											}

											// Stored at index pagePosition-1 in both adapters,
											// which is the index the scroll listener checks with
											// isPageLoaded.
											products.addAll(result.getResult().getProducts());
											gridAdapter.putPage(pagePosition - 1, result.getResult().getProducts());
											listAdapter.putPage(pagePosition - 1, result.getResult().getProducts());

											currentlyDownloading = false;
											
											// E.g. a total of 45 with 20 per page stops after
											// pages of 20, 20 and 5.
											if (searchProduct != null & searchProduct.getCount() == products.size())
												stopLoading = true;
										} else {
											currentlyDownloading = false;
											textNbProductSearchResult.setText("0 produit");

											Crouton.show(getActivity(), getString(R.string.text_no_result), Style.ALERT);
										}
									}
								}
							});

						} else {
							// Clearing the flag lets the next scroll retry the page.
							currentlyDownloading = false;
						}
					}

					@Override
					public void onError() {
						currentlyDownloading = false;
					}
				});

		return new CheckFragmentACLCallback<ACLApiResult<SearchProduct>>(this, callbackSearchProduct);
	}

	/**
	 * AndroidAnnotations binds this to the view whose id matches the method name. A response is
	 * needed first, since the advanced search takes searchProduct; the selection id is passed on
	 * when present.
	 */
	@Click
	void btn_advance_search() {

		if (searchProduct != null) {
			if (getActivity() instanceof BaseFragmentActivity) {
				if (TextUtils.isEmpty(idSelection)) {
					((BaseFragmentActivity) getActivity()).loadAdvancedSearchFragment(searchParam, searchProduct);
				} else {
					((BaseFragmentActivity) getActivity()).loadAdvancedSearchFragment(searchParam, searchProduct,
							idSelection);
				}
			}
		} else {
			CroutonHelper.makeInfo(getActivity(), R.string.text_waiting_result);
		}
	}

	@Click
	void show_info_product() {
		// Toggles the check state first, then applies the new state to the adapter and views.
		hasToShowInfosProduct.toggle();
		checkShowInfoProduct(hasToShowInfosProduct.isChecked());
	}

	/**
	 * Always ends in grid view, since the info setting only affects the grid adapter: a visible
	 * list is swapped for the grid and the button tag is reset to match.
	 */
	private void checkShowInfoProduct(boolean isChecked) {
		// NOTE : Mets a jour l'item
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

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the static flag stops a later instance that was not opened from the text box
		// from inheriting it.
		searchFromText = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context = null;
	}

	private void displayTextNoResult() {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		textNoResult.setVisibility(View.VISIBLE);
	}

	private void displayTextNoResultFromText() {
		textNbProductSearchResult.setVisibility(View.GONE);
		nav_layout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		textNoResult.setVisibility(View.VISIBLE);
		textNoResult.setText(getString(R.string.text_no_result_by_keywords));
	}

	/**
	 * Page and page size go to the constructor, so the extra parameters leave out P and B; the
	 * page string is parsed back into the int that the callback uses as its index.
	 */
	private void callSelectionApi(String page) {
		try {
			SelectionProductAPICall acApiCall = new SelectionProductAPICall(getActivity(), 0,
					idSelection, page, Constants.getNbItemPageHome(getActivity()));

			if (searchParam != null) {
				String url = searchParam.getUriSearchParamWithoutPAndB();
				if (!TextUtils.isEmpty(url))
					acApiCall.addSeachParameters(url);
			}
			ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(
					getActivity());
			acAPIAsyncTask.setCallback(getCallbackSearchProduct(getActivity(), Integer.parseInt(page)));
			acAPIAsyncTask.showProgressDialog(false);
			acAPIAsyncTask.setProgressText("");
			acAPIAsyncTask.execute(acApiCall);
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Re-runs init with the same arguments; the adapters and products are kept, while the scroll
	 * listener, labels and view wiring are rebuilt.
	 */
	public void updateFragment() {
		init();
	}

}
