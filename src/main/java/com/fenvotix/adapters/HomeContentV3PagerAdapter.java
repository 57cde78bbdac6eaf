/*
 * Supplies the pages of a ViewPager: an optional first page listing anicos, then one product grid
 * per category and per brand, and an optional last page showing offer history. instantiateItem
 * chooses among four layouts from hasOfferHistory and hasAnico, builds or reuses an adapter for
 * each position, and caches each list or grid view in listGV under a tag made of title plus
 * position. Grid pages load products lazily: a scroll listener works out the page under the last
 * visible item and starts an async search, and the callback adds the results to the adapter on the
 * UI thread. Sparse arrays keyed by pager position hold the products, adapters, per-page download
 * flags and pagination counters. setData swaps the preferences and clears these caches before
 * notifyDataSetChanged.
 */
package com.fenvotix.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.api.SearchProductAPICall;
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
import java.util.HashMap;
import java.util.List;

/**
 * Page order with anicos: position 0 is the anicos list, then categories, then brands, then
 * history if present. Example: 2 categories, 3 brands and history give count 6 and countViewAnicos
 * 7, so positions are 0 anicos, 1-2 categories, 3-5 brands and 6 history.
 */
public class HomeContentV3PagerAdapter extends PagerAdapter {

	private boolean hasAnico = false;
	private boolean hasOfferHistory = false;
	private Activity activity;
	/**
	 * Each of these sparse arrays is keyed by pager position, not by index within categories or
	 * brands.
	 */
	private SparseArray<List<BrandProduct>> products;
	private SparseArray<Adapter> adapters;
	/**
	 * For each pager position, maps a zero-based page index to true while a request for that page
	 * is in flight.
	 */
	private SparseArray<SparseBooleanArray> isCurrentlyDownloading;
	private SparseIntArray paginations;
	private int count;
	private int countCategories;
	private OnScrollListenerCustom onScrollListenerAnicos = null;
	private LayoutInflater inflater;
	/**
	 * Cache of created list and grid views, keyed by the tag from getCharSequenceTag, so returning
	 * to a page reuses its view.
	 */
	private HashMap<CharSequence, AbsListView> listGV;
	private HomeCategory preferences;
	private Anicos anicos;
	private int countViewAnicos;
	/**
	 * Counts destroyItem calls until the threshold in destroyItem is reached; nothing in this
	 * class resets it afterwards.
	 */
	private int countNbDestroyItem = 0;
	private OnScrollListenerCustom scrollCustom = null;
	private BaseAdapter adapterHistory;

	

	/**
	 * Categories come first, then brands, so countCategories is also the first brand position when
	 * there is no anicos page.
	 */
	public HomeContentV3PagerAdapter(Activity activity, HomeCategory preferences) {
		this.activity = activity;
		this.preferences = preferences;

		countCategories = (this.preferences != null && this.preferences
				.getCategories() != null) ? this.preferences.getCategories()
				.size() : 0;

		count = countCategories
				+ ((this.preferences != null) ? this.preferences.getBrands()
						.size() : 0);

		products = new SparseArray<List<BrandProduct>>();
		adapters = new SparseArray<Adapter>();
		isCurrentlyDownloading = new SparseArray<SparseBooleanArray>();
		paginations = new SparseIntArray();
		
		// The history page is counted only when OfferHistoryUtils has entries at the moment this
		// runs.
		if(OfferHistoryUtils.getOfferHistory().size() > 0){
			hasOfferHistory = true;
			// Add the offer history item in the view pager
			count++;
		}
		
		this.inflater = activity.getLayoutInflater();

		listGV = new HashMap<CharSequence, AbsListView>();
	}
	
	/**
	 * Recomputes the counts the same way as the constructor, then drops the cached adapters,
	 * products, pagination and download flags so that pages are rebuilt from the new preferences.
	 * Views in listGV stay cached.
	 */
	public void setData(HomeCategory preferences){
		this.preferences = preferences;
		countCategories = (this.preferences != null && this.preferences
				.getCategories() != null) ? this.preferences.getCategories()
				.size() : 0;

		count = countCategories
				+ ((this.preferences != null) ? this.preferences.getBrands()
						.size() : 0);
		
		if(OfferHistoryUtils.getOfferHistory().size() > 0){
			hasOfferHistory = true;
			// Add the offer history item in the view pager
			count++;
		}
		
		adapters.clear();
		products.clear();
		paginations.clear();
		clearnDowloadState();
		
		notifyDataSetChanged();
	}

	/**
	 * countViewAnicos adds the anicos page to count, which already includes the history page, so
	 * the anicos page shifts every other position up by one.
	 */
	public HomeContentV3PagerAdapter(Activity activity,
			HomeCategory preferences, boolean hasAnico, Anicos anicos) {

		this(activity, preferences);
		this.hasAnico = hasAnico;
		this.anicos = anicos;
		
		countViewAnicos = count + 1;

	}
	
	/**
	 * Calls setData(preferences) first, so count is already recomputed when countViewAnicos is
	 * derived from it.
	 */
	public void setData(HomeCategory preferences, boolean hasAnico, Anicos anicos){
		this.setData(preferences);
		this.hasAnico = hasAnico;
		this.anicos = anicos;
		
		countViewAnicos = count + 1;
	}

	@Override
	public int getCount() {
		return (hasAnico) ? countViewAnicos : count;
	}

	/**
	 * Views and page keys are both Object arrays of {tag, position}, set in getGridView and
	 * getListView, and a view matches its key only when both entries are equal.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		Object[] objTagArr = (Object[]) view.getTag();
		Object[] objArr = (Object[]) object;

		return (((CharSequence) objArr[0]).equals(((CharSequence) objTagArr[0]))
				&& ((Integer) objArr[1]).equals((Integer) objTagArr[1]));
	}

	/**
	 * Builds the upper-cased page title followed by the position, for example "SHOES3", so the
	 * same title at another position gets a separate cached view.
	 */
	private CharSequence getCharSequenceTag(int position) {
		String strTag = getPageTitle(position).toString() + position;
		CharSequence tag = strTag;
		return tag;
	}
	
	
	/**
	 * Once the threshold is passed, a destroyed page's cached view is removed from the container
	 * and its adapter is detached. The view stays in listGV for later reuse.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		if(listGV != null){
			Log.e("countNbDestroyItem", countNbDestroyItem + "");
			if(countNbDestroyItem < getCount() + 3){
				// Ignore the first getCount() + 3 destroy calls
				countNbDestroyItem++;
			}else{
				Object[] tagArray = (Object[])object;
				container.removeView(listGV.get((CharSequence) tagArray[0]));
				listGV.get((CharSequence) tagArray[0]).setAdapter(null);
			}
		}
	}
	
	/**
	 * Returning POSITION_NONE makes notifyDataSetChanged, which setData calls, destroy and
	 * re-instantiate every page rather than keep any.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return (hasOfferHistory) ? 
				(hasAnico) ? getItemWithAnicosAndWithHistory(
						container, position)
						: getItemWithoutAnicosAndWithHistory(container, position)
				:
			 (hasAnico) ? getItemWithAnicos(
				container, position) : getItemWithoutAnicos(container, position);
		
		
	}

	/**
	 * Sends the last position, countViewAnicos - 1, to the history page and every other position
	 * to the anicos layout.
	 */
	private Object getItemWithAnicosAndWithHistory(ViewGroup container,
			int position) {
		return (position == countViewAnicos - 1) ? getItemHistory(container, position) : getItemWithAnicos(container, position);
	}

	/**
	 * A cached view may still be attached to this container or to another parent. It must be
	 * detached first, because addView throws when a child already has a parent.
	 */
	private void removeViewFromParent(ViewGroup container, View v) {
		if (v.getParent() != null && ((ViewGroup) v.getParent()).equals(container)) {
			container.removeView(v);
		} else if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	/**
	 * Anicos layout: position 0 is the anicos ListView, and any other position is a product grid
	 * whose category or brand index is position - 1.
	 */
	private Object getItemWithAnicos(ViewGroup container, int position) {

		if (position != 0 && products.get(position) == null) {
			products.put(position, new ArrayList<BrandProduct>());
		}
		if (adapters.get(position) == null) {
			
			if(position == 0 && anicos != null){
				AnicosAdapter anicoAdapter = new AnicosAdapter(activity, anicos);
				adapters.put(position, anicoAdapter);
			}else{

				ALog.e("position > 0 with anicos " + position);

				String imgUrl = null;
				// Example with 2 categories: position 1 uses category 0, and position 3 uses brand
				// 3 - 2 - 1 = 0.
				if ((position - 1) < countCategories) {
					imgUrl = preferences.getCategories().get((position - 1))
							.getImg_url();
				} else {
					imgUrl = preferences.getBrands()
							.get((position - countCategories) - 1).getImg_url();
				}
	
				
				ProductAdapter gridAdapter = new GridProductAdapter(activity);
				gridAdapter.setImgUrl(imgUrl);
				adapters.put(position, gridAdapter);
			}

		}
		if (position != 0 && isCurrentlyDownloading.get(position) == null) {
			isCurrentlyDownloading.put(position, new SparseBooleanArray());
		}
		if (position != 0 && paginations.get(position) == 0) {
			paginations.put(position, 0);
		}

		AbsListView v;
		if (position == 0) {

			if (onScrollListenerAnicos == null) {
				onScrollListenerAnicos = new OnScrollListenerCustom(activity) {

					private static final long serialVersionUID = 2844376508841198477L;

					@Override
					public void perfomTaskOnScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				};
			}

			v = getListView(position, (BaseAdapter) adapters.get(position),
					onScrollListenerAnicos);

		} else {

			// A new listener is built on every instantiation. It shares this position's
			// download-flag array and the common paginations array, so the flags survive when the
			// page is recreated.
			MyOnScrollListenerCustom listener =
					new MyOnScrollListenerCustom(activity, position,
							 isCurrentlyDownloading.get(position),
							paginations,
							(ProductAdapter) adapters.get(position));

			v = getGridView(position, (BaseAdapter) adapters.get(position),
					listener);

		}

		removeViewFromParent(container, v);

		// Exceptions from addView are swallowed here, unlike in the other item builders.
		try {
			container.addView(v);
		} catch (Exception e) {
		}
		
		// The returned key is the view's {tag, position} array, which isViewFromObject compares
		// against.
		return v.getTag();
	}
	
	/**
	 * Looks up the cached view by the tag for this position and returns null if that page has not
	 * been instantiated yet.
	 */
	public GridView getItemAtPosition(int position){
		CharSequence tag = getCharSequenceTag(position);
		
		return (GridView) listGV.get(tag);
	}

	/**
	 * Reuses the cached grid for this tag or inflates a new one, then rebinds the adapter, scroll
	 * listener and tag each time, because a reused grid may have had its adapter set to null by
	 * destroyItem.
	 */
	private GridView getGridView(int position, BaseAdapter adapter,
			OnScrollListenerCustom listener) {
		CharSequence tag = getCharSequenceTag(position);

		GridView gridView;

		if (listGV.containsKey(tag)) {
			gridView = (GridView) listGV.get(tag);
		} else {
			gridView = (GridView) inflater.inflate(
					R.layout.sub_screen_product_grid, null);
			listGV.put(tag, gridView);
		}

		gridView.setAdapter(adapter);
		// Item clicks are wired only for product grids, so the history grid gets no click listener
		// here.
		if(adapter instanceof GridProductAdapter){
			gridView.setOnItemClickListener(((GridProductAdapter)adapter).getOnItemClickListener());
		}
		gridView.setOnScrollListener(listener);
		gridView.setTag(new Object[] { tag, position });
		
		ALog.e(" tag : " + tag + " position : " + position);

		return gridView;
	}

	/**
	 * Same reuse and rebinding pattern as getGridView, but for the anicos ListView, which is
	 * inflated without dividers.
	 */
	private ListView getListView(int position, BaseAdapter adapter,
			OnScrollListenerCustom listener) {
		CharSequence tag = getCharSequenceTag(position);

		ListView listview;
		if (listGV.containsKey(tag)) {
			listview = (ListView) listGV.get(tag);
		} else {
			listview = (ListView) activity.getLayoutInflater().inflate(
					R.layout.listview_no_scrollbar, null);
			listview.setDivider(null);
			listview.setDividerHeight(0);
			listGV.put(tag, listview);
		}

		listview.setAdapter(adapter);
		if(adapter instanceof AnicosAdapter){
			listview.setOnItemClickListener(((AnicosAdapter)adapter).getOnItemClickListener());
		}
		listview.setOnScrollListener(listener);
		listview.setTag(new Object[] { tag, position });
		return listview;
	}

	/**
	 * Layout without anicos: the position indexes categories directly, then brands, with no
	 * offset.
	 */
	private Object getItemWithoutAnicos(ViewGroup container, int position) {

		 if (products.get(position) == null) {
			 products.put(position, new ArrayList<BrandProduct>());
		 }
		 if (adapters.get(position) == null) {
			 String imgUrl = null;
			 if (position < countCategories) {
				 imgUrl =
				 preferences.getCategories().get(position).getImg_url();
			 } else {
				 imgUrl =
				 preferences.getBrands().get(position - countCategories)
				 .getImg_url();
			 }
	
				ProductAdapter gridAdapter = new GridProductAdapter(activity);
				gridAdapter.setImgUrl(imgUrl);
				adapters.put(position, gridAdapter);
		 }
		 if (isCurrentlyDownloading.get(position) == null) {
			 isCurrentlyDownloading.put(position, new
			 SparseBooleanArray());
		 }
		 if (paginations.get(position) == 0) {
			 paginations.put(position, 0);
		 }
	
		 MyOnScrollListenerCustom listener =
			         new MyOnScrollListenerCustom(activity, position,
			         isCurrentlyDownloading.get(position),
			         paginations, (ProductAdapter) adapters.get(position));
	
		 AbsListView v = getGridView(position, (BaseAdapter)
		 adapters.get(position), listener);

		removeViewFromParent(container, v);

		container.addView(v);

		return v.getTag();
	}

	/**
	 * The history adapter is rebuilt from ViewUtils on each instantiation, while its scroll
	 * listener is created once and reused.
	 */
	private Object getItemHistory(ViewGroup container, int position) {
		
		adapterHistory = ViewUtils.getOfferHistoryAdapter(activity);
		
		if(scrollCustom == null){
			scrollCustom = ViewUtils.getSimpleOnScrollListenerCustom(activity);
		}

		AbsListView v = getGridView(position, adapterHistory, scrollCustom);

		removeViewFromParent(container, v);

		container.addView(v);

		return v.getTag();
	}
	
	/**
	 * Here the history page is the last position, count - 1, because there is no anicos page.
	 */
	private Object getItemWithoutAnicosAndWithHistory(ViewGroup container,
			int position) {
		return (position == count - 1) ? getItemHistory(container, position) : getItemWithoutAnicos(container, position);
	}

	/**
	 * The history title is a fixed literal, and the anicos title comes from resources. Every title
	 * is upper-cased, which also shapes the view cache tags.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		if (hasAnico) {
			if(hasOfferHistory && position == countViewAnicos - 1){
				title = "des offres";
			}else{
				title = position == 0 ? (String) activity
						.getText(R.string.title_anicos_home)
						: (String) getTitleWithoutAnico(position - 1);
			}
		} else {
			if(hasOfferHistory && position == count - 1){
				title = "des offres";
			}else{
				title = (String) getTitleWithoutAnico(position);
			}
		}

		return title.toUpperCase();
	}

	/**
	 * Takes a position relative to categories plus brands and returns an empty string when the
	 * position is past the last brand.
	 */
	private CharSequence getTitleWithoutAnico(int position) {
		String categoryName;

		if (preferences != null
				&& preferences.getCategories() != null
				&& position < countCategories) {
			categoryName = preferences.getCategories().get(position)
					.getCategoryName();
		} else {
			int positionInBrands = position - countCategories;
			categoryName = (preferences != null
					&& preferences.getBrands() != null && preferences
					.getBrands().size() > positionInBrands) ? preferences
					.getBrands().get(positionInBrands).getBrandName() : "";
		}
		
		return categoryName;
	}

	/**
	 * Turns a pager position into search parameters. It removes the anicos offset, then formats
	 * the brand or category search constant with the URL-encoded UTF-8 term, the page number and
	 * the page size. A category uses its A parameter when present and M otherwise. A brand always
	 * uses M.
	 */
	private String getUrlParamsSearchProduct(int position, int pagination,
			int nbItemPerPage) throws UnsupportedEncodingException {

		SearchBrand searchBrand = null;
		SearchCategory searchCategory = null;

		int pos = position;

		if (hasAnico) {
			pos = pos - 1;
		}

		if (pos < countCategories) {
			searchCategory = preferences.getCategories().get(pos);
		} else if (pos >= countCategories) {
			searchBrand = preferences.getBrands().get(pos - countCategories);
		}

		String params = "";

		if (searchBrand != null) {

			params = String.format(
					Constants.PARAM_BRAND_SEARCH,
					URLEncoder.encode(searchBrand.getSearchParam().getM(),
							"utf-8"), pagination, nbItemPerPage);

		} else if (searchCategory != null) {
			params = String.format(
					Constants.PARAM_FACET_SEARCH,
					URLEncoder.encode(searchCategory.getSearchParam().getA() != null ?
							searchCategory.getSearchParam().getA() :
								searchCategory.getSearchParam().getM(), "utf-8"),
					pagination, nbItemPerPage);
		}

		return params;
	}

	/**
	 * Builds the completion callback for one page request. The result is applied on the UI thread,
	 * and the download flag for the page is cleared on success, on a null result or on error.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> getCallbackSearchProduct(
			final Activity activity, final int position, final int pagePosition) {
		ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callbackSearchProduct = new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

			@Override
			public void onResult(final ACLApiResult<SearchProduct> result) {
				if (result.getResult() != null) {

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							// If setData cleared the adapters while the request was running, the
							// result is dropped.
							if(adapters.get(position) != null){

								ALog.d("There is "
										+ result.getResult()
												.getCount() + " total product for this list");
	
								// Counts completed pages per position. The products go both into
								// the plain list and into the adapter's page slot at pagePosition.
								int pagination = paginations.get(position) + 1;
	
								paginations.put(position, pagination);
	
								products.get(position).addAll(
										result.getResult().getProducts());
	
								ProductAdapter adapter = (ProductAdapter) adapters
										.get(position);
	
								adapter.setTotalProductCount(result.getResult()
										.getCount());
	
								ALog.d("Insert page " + pagePosition
										+ " in adapter");
	
								adapter.putPage(pagePosition, result.getResult()
										.getProducts());
	
								isCurrentlyDownloading.get(position).put(
										pagePosition, false);

							}
						}
					});
				} else {
					isCurrentlyDownloading.get(position).put(pagePosition,
							false);

				}

			}

			@Override
			public void onError() {
				isCurrentlyDownloading.get(position).put(pagePosition,
						false);
			}
		};
		return callbackSearchProduct;
	}

	/**
	 * Scroll listener for product grids. It loads the page under the last visible item unless that
	 * page is already loaded or being downloaded.
	 */
	private class MyOnScrollListenerCustom extends OnScrollListenerCustom {

		private static final long serialVersionUID = 3977289923950104810L;

		private ProductAdapter adapter;
		private SparseIntArray paginations;
		private SparseBooleanArray isCurrentlyDownloading;

		public MyOnScrollListenerCustom(Activity activity) {
			super(activity);
		}

		/**
		 * The position argument is not stored, because perfomTaskOnScroll reads the position from
		 * the view's tag.
		 */
		private MyOnScrollListenerCustom(Activity act, int position,
				SparseBooleanArray isCurrentlyDownloading,
				SparseIntArray paginations, ProductAdapter adapter) {
			super(act);
			this.paginations = paginations;
			this.isCurrentlyDownloading = isCurrentlyDownloading;
			this.adapter = adapter;
		}

		/**
		 * page1 and page2 are zero-based page indexes. When they are equal, only one request is
		 * made. Each page that is not loaded gets its own SearchProductAPICall and async task, and
		 * the API page number is pagePosition + 1.
		 */
		private void loadPages(int position, int page1, int page2, int nbItemPage,
				int totalItemCount) throws UnsupportedEncodingException {
			

			int[] pages;

			if (page1 == page2) {
				pages = new int[] { page1 };
			} else {
				pages = new int[] { page1, page2 };
			}

			for(final int pagePosition : pages){

				final SearchProductAPICall acApiCall = new SearchProductAPICall(
						HomeContentV3PagerAdapter.this.activity, 0);

				if(!adapter.isPageLoaded(pagePosition)){
					String url = getUrlParamsSearchProduct(position,
							pagePosition + 1, nbItemPage);
	
					acApiCall.addSearchParameters(url);
	
					ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(
							(Activity) act);
	
					acAPIAsyncTask.setCallback(getCallbackSearchProduct(
							(Activity) act, position, pagePosition));
	
					acAPIAsyncTask.showProgressDialog(false);
					acAPIAsyncTask.execute(acApiCall);
				}
			}

			
		}

		/**
		 * Example with 10 items per page: firstVisibleItem 15 and visibleItemCount 6 give
		 * lastInScreen 21, so page index 2 (API page 3) is requested if it is neither loaded nor
		 * flagged.
		 */
		@Override
		public void perfomTaskOnScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

				if(adapter != null && view.getTag() != null){
				
					Object[] objArr = (Object[]) view.getTag();
					int position = (Integer) objArr[1];
					
					int lastInScreen = firstVisibleItem + visibleItemCount;
					int lastPagePosition = lastInScreen / Constants.getNbItemPageHomeAsInt(HomeContentV3PagerAdapter.this.activity);
					
					int pagePosition = (lastInScreen) / Constants.getNbItemPageHomeAsInt(HomeContentV3PagerAdapter.this.activity);
	
					if (!adapter.isPageLoaded(pagePosition)
							&& !isCurrentlyDownloading.get(pagePosition)) {
	
						int nbItemPage = Constants.getNbItemPageHomeAsInt(act);
						try {
	
							loadPages(position, pagePosition, lastPagePosition,
									nbItemPage, totalItemCount);
							
							// The flag is set after the tasks are started, and the callback resets
							// it when a result or error arrives.
							isCurrentlyDownloading.put(pagePosition, true);
	
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							// When encoding fails, the flag is cleared so a later scroll can try
							// the page again.
							isCurrentlyDownloading.put(pagePosition, false);
						}
					}
				}
			

		}
	}
	
	/**
	 * Clears the flags inside each per-position array but keeps the arrays themselves, because
	 * existing scroll listeners hold references to them.
	 */
	public void clearnDowloadState(){
		for (int i = 0; i < isCurrentlyDownloading.size(); i++) {
			isCurrentlyDownloading.valueAt(i).clear();
		}
	}

}
