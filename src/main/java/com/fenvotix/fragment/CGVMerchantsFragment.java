/*
 * Builds a dialog of CGV links that match the current cart. sortDetailsByMerchant groups the cart
 * items from getItemsWithoutContratOR by store name into merchantList and mapMerchant_Details, and
 * populateView then reads both. populateView shows or hides the fixed service links according to
 * item names and adds one clickable row per store other than RDC. A fixed link opens a web dialog
 * with a URL from ConstantsWeb. A store row instead requests that store's CGV over the network,
 * and callbackCGV shows the result in a dialog. init must run after the views are bound, and
 * updateFragment reruns the whole sequence against the cart as it is now.
 */
package com.fenvotix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.model.MerchantCGV;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.model.offer.Offer;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_cgv_fragment)
public class CGVMerchantsFragment extends DialogFragment {

	@ViewById(R.id.cgv_rdc_title)
	TextView cgv_rdc_title;

	@ViewById(R.id.cgv_merchant_gallery_title)
	TextView cgv_merchant_gallery_title;

	@ViewById(R.id.cgv_steal_break)
	TextView cgv_steal_break;

	@ViewById(R.id.cgv_break)
	TextView cgv_break;

	@ViewById(R.id.cgv_new_change)
	TextView cgv_new_change;

	@ViewById(R.id.cgv_no_failed_pixel)
	TextView cgv_no_failed_pixel;

	@ViewById(R.id.cgv_warranty_extension)
	TextView cgv_warranty_extension;

	@ViewById(R.id.cgv_gold_warranty)
	TextView cgv_gold_warranty;

	@ViewById
	TextView merchant_gallery;

	@ViewById
	TextView rdc;

	@ViewById
	RelativeLayout cgv_main_layout;

	@ViewById(R.id.merchant_gallery_cgv_layout)
	LinearLayout merchant_gallery_cgv_layout;

	@ViewById(R.id.rdc_cgv_layout)
	LinearLayout rdc_cgv_layout;

	private ViewGroup.LayoutParams params;

	/**
	 * Holds the container that populateView added to cgv_main_layout for non-RDC stores, so the
	 * next call can remove it first; without this, every refresh would stack another copy of the
	 * store rows.
	 */
	private LinearLayout otherMerchantsLayout;

	private static final String RDC = "Rue du Commerce";
	/**
	 * Store names in first-seen cart order, one entry per store; populateView walks this list
	 * rather than the map so rows keep cart order.
	 */
	private List<String> merchantList;
	private HashMap<String, List<CartDetail>> mapMerchant_Details;

	/**
	 * Order matters: populateView reads merchantList and mapMerchant_Details, so they must be
	 * rebuilt before it runs.
	 */
	@AfterViews
	void init() {
		sortDetailsByMerchant();
		initParams();
		populateView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style is set before super.onCreateDialog so the dialog it creates has no title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return super.onCreateDialog(savedInstanceState);
	}

	private void initParams() {
		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Click
	void cgv_rdc_title() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getRdcCgvUrl(), getString(R.string.rdc));
	}

	@Click
	void cgv_merchant_gallery_title() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCvgMerchantGalleryUrl(),
				getString(R.string.merchant_gallery));
	}

	@Click
	void cgv_steal_break() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCgvStealBreakUrl(),
				getString(R.string.cgv_steal_break));
	}

	@Click
	void cgv_break() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCgvBreakUrl(), getString(R.string.cgv_break));
	}

	@Click
	void cgv_new_change() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCgvNewChangeUrl(),
				getString(R.string.cgv_new_change));
	}

	@Click
	void cgv_no_failed_pixel() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCgvNoFailedPixel(),
				getString(R.string.cgv_no_failed_pixel));
	}

	@Click
	void cgv_warranty_extension() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCgvWarrantyExtension(),
				getString(R.string.cgv_warranty_extension));
	}

	@Click
	void cgv_gold_warranty() {
		ViewUtils.showCGVWebViewDialog(getActivity(),
				ConstantsWeb.getCgvGoldUrl(),
				getString(R.string.cgv_gold_warranty));
	}

	/**
	 * Reuses the list and map when present and empties them, so repeated calls start fresh instead
	 * of accumulating. Example: items from stores A, B, A give merchantList [A, B], with A mapped
	 * to two items and B to one.
	 */
	private void sortDetailsByMerchant() {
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

		for (CartDetail detail : CartUtility.CART.getDetails()
				.getItemsWithoutContratOR()) {
			String merchantName = detail.getStore_name();
			if (!mapMerchant_Details.containsKey(merchantName)) {
				merchantList.add(merchantName);
				mapMerchant_Details.put(merchantName,
						new ArrayList<CartDetail>());
			}
			mapMerchant_Details.get(merchantName).add(detail);
		}
	}

	/**
	 * Every visibility is reset here and every new view is rebuilt, so the result depends only on
	 * the current cart and not on earlier calls.
	 */
	private void populateView() {

		boolean otherMerchant = false;

		if (otherMerchantsLayout != null) {
			cgv_main_layout.removeView(otherMerchantsLayout);
			otherMerchantsLayout = null;
		}
		// All service links start hidden so that only those matching the current items are shown
		// afterwards.
		cgv_gold_warranty.setVisibility(View.GONE);
		cgv_steal_break.setVisibility(View.GONE);
		cgv_break.setVisibility(View.GONE);
		cgv_new_change.setVisibility(View.GONE);
		cgv_no_failed_pixel.setVisibility(View.GONE);
		cgv_warranty_extension.setVisibility(View.GONE);

		// Scans the full item list, not the filtered list used for grouping, case-insensitively,
		// and stops at the first name containing "contrat or".
		for (CartDetail cartDetail : CartUtility.CART.getDetails().getItems()) {
			if (cartDetail.getName().toLowerCase()
					.contains("contrat or".toLowerCase())) {
				cgv_gold_warranty.setVisibility(View.VISIBLE);
				break;
			}
		}

		for (String merchant : merchantList) {
			if (merchant.equals(RDC)) {
				List<CartDetail> currentDetails = mapMerchant_Details
						.get(merchant);
				// Only service-type items of the RDC store are checked. The else-if order matters:
				// a name containing "casse & vol" also contains "casse", so testing "casse" first
				// would show cgv_break instead of cgv_steal_break. Each item reveals at most one
				// link, but several items can reveal several links.
				for (CartDetail detail : currentDetails) {
					if (detail.getOffer_type().equalsIgnoreCase("service")) {
						if (detail.getName().toLowerCase()
								.contains("casse & vol")) {
							cgv_steal_break.setVisibility(View.VISIBLE);
						} else if (detail.getName().toLowerCase()
								.contains("casse")) {
							cgv_break.setVisibility(View.VISIBLE);
						} else if (detail.getName().toLowerCase()
								.contains("echange à neuf")) {
							cgv_new_change.setVisibility(View.VISIBLE);
						} else if (detail.getName().toLowerCase()
								.contains("0 pixel défectueux")) {
							cgv_no_failed_pixel.setVisibility(View.VISIBLE);
						} else if (detail.getName().toLowerCase()
								.contains("extension de garantie")) {
							cgv_warranty_extension.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// Any store other than RDC turns on the gallery section and the per-store rows
				// below.
				otherMerchant = true;
			}
		}

		if (otherMerchant) {
			merchant_gallery.setVisibility(View.VISIBLE);
			cgv_merchant_gallery_title.setVisibility(View.VISIBLE);
			merchant_gallery_cgv_layout.setVisibility(View.VISIBLE);

			final LinearLayout layout_cgv_other_merchants = new LinearLayout(
					getActivity());
			// RelativeLayout params are needed because the container is a child of
			// cgv_main_layout. The BELOW rule is added to them after addView, which places the
			// container under merchant_gallery_cgv_layout.
			layout_cgv_other_merchants.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout_cgv_other_merchants.setOrientation(LinearLayout.VERTICAL);
			cgv_main_layout.addView(layout_cgv_other_merchants);
			otherMerchantsLayout = layout_cgv_other_merchants;
			((RelativeLayout.LayoutParams) layout_cgv_other_merchants
					.getLayoutParams()).addRule(RelativeLayout.BELOW,
					R.id.merchant_gallery_cgv_layout);

			// Scales 10 by Constants.SCREEN_DENSITY; at a density of 2.0 this gives 20 px of
			// padding on every side.
			int padding = (int) (10f * Constants.SCREEN_DENSITY);

			for (final String merchant : merchantList) {
				if (!merchant.equals(RDC)) {
					final TextView titleMerchant = new TextView(getActivity());
					titleMerchant.setPadding(padding, padding, padding, padding);
					titleMerchant.setTypeface(Typeface.DEFAULT_BOLD);
					titleMerchant.setText(merchant.toUpperCase());
					titleMerchant.setTextColor(getResources().getColor(
							R.color.black));
					layout_cgv_other_merchants.addView(titleMerchant);

					final TextView cgvOtherMerchantTitle = new TextView(
							getActivity());
					cgvOtherMerchantTitle
							.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					cgvOtherMerchantTitle.setPadding(padding, padding, padding,
							padding);
					cgvOtherMerchantTitle.setText(String.format(
							getString(R.string.cgv_merchant_item), merchant));
					cgvOtherMerchantTitle.setTextColor(getResources().getColor(
							R.color.black));
					cgvOtherMerchantTitle
							.setBackgroundColor(getResources().getColor(
									R.color.color_bg_dark_search));
					// The listener captures merchant and opens the CGV of that store's first item.
					// Every key in mapMerchant_Details gets at least one item when it is added, so
					// get(0) has an element.
					cgvOtherMerchantTitle
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showMerchantCGVFromCartDetail((mapMerchant_Details
											.get(merchant)).get(0));
								}
							});
					layout_cgv_other_merchants.addView(cgvOtherMerchantTitle);
				}
			}
		} else {
			merchant_gallery.setVisibility(View.GONE);
			cgv_merchant_gallery_title.setVisibility(View.GONE);
			merchant_gallery_cgv_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the store id of the given item is used. The request goes through a new Offer's
	 * network_helper, and its result arrives in callbackCGV.
	 */
	public void showMerchantCGVFromCartDetail(final CartDetail detail) {
		final Offer offer = new Offer();
		offer.network_helper.getMerchantCGV(this.getActivity(), callbackCGV,
				String.valueOf(detail.getStore_id()), true,
				getString(R.string.load_cgv_merchant));
	}

	/**
	 * Wrapped by CheckFragmentACLCallback.protectCallback with this fragment. A null result shows
	 * no dialog.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<MerchantCGV>> callbackCGV = CheckFragmentACLCallback
			.protectCallback(this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<MerchantCGV>>() {

						@Override
						public void onResult(ACLApiResult<MerchantCGV> result) {
							if (result != null) {
								ViewUtils.showMerchantCGVDialog(
										getActivity(), result.getResult());
							}
						}

						@Override
						public void onError() {
						}
					});

	@SuppressWarnings("unused")
	private void formatTextView(TextView v) {
		int pixels = (int) dipToPixels(getActivity(), 10);
		v.setPadding(pixels, pixels, pixels, pixels);
		v.setTextColor(getResources().getColor(R.color.black));
		v.setBackgroundColor(getResources().getColor(R.color.color_bg_dark_search));
	}

	/**
	 * Converts dp to pixels with the context's display metrics; for example, 10 dp at density 1.5
	 * gives 15.0.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				metrics);
	}

	/**
	 * Redo fragment data.
	 */
	public void updateFragment() {
		// Calling init again is valid because each step clears or replaces the state that an
		// earlier call left behind.
		init();
	}

}
