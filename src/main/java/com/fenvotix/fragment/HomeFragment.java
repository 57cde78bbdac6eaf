/*
 * Runs the app's home screen as an AndroidAnnotations fragment: once the views are injected, init
 * loads account preferences, shows the action bar and, unless Constants.LOCK_FRAGMENT_INIT is set,
 * sizes the banner pager, fills the product gallery and queries sales and anicos. The gallery
 * shows either the offer history in reverse order or the result of a top-sales search. Anicos come
 * from the account cache or the network, and filling them starts a self-restarting timer that
 * advances the pager every 4 seconds. A touch pauses that loop for 15 seconds. onPause stops both
 * timers, onResume restarts scrolling, and onActivityResult marks preferences for reload on the
 * next onStart.
 */
package com.fenvotix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.AnicosAdapter;
import com.fenvotix.adapters.AnicosImagePagerAdapter;
import com.fenvotix.adapters.GalleryPreferedProductsAdapter;
import com.fenvotix.api.SearchProductAPICall;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.ImgItem;
import com.fenvotix.model.Preferences;
import com.fenvotix.model.account.Anico;
import com.fenvotix.model.account.Anicos;
import com.fenvotix.model.account.SearchParam;
import com.fenvotix.model.account.SearchProduct;
import com.fenvotix.util.ALog;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.util.XitiHelper;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Home screen: anicos carousel, prefered products or top sales,
 * and shortcuts to the other parts of the app
 */
@EFragment(R.layout.screen_home_v4)
public class HomeFragment extends Fragment {
	/**
	 * Milliseconds between automatic pager advances; the 1000 ms tick passed with it only drives
	 * the empty onTick.
	 */
	private final int ANICOS_SCROLLING_DELAY = 4000;
	/**
	 * Milliseconds without a user touch before auto-scrolling resumes.
	 */
	private final int TIME_SINCE_LAST_USER_SCROLL = 15000;

	private AnicosAdapter anicoAdapter = null;
	private Anicos anicos = null;
	/**
	 * scrollingTimer is only built in initTimer, so it stays null until anicos are shown;
	 * timerAfterTouchedByUser is built in init.
	 */
	private CountDownTimer scrollingTimer, timerAfterTouchedByUser;
	private ArrayList<Anico> items;
	/**
	 * Starts true, is cleared by onPause and set again by populateViewAux1, so init only calls
	 * populateViewAux2 when views are rebuilt after a pause.
	 */
	private boolean hasLoaded = true;
	/**
	 * Set by onActivityResult on result code 200 and consumed once by onStart.
	 */
	private boolean needToReloadPrefs = false;
	private int currentPosition = 0, index = 0;
	private SearchProduct topSales;

	@ViewById
	View divider_anicos_home_v4, divider_discount_sales_home_v4;
	@ViewById
	CirclePageIndicator circle_pager_indicator_image_anicos;
	@ViewById
	ViewPager pager_image_anicos;
	@ViewById
	LinearLayout layout_anicos, layout_discount_sales, layout_destock_flash,
			layout_full_catalog;
	@ViewById
	TextView text_prefered_products, text_discount_sales,
			text_flash_sales_home_v4, text_destock_home_v4;
	@ViewById
	Gallery gallery_prefered_products;


	/**
	 * The arguments bundle carries a "load_preferences" flag set to true.
	 */
	public HomeFragment() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("load_preferences", true);
		setArguments(bundle);

	}

	@AfterViews
	void init() {
		loadPreferences();
		((BaseFragmentActivity) getActivity()).getSupportActionBar().show();
		((BaseFragmentActivity) getActivity()).getSupportActionBar()
				.setTitle(R.string.accueil);

		// With the lock set, only preferences and the action bar are handled; the sizing, gallery,
		// anicos and sales steps are skipped.
		if (!Constants.LOCK_FRAGMENT_INIT) {

			if (!hasLoaded)
				populateViewAux2();

			// Built before loadAnicos because the pager's touch listener from initTimer cancels
			// and restarts this timer, and loadAnicos can reach initTimer synchronously when
			// anicos are cached.
			timerAfterTouchedByUser = new CountDownTimer(
                    TIME_SINCE_LAST_USER_SCROLL, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// scrollingTimer exists here, since only the touch listener installed by
					// initTimer starts this timer.
					scrollingTimer.start();

				}
			};

			initAnicoSize();
			populatePreferedProducts();
			loadAnicos();
			initSalesView();

		}

	}

	/**
	 * Shifts the gallery left by a computed margin so items line up with the screen edge. Example
	 * at density 2 on a normal screen: widthItem = 360, margin = 10, so a 1080 px screen gives
	 * 1080 - 360 - 20 = 700 and a left margin of -700. When the screen is no wider than an item
	 * (300 px) it gives 150 - 180 - 10 = -40, so the left margin becomes +40.
	 */
	private void updateDisposition() {
		// Le Margin change suivant la largeur de l'ecran
		int margin, widthItem, widthScreen;
		// Le diplay nous donnera la largeur de l'ecran, puis on remplace le
		// margin par sa valeur
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		widthScreen = outMetrics.widthPixels;
		if (Constants.checkLargeScreen(getActivity())) {
			widthItem = getsize(230);
		} else {
			widthItem = getsize(180);
		}
		margin = getsize(5);
		if (widthScreen <= widthItem) {
			margin = (widthScreen / 2) - (widthItem / 2) - margin;
		} else {
			margin = widthScreen - widthItem - (margin * 2);
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery_prefered_products
				.getLayoutParams();
		mlp.setMargins(-margin, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);
	}

	/**
	 * Converts dp to pixels and rounds by adding 0.5 before the int cast; at density 1.5, 5 dp
	 * gives 7.5 + 0.5 = 8.
	 */
	public int getsize(int pixel) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int fpixels = (int) (pixel * metrics.density + 0.5);
		return fpixels;
	}

	/**
	 * Sizes the anicos pager to the screen width
	 */
	private void initAnicoSize() {
		int height, width;
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		width = outMetrics.widthPixels;
		// The pager keeps a fixed 2.04 width-to-height ratio; a 1080 px wide screen gives a height
		// of 529.
		height = (int) (width / 2.04);

		pager_image_anicos
				.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	private void initSpecialSalesSize() {
		int heightBg, width;
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		width = outMetrics.widthPixels;


		heightBg = (int) (width / 7.23);

		ViewGroup.LayoutParams params;

		params = layout_discount_sales
				.getLayoutParams();
		params.width = width;
		params.height = heightBg;
		layout_discount_sales.setLayoutParams(params);

		params = layout_destock_flash
				.getLayoutParams();
		params.width = width;
		params.height = heightBg;
		layout_destock_flash.setLayoutParams(params);

	}


	/**
	 * Probes for sales with the same "sl" filter the discount button opens, and shows that button
	 * only when the response reports has_sales. An error leaves visibility as it was.
	 */
	private void initSalesView() {
		SearchParam searchParam = new SearchParam();
		searchParam.setSl("1"); // sales
		callSearchProduct(searchParam, new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

			@Override
			public void onResult(ACLApiResult<SearchProduct> result) {

				if (result != null && result.getResult() != null
						&& result.getResult().isHas_sales()) {
					layout_discount_sales.setVisibility(View.VISIBLE);
					divider_discount_sales_home_v4.setVisibility(View.VISIBLE);
				} else {
					layout_discount_sales.setVisibility(View.GONE);
					divider_discount_sales_home_v4.setVisibility(View.GONE);
				}

			}

			@Override
			public void onError() {
			}
		});
	}

	private void callSearchProduct(
			SearchParam param,
			ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callback) {
		SearchProductAPICall acApiCall = new SearchProductAPICall(
				getActivity(), 0);
		// When the parameters yield no URI string, no request runs and the callback never fires.
		String uriParam = param.getUriSearchParam();
		if (uriParam != null) {
			acApiCall.addSearchParameters(uriParam);
			ACLAsyncTask<ACLApiResult<SearchProduct>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<SearchProduct>>(
					getActivity());
			acAPIAsyncTask.setCallback(callback);
			// Each search shows a blocking progress dialog with the search_load text until the
			// task completes.
			acAPIAsyncTask.showProgressDialog(true);
			acAPIAsyncTask.setProgressText(getString(R.string.search_load));
			acAPIAsyncTask.execute(acApiCall);
		}
	}

	/**
	 * Try to load the preferences from network
	 */
	private void loadPreferences() {

		ALog.d("loading prefs");
		// With no cached preferences, the fetch goes out with the user's token only when
		// connected, otherwise with null. The answer reaches callbackPreferencesNetwork and then
		// populateViewAux1. With cached preferences, the view is only marked loaded through
		// PopulateViewPagerTask.
		if (Constants.getAccountInstance().getPreferences() == null) {

			String userToken = null;
			ALog.d("account prefs are null");
			if (((BaseFragmentActivity) getActivity()).isUserConnected()) {

				ALog.d("user is connected");
				userToken = Constants.getAccountInstance().getAuthentification()
						.getToken_id();
			}
			ALog.d("getting prefs");
			Constants.getAccountInstance().network_helper.getPreferences(
					getActivity(), callbackPreferencesNetwork, userToken);
		} else {
			ALog.d("populating vp");
			new PopulateViewPagerTask().execute();
		}
	}

	private void populatePreferedProducts() {
		// A non-empty offer history takes priority over top sales.
		if (OfferHistoryUtils.getOfferHistory() != null && OfferHistoryUtils.getOfferHistory().size() > 0) {
			ArrayList<BrandProduct> tmpArray = new ArrayList<BrandProduct>();
			for (BrandProduct product : OfferHistoryUtils.getOfferHistory()) {

				// Inserting each product at index 0 reverses the history: [A, B, C] becomes [C, B,
				// A].
				tmpArray.add(0, product);
			}

			final GalleryPreferedProductsAdapter adapter = new GalleryPreferedProductsAdapter(
					getActivity(), tmpArray, 1, "");

			text_prefered_products.setText(getString(R.string.prefered_products));
			gallery_prefered_products.setAdapter(adapter);
			gallery_prefered_products.setOnItemClickListener(adapter.getOnItemClickListener());
			gallery_prefered_products.setSelection(0);
            // Runs after the adapter is set, since it reads the gallery's current layout params.
            updateDisposition();

		} else {
			// The label switches at once, while the gallery is filled later by
			// callbackSearchTopSales.
			text_prefered_products.setText(getString(R.string.top_sales));

			loadTopSales();

		}
	}

	private void loadTopSales() {
		SearchParam searchParam = new SearchParam();
		searchParam.setAtt_universe_id("30");
		searchParam.setSb("13");
		// The response is handled by callbackSearchTopSales.
		callSearchProduct(searchParam, callbackSearchTopSales);
	}

	/**
	 * Load anicos from the account or from network
	 */
	private void loadAnicos() {
		// Reuses the account's anicos when it holds at least one offer. Otherwise it fetches them
		// and stores a non-empty result on the account, so later visits skip the network. An empty
		// result or an error hides the block and its divider.
		if (Constants.getAccountInstance() != null
				&& Constants.getAccountInstance().getAnicos() != null
				&& Constants.getAccountInstance().getAnicos().getOffers().size() > 0) {
			anicos = Constants.getAccountInstance().getAnicos();
			populateAnicos();
		} else {
			Constants.getAccountInstance().network_helper.getAnicos(
					getActivity(),
					CheckFragmentACLCallback.protectCallback(HomeFragment.this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Anicos>>() {

						@Override
						public void onResult(ACLApiResult<Anicos> result) {
							if (result != null && result.getResult() != null
									&& result.getResult().getOffers().size() > 0) {
								Constants.getAccountInstance().setAnicos(
										result.getResult());
								anicos = result.getResult();
								populateAnicos();
							} else {
								layout_anicos.setVisibility(View.GONE);
								divider_anicos_home_v4.setVisibility(View.GONE);
							}

						}

						@Override
						public void onError() {
							layout_anicos.setVisibility(View.GONE);
							divider_anicos_home_v4.setVisibility(View.GONE);
						}
					}));
		}
	}

	/**
	 * Populate anicos data in the UI
	 */
	private void populateAnicos() {
		circle_pager_indicator_image_anicos.setSpacing(5);

		// An empty offer list leaves the pager without an adapter and starts no timer, so onResume
		// also leaves scrolling off.
		if (anicos != null && anicos.getOffers().size() > 0) {

			anicoAdapter = new AnicosAdapter(getActivity(), anicos);

			items = new ArrayList<Anico>();
			ArrayList<ImgItem> urls = new ArrayList<ImgItem>();

			// Builds two parallel lists in adapter order, each anico paired with an ImgItem that
			// carries its image, so page i of the pager matches item i.
			for (int i = 0; i < anicoAdapter.getCount(); i++) {
				ImgItem imgItem = new ImgItem();
				Anico anico = (Anico) anicoAdapter.getItem(i);
				items.add(anico);
				imgItem.setL(anico.getImage());
				urls.add(imgItem);

			}

			AnicosImagePagerAdapter adapter = new AnicosImagePagerAdapter(
					getActivity(), "http://", urls, items);

			pager_image_anicos.setAdapter(adapter);

			circle_pager_indicator_image_anicos.setFillColor(getActivity()
					.getResources().getColor(R.color.main_blue_rdc));
			circle_pager_indicator_image_anicos.setPageColor(getActivity()
					.getResources().getColor(R.color.texte_principal));
			circle_pager_indicator_image_anicos.setStrokeColor(Color.TRANSPARENT);
			circle_pager_indicator_image_anicos.setViewPager(pager_image_anicos);

			// The timer is only started once the pager has an adapter, which the modulo in
			// onFinish relies on.
			initTimer();
		}

	}

	private void initTimer() {

		// Cancelling the previous timer keeps repeated calls from leaving two loops advancing the
		// pager.
		if (scrollingTimer != null)
			scrollingTimer.cancel();
		scrollingTimer = new CountDownTimer(ANICOS_SCROLLING_DELAY,
                1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				int nbItems = pager_image_anicos.getAdapter().getCount();

				// Wraps to the first page; with 5 pages and the current one at index 4, (4 + 1) %
				// 5 = 0.
				pager_image_anicos
						.setCurrentItem((pager_image_anicos.getCurrentItem() + 1)
								% nbItems);
				// Restarting from onFinish turns the one-shot countdown into a loop.
				scrollingTimer.start();

			}
		};
		scrollingTimer.start();

		pager_image_anicos.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only finger release counts. It stops auto-scroll and restarts the 15 s grace
				// timer, so each new touch pushes the resume time back.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollingTimer.cancel();
					timerAfterTouchedByUser.cancel();
					timerAfterTouchedByUser.start();
				}
				// Returning false lets the pager still handle the swipe itself.
				return false;
			}
		});
	}

	/**
	 * Does no background work; onPostExecute runs on the UI thread and marks the view loaded
	 * unless the fragment is being removed.
	 */
	private class PopulateViewPagerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isRemoving())
				populateViewAux2();
		}

	}

	private void populateViewAux1(
			ACLApiResult<Preferences> prevResultPreferences) {
		// Set before the checks, so the view counts as loaded even when there are no preferences
		// to apply.
		hasLoaded = true;
		BaseFragmentActivity bfa = (BaseFragmentActivity) getActivity();
		// Preferences are pushed to the activity only while it is alive and the result carries
		// data; populateViewAux2 passes null, so it only sets the flag.
		if (bfa != null && !bfa.isFinishing() && prevResultPreferences != null
				&& prevResultPreferences.getResult() != null) {
			bfa.updatePreferences(prevResultPreferences.getResult());

		}
	}

	private void populateViewAux2() {
		populateViewAux1(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The analytics page is tagged only when the activity reports this fragment as current,
		// while the Capptain activity is reported on every resume.
		if (((BaseFragmentActivity) getActivity()).getFragmentTag().equals(
                "HOME_FRAGMENT")) {

			XitiHelper.setPage("HOMEPAGE::HOMEPAGE");
		}
		CapptainAgent.getInstance(getActivity()).startActivity(getActivity(),
				"Homepage", null);

		// Set the selectio to 0 for the gallery_prefered_products
		if (gallery_prefered_products != null
				&& gallery_prefered_products.getAdapter() != null
				&& gallery_prefered_products.getAdapter().getCount() > 0)
			gallery_prefered_products.setSelection(0);

		// Restarts from a full 4 s delay, and only when anicos were shown, since scrollingTimer is
		// otherwise null.
		if (scrollingTimer != null && pager_image_anicos != null
				&& pager_image_anicos.getAdapter() != null) {
			scrollingTimer.cancel();
			scrollingTimer.start();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Marks the view for re-population by init when it is rebuilt.
		hasLoaded = false;
		// Both timers are cancelled so no pager updates run while the fragment is not visible.
		if (scrollingTimer != null)
			scrollingTimer.cancel();
		if (timerAfterTouchedByUser != null)
			timerAfterTouchedByUser.cancel();

	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (needToReloadPrefs) {
			// Reload happens once per result code 200; the flag is cleared right after.
			loadPreferences();
			needToReloadPrefs = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; requestCode and data are ignored.
		if (resultCode == 200) {
			needToReloadPrefs = true;
		}
	}

	/************************************************************************************************************
	 * Little square menu on the homepage ********
	 ************************************************************************************************************/

	@Click
	void layout_full_catalog() {
		((BaseFragmentActivity) getActivity()).loadCatalogFragment();
	}

    @Click
    void layout_buying_guide() {

        // The buying-guide page is tagged for analytics before the web fragment opens; the
        // tag-commander parameter is appended as the query string.
        XitiHelper.setPage("GUIDES_ACHAT::HOME");
        String urlGuideAchat = "http://www.shop.example/guides-dachat/?" + ConstantsWeb.getTagCommanderParam();
        ((BaseFragmentActivity) getActivity()).loadWebFragment(urlGuideAchat);
    }

	@Click
	void layout_available_payments() {
		String availablePaymentsUrl = ConstantsWeb.getAvailablePaymentsUrl();
		((BaseFragmentActivity) getActivity())
				.loadWebFragment(availablePaymentsUrl);

	}

	@Click
	void layout_scan() {
		// Focus moves to the drawer layout before the scan button is triggered, and nothing
		// happens outside a BaseFragmentActivity.
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).getDrawerLayout()
					.requestFocus();
			((BaseFragmentActivity) getActivity()).performClickScanbutton();
		}
	}

	@Click
	void layout_discount_sales() {
		SearchParam searchParam = new SearchParam();
		// Same "sl" filter as the probe in initSalesView, so the button opens the listing whose
		// existence was checked.
		searchParam.setSl("1"); // sales
		((BaseFragmentActivity) getActivity())
				.loadSearchResultFragment(searchParam);

	}

	@Click
	void text_flash_sales_home_v4() {
		SearchParam searchParam = new SearchParam();
		// Opens results filtered with fs set to "1".
		searchParam.setFs("1");
		((BaseFragmentActivity) getActivity())
				.loadSearchResultFragment(searchParam);

	}

	@Click
	void text_destock_home_v4() {
		SearchParam searchParam = new SearchParam();
		// Opens results filtered by universe id "2".
		searchParam.setAtt_universe_id("2");
		((BaseFragmentActivity) getActivity())
				.loadSearchResultFragment(searchParam);

	}

	/************************************************************************************************************
	 * Callbacks ********
	 ************************************************************************************************************/
	/**
	 * Handles the result of a search products api call to populate the "Top
	 * sales"
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>> callbackSearchTopSales = CheckFragmentACLCallback.protectCallback(
			this, new ACLAsyncTaskCompleteCallback<ACLApiResult<SearchProduct>>() {

		// On error the gallery keeps whatever it showed before.
		@Override
		public void onError() {
		}

		@Override
		public void onResult(ACLApiResult<SearchProduct> result) {

			// A non-null body fills the gallery in adapter mode 2 with the image base URL from the
			// response; a null body hides the gallery while the label stays on top sales.
			if (result.getResult() != null) {
				topSales = null;
				topSales = result.getResult();
				final GalleryPreferedProductsAdapter adapter = new GalleryPreferedProductsAdapter(
						getActivity(), topSales.getProducts(), 2, topSales.getImg_url());

				gallery_prefered_products.setAdapter(adapter);
				gallery_prefered_products.setOnItemClickListener(adapter.getOnItemClickListener());

				gallery_prefered_products.setSelection(0);
				updateDisposition();
            } else {
				gallery_prefered_products.setVisibility(View.GONE);
			}

		}
	});

	/**
	 * Callback to be used for retrieving the preferences from the network
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>> callbackPreferencesNetwork = CheckFragmentACLCallback.protectCallback(
			this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Preferences>>() {

		@Override
		public void onResult(ACLApiResult<Preferences> prevResultPreferences) {

			// A null response is only logged and leaves hasLoaded unchanged.
			if (prevResultPreferences != null)
				populateViewAux1(prevResultPreferences);
			else {
				ALog.e("Preferences is null from network");
			}

		}

		// On error nothing is applied and hasLoaded keeps its current value.
		@Override
		public void onError() {
		}
	});

}
