/*
 * Supplies the pages of a swipeable home screen: an optional leading anicos list, one product grid
 * per brand and then one per category from a HomeCategory, and an optional trailing offer history
 * grid that is shown when OfferHistoryUtils holds entries at construction. Each page position
 * lazily gets an adapter, plus a product list, a download flag and a load counter, all kept in
 * sparse arrays keyed by position. Scroll listeners on the grid pages work out which result pages
 * are on screen and request any missing ones through SearchProductAPICall. The request callback
 * then fills the adapter on the UI thread. clearDatas resets all of this for a new HomeCategory,
 * optionally with a new anicos page.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.android.acl.api.ACLApiCallAbstract;
import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.api.SearchProductAPICall;
import com.fenvotix.fragment.AnicosListFragment;
import com.fenvotix.fragment.GridProductFragment;
import com.fenvotix.interfaces.OnScrollListenerCustom;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.model.account.HomeCategory;
import com.fenvotix.model.account.SearchBrand;
import com.fenvotix.model.account.SearchCategory;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.util.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the home tabs: optional anicos page, brands, categories and optional offer history.
 */
public class HomeContentFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private Activity activity;

	/**
	 * Source of the brand and category lists; page positions map to brands first, then to
	 * categories.
	 */
	private HomeCategory preferences;

	/**
	 * Number of pages without the anicos page: brands plus categories, plus one when the history
	 * page is shown.
	 */
	private int count;

	/**
	 * Brand count, which is 0 when the brand list is null; positions below it are brands and the
	 * rest are categories.
	 */
	private int countBrands;

	/**
	 * Products received for each page position; the search callback appends every loaded page to
	 * the list for its position.
	 */
	private SparseArray<List<BrandProduct>> products;

	/**
	 * Adapter for each position, created the first time that position is requested and reused by
	 * later fragments for it.
	 */
	private SparseArray<Adapter> adapters;

	/**
	 * Per-position flag that is set while a search request is in flight, so scrolling does not
	 * start overlapping requests for the same tab.
	 */
	private SparseBooleanArray isCurrentlyDownloading;

	/**
	 * Per-position count of result pages received, incremented in the search callback.
	 */
	private SparseIntArray paginations;

	private Anicos anicos;

	private boolean hasAnico = false;

	private boolean hasOfferHistory = false;

	/**
	 * Total page count when the anicos page is present, which is count plus one; clearDatas
	 * without anicos sets it to -1.
	 */
	private int countViewAnicos;

	/**
	 * Shared adapter for the history page, built once and refreshed on later requests.
	 */
	private BaseAdapter adapterHistory;

	/**
	 * No-op scroll listener reused for every anicos list fragment.
	 */
	private OnScrollListenerCustom onScrollListenerAnicos = null;

	private OnScrollListenerCustom scrollCustom = null;

	/**
	 * Offer history is checked only here, and clearDatas keeps the hasOfferHistory value found at
	 * construction. getCategories must not return null, while a null brand list counts as zero
	 * brands.
	 */
	public HomeContentFragmentPagerAdapter(FragmentManager fm, Activity activity, HomeCategory preferences) {
		super(fm);
		this.activity = activity;
		this.preferences = preferences;
		this.countBrands = this.preferences.getBrands() != null ? this.preferences.getBrands().size() : 0;
		this.count = this.countBrands + this.preferences.getCategories().size();
		this.products = new SparseArray<List<BrandProduct>>();
		this.adapters = new SparseArray<Adapter>();
		this.isCurrentlyDownloading = new SparseBooleanArray();
		this.paginations = new SparseIntArray();
		if (OfferHistoryUtils.getOfferHistory().size() > 0) {
			hasOfferHistory = true;
			this.count++;
		}
	}

	/**
	 * Adds a leading anicos page, so grid positions shift up by one and getCount returns
	 * countViewAnicos.
	 */
	public HomeContentFragmentPagerAdapter(FragmentManager fragmentManager, Activity activity, HomeCategory preferences,
			boolean hasAnico, Anicos anicos) {
		this(fragmentManager, activity, preferences);
		this.hasAnico = hasAnico;
		this.anicos = anicos;
		countViewAnicos = this.count + 1;
	}

	/**
	 * Picks one of four position layouts from the two flags. For example, with 2 brands, 3
	 * categories, history and anicos: position 0 is anicos, 1-2 are brands, 3-5 are categories and
	 * 6 is history.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (hasOfferHistory) {
			if (hasAnico)
				fragment = getItemWithAnicosAndWithHistory(position);
			else
				fragment = getItemWithoutAnicosAndWithHistory(position);
		} else {
			if (hasAnico)
				fragment = getItemWithAnicos(position);
			else
				fragment = getItemWithoutAnicos(position);

		}
		return fragment;
	}

	private Fragment getItemWithAnicosAndWithHistory(int position) {
		Fragment fragment = null;
		if (position == countViewAnicos - 1)
			fragment = getItemHistory(position);
		else
			fragment = getItemWithAnicos(position);
		return fragment;
	}

	/**
	 * Position 0 is the anicos list. Any other position p maps to brand p-1 or, past the brands,
	 * to category p-1-countBrands; with 2 brands, position 3 gives category 0.
	 */
	private Fragment getItemWithAnicos(int position) {
		Fragment fragment = null;
		if (position != 0 && products.get(position) == null)
			products.put(position, new ArrayList<BrandProduct>());
		if (adapters.get(position) == null) {
			if (position == 0) {
				AnicosAdapter anicoAdapter = new AnicosAdapter(activity, anicos);
				adapters.put(position, anicoAdapter);
			} else {
				ALog.e("position > 0 with anicos " + position);
				String img_url = null;
				if ((position - 1) < countBrands)
					img_url = preferences.getBrands().get(position - 1).getImg_url();
				else
					img_url = preferences.getCategories().get(position - countBrands - 1).getImg_url();
				ProductAdapter gridAdapter = new GridProductAdapter(activity);
				gridAdapter.setImgUrl(img_url);
				adapters.put(position, gridAdapter);
			}
		}
		// SparseBooleanArray.get returns false for an absent key, so this writes false only where
		// no true flag exists, which leaves an in-flight download marked.
		if (position != 0 && !isCurrentlyDownloading.get(position))
			isCurrentlyDownloading.put(position, false);
		// A missing key reads as 0, so this stores an explicit 0 only when no page has been
		// counted yet.
		if (position != 0 && paginations.get(position) == 0) {
			paginations.put(position, 0);
		}
		if (position == 0) {
			if (onScrollListenerAnicos == null)
				onScrollListenerAnicos = new OnScrollListenerCustom(activity) {

					@Override
					public void perfomTaskOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

				};
			fragment = AnicosListFragment.newInstance(adapters.get(position), onScrollListenerAnicos);
		} else {
			// A new listener is made for each fragment, but it shares the adapter-wide flag and
			// pagination maps, so that state outlives fragment recreation.
			OnScrollListenerCustom listener = new MyOnScrollListenerCustom(activity, position,
					isCurrentlyDownloading, paginations, (ProductAdapter) adapters.get(position));
			fragment = GridProductFragment.newInstance(position, adapters, listener);
		}
		return fragment;
	}

	/**
	 * Layout without the anicos page: position p maps directly to brand p, or to category
	 * p-countBrands once p reaches the brand count.
	 */
	private Fragment getItemWithoutAnicos(int position) {
		Fragment fragment = null;
		if (products.get(position) == null)
			products.put(position, new ArrayList<BrandProduct>());
		if (adapters.get(position) == null) {
			String img_url = null;
			if (position < countBrands)
				img_url = preferences.getBrands().get(position).getImg_url();
			else
				img_url = preferences.getCategories().get(position - countBrands).getImg_url();
			ProductAdapter gridAdapter = new GridProductAdapter(activity);
			gridAdapter.setImgUrl(img_url);
			adapters.put(position, gridAdapter);
		}

		if (!isCurrentlyDownloading.get(position)) {
			isCurrentlyDownloading.put(position, false);
		}
		if (paginations.get(position) == 0) {
			paginations.put(position, 0);
		}
		OnScrollListenerCustom listener = new MyOnScrollListenerCustom(activity, position, isCurrentlyDownloading,
				paginations, (ProductAdapter) adapters.get(position));
		fragment = GridProductFragment.newInstance(position, adapters, listener);
		return fragment;
	}

	/**
	 * The position is not used here; every history fragment shares one adapter and one scroll
	 * listener.
	 */
	private Fragment getItemHistory(int position) {
		if (adapterHistory == null)
			adapterHistory = ViewUtils.getOfferHistoryAdapter(activity);
		else
			adapterHistory.notifyDataSetChanged();
		if (scrollCustom == null)
			scrollCustom = ViewUtils.getSimpleOnScrollListenerCustom(activity);
		return ViewUtils.getSimpleGridProductFragment(adapterHistory, scrollCustom);
	}

	/**
	 * The history page is the last one, at count-1.
	 */
	private Fragment getItemWithoutAnicosAndWithHistory(int position) {
		Fragment fragment = null;
		if (position == count - 1)
			fragment = getItemHistory(position);
		else
			fragment = getItemWithoutAnicos(position);
		return fragment;
	}

	@Override
	public int getCount() {
		if (hasAnico)
			return countViewAnicos;
		return count;
	}

	/**
	 * Titles come from brand or category names, shifted by one when the anicos page leads. The
	 * history page gets a fixed literal that differs between the two layouts, and every title is
	 * upper-cased.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		if (hasAnico) {
			if (hasOfferHistory) {
				if (position == countViewAnicos - 1) {
					title = "produits";
				} else {
					if (position == 0)
						title = (String) activity.getText(R.string.title_anicos_home);
					else
						title = (String) getTitleWithoutAnico(position - 1);
				}
			} else {
				if (position == 0)
					title = (String) activity.getText(R.string.title_anicos_home);
				else
					title = (String) getTitleWithoutAnico(position - 1);
			}
		} else {
			if (hasOfferHistory) {
				if (position == count - 1) {
					title = "des offres";
				} else
					title = (String) getTitleWithoutAnico(position);
			} else
				title = (String) getTitleWithoutAnico(position);
		}
		return title.toUpperCase();
	}

	private CharSequence getTitleWithoutAnico(int position) {
		String category_name = "";
		if (position < countBrands)
			category_name = preferences.getBrands().get(position).getBrandName();
		else
			category_name = preferences.getCategories().get(position - countBrands).getCategoryName();
		return category_name;
	}

	/**
	 * Builds the completion handler for one page request. Results are applied on the UI thread,
	 * and only while an adapter still exists for the position, so a response that arrives after
	 * clearDatas has emptied the adapters is dropped. Every other path clears the position's
	 * download flag; clearDatas has already cleared those flags.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> getCallbackSearchProduct(
			final Activity activity, final int position, final int pagePosition) {
		ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callbackSearchProduct = new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

			@Override
			public void onResult(ACLApiResult<SearchProduct> result) {
				if (result.getResult() != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (adapters.get(position) != null) {
								int paginationAfterLoad = paginations.get(position) + 1;
								paginations.put(position, paginationAfterLoad);
								// The product list is created alongside the adapter in getItem, so
								// it exists whenever the adapter check above passes.
								products.get(position).addAll(result.getResult().getProducts());
								ProductAdapter adapter = (ProductAdapter) adapters.get(position);
								adapter.setTotalProductCount(result.getResult().getCount());
								ALog.d("Insert page " + pagePosition + " in adapter");
								// The page is stored by its index, so pages can arrive in any
								// order; paginations only counts arrivals.
								adapter.putPage(pagePosition, result.getResult().getProducts());
								isCurrentlyDownloading.put(position, false);
							}
						}
					});
				} else
					isCurrentlyDownloading.put(position, false);
			}

			@Override
			public void onError() {
				isCurrentlyDownloading.put(position, false);
			}
		};
		return callbackSearchProduct;
	}

	/**
	 * Turns an adapter position back into a brand or category index, undoing the anicos offset. It
	 * then formats query parameters from the URL-encoded search value, the page index and the page
	 * size. Categories use getA when it is non-null, otherwise getM, and the result stays empty if
	 * neither branch applies.
	 */
	private String getUrlParamsSearchProduct(int position, int pagination, int nbItemPerPage)
			throws UnsupportedEncodingException {
		String params = "";
		SearchBrand searchBrand = null;
		SearchCategory searchCategory = null;
		if (hasAnico)
			position -= 1;
		if (position < countBrands)
			searchBrand = preferences.getBrands().get(position);
		else if (position >= countBrands)
			searchCategory = preferences.getCategories().get(position - countBrands);
		if (searchBrand != null) {
			params = String.format(Constants.PARAM_BRAND_SEARCH,
					URLEncoder.encode(searchBrand.getSearchParam().getM(), "utf-8"), pagination, nbItemPerPage);
		} else if (searchCategory != null) {
			params = String.format(
					Constants.PARAM_FACET_SEARCH,
					URLEncoder.encode(searchCategory.getSearchParam().getA() != null ? searchCategory.getSearchParam()
							.getA() : searchCategory.getSearchParam().getM(), "utf-8"), pagination, nbItemPerPage);
		}
		return params;
	}

	/**
	 * Rebinds the adapter to new preferences and drops every cached adapter, product list, flag
	 * and counter, so fragments built afterwards start again from page zero. The anicos page is
	 * switched off; the overload below turns it back on.
	 */
	public void clearDatas(HomeCategory preferences) {
		this.preferences = preferences;
		this.countBrands = this.preferences.getBrands() != null ? this.preferences.getBrands().size() : 0;
		this.count = this.countBrands + this.preferences.getCategories().size();
		if (hasOfferHistory)
			this.count++;
		products.clear();
		adapters.clear();
		isCurrentlyDownloading.clear();
		paginations.clear();
		hasAnico = false;
		anicos = null;
		countViewAnicos = -1;
	}

	/**
	 * Must call the other overload first, because countViewAnicos is derived from the count it
	 * recomputes.
	 */
	public void clearDatas(HomeCategory preferences, Anicos anicos) {
		clearDatas(preferences);
		hasAnico = true;
		this.anicos = anicos;
		countViewAnicos = this.count + 1;
	}

	/**
	 * Clears every download flag, so the next scroll on any tab can issue requests again.
	 */
	public void clearnDowloadState() {
		isCurrentlyDownloading.clear();
	}

	/**
	 * Besides the state adapter's own handling, the fragment is removed from its manager.
	 * commitAllowingStateLoss lets this run after the activity state has been saved, but then the
	 * removal is not recorded in that saved state.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentManager manager = ((Fragment) object).getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.remove((Fragment) object);
		trans.commitAllowingStateLoss();
	}

	/**
	 * Loads result pages on scroll for one grid tab. It shares the outer adapter's flag and
	 * pagination maps and holds that tab's ProductAdapter; the tab position is read from the list
	 * view's tag.
	 */
	private class MyOnScrollListenerCustom extends OnScrollListenerCustom {

		private static final long serialVersionUID = -6330957981329983308L;

		private SparseIntArray paginations;

		private SparseBooleanArray isCurrentlyDownloading;

		private ProductAdapter adapter;

		public MyOnScrollListenerCustom(Activity activity) {
			super(activity);
		}

		private MyOnScrollListenerCustom(Activity activity, int position, SparseBooleanArray isCurrentlyDownloading,
				SparseIntArray paginations, ProductAdapter adapter) {
			super(activity);
			this.paginations = paginations;
			this.isCurrentlyDownloading = isCurrentlyDownloading;
			this.adapter = adapter;
		}

		/**
		 * Requests the first and last visible pages, or just one when they are the same page, and
		 * skips any page already loaded. Each request gets its own callback, which clears the
		 * tab's download flag, so with two requests the first one to finish reopens loading.
		 */
		private void loadPages(int position, int firstPagePosition, int lastPagePosition, int nbItemPage,
				int totalItemCount) throws UnsupportedEncodingException {
			int[] pages = null;
			if (firstPagePosition == lastPagePosition)
				pages = new int[] { firstPagePosition };
			else
				pages = new int[] { firstPagePosition, lastPagePosition };
			for (int pagePosition : pages) {
				ACLApiCallAbstract acApiCall = new SearchProductAPICall(activity, 0);
				if (!adapter.isPageLoaded(pagePosition)) {
					String url = getUrlParamsSearchProduct(position, pagePosition, nbItemPage);
					((SearchProductAPICall) acApiCall).addSearchParameters(url);
					ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(
							act);
					acAPIAsyncTask.setCallback(getCallbackSearchProduct(act, position, pagePosition));
					acAPIAsyncTask.showProgressDialog(false);
					acAPIAsyncTask.execute(acApiCall);
				}

			}
		}

		/**
		 * Page indices come from integer division by the page size. With 20 items per page, first
		 * visible item 35 and 10 visible items give pages 35/20=1 and 45/20=2. A request starts
		 * only when one of these pages is unloaded and the tab has no download in flight; the flag
		 * is set before loading and reset if URL encoding fails.
		 */
		@Override
		public void perfomTaskOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (adapter != null && view.getTag() != null) {
				int position = ((Integer) view.getTag()).intValue();
				int firstPagePosition = firstVisibleItem / (Constants.getNbItemPageHomeAsInt(activity));
				int lastInScreen = firstVisibleItem + visibleItemCount;
				int lastPagePosition = lastInScreen / (Constants.getNbItemPageHomeAsInt(activity));
				if ((!adapter.isPageLoaded(firstPagePosition) || !adapter.isPageLoaded(lastPagePosition))
						&& !isCurrentlyDownloading.get(position)) {
					int nbItemPage = Constants.getNbItemPageHomeAsInt(act);
					SearchProductAPICall acApiCall = new SearchProductAPICall(activity, 0);
					if ((!adapter.isPageLoaded(firstPagePosition) || !adapter.isPageLoaded(lastPagePosition))
							&& !isCurrentlyDownloading.get(position)) {
						isCurrentlyDownloading.put(position, true);
						try {
							loadPages(position, firstPagePosition, lastPagePosition, nbItemPage, totalItemCount);
						} catch (UnsupportedEncodingException e) {
							isCurrentlyDownloading.put(position, false);
						}
					}
				}
			}
		}
	}
}
