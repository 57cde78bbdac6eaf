/*
 * Shows a title-less dialog where the user enters, applies or removes a coupon for the current
 * cart. init pre-fills the stored code held statically by CartRecapFragment and shows the remove
 * button only when a code exists. The two buttons send requests through
 * CartUtility.CART.network_helper. Their callbacks read the reply, update or clear
 * CartRecapFragment's code, and either dismiss the dialog or show a Crouton alert inside the
 * layout. On dismissal, codeResult is passed to the target fragment's onActivityResult.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.util.CartUtility;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_add_coupon_fragment)
public class AddCouponFragment extends DialogFragment {

	@ViewById(R.id.btn_valid_coupon)
	Button valid;
	@ViewById(R.id.btn_cancel_coupon)
	Button cancel;
	@ViewById(R.id.input_coupon)
	TextView coupon;
	@ViewById(R.id.layout_add_coupon)
	LinearLayout layout;
	private static final String REASON_TAG = "reason";
	private static final String ENREG_ERROR_TAG = "enreg_error";
	private static final String ENREG_TAG = "enreg";
	private static final String OK_VALUE = "ok";
	/**
	 * Maps exact server reason strings to local string resources. A reason that is not listed
	 * falls back to the pattern check or the default message in callbackCoupon.
	 */
	private static final Map<String, Integer> translations;
	static {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("Amount is not enought", R.string.amountisnotenough);
		map.put("Code is expired", R.string.codeisexpired);
		map.put("Need to be connected", R.string.needtobeconnected);
		map.put("Need shipment to be compute", R.string.needshipmenttobecompute);
		map.put("Code not Found", R.string.codenotfound);
		translations = Collections.unmodifiableMap(map);
	}
	private Activity activity;
	/**
	 * Stays -1 until a request is sent, then becomes 200 whether or not the request succeeds. So
	 * the target fragment receives 200 after any attempt, and -1 if the dialog is closed without
	 * one.
	 */
	private int codeResult = -1;

	@AfterViews
	void init() {
		// A null or empty stored code means no coupon is applied, so there is nothing to remove.
		// Otherwise it is shown uppercased with French locale rules.
		if (CartRecapFragment.getCode() != null
				&& !CartRecapFragment.getCode().equals("")) {
			coupon.setText(CartRecapFragment.getCode().toUpperCase(Locale.FRANCE));
			cancel.setVisibility(View.VISIBLE);
		} else
			cancel.setVisibility(View.GONE);
		// Cached for the callbacks and hideKeyBoard. hideKeyBoard casts it to
		// BaseFragmentActivity, so the hosting activity must be one.
		activity = getActivity();
	}

	@Click
	void btn_valid_coupon() {
		hideKeyBoard();
		addCoupon(coupon.getText().toString());
	}

	@Click
	void btn_cancel_coupon() {
		hideKeyBoard();
		removeCoupon();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The style must be set before super.onCreateDialog builds the dialog, or the title would
		// still appear.
		setStyle(STYLE_NO_TITLE, 0);

		return super.onCreateDialog(savedInstanceState);
	}

	private void hideKeyBoard() {
		((BaseFragmentActivity) activity).hideKeyboard();
	}

	private void addCoupon(String coupon) {
		// Empty input sends nothing and leaves codeResult unchanged, so the dialog stays open with
		// no message.
		if (coupon == null || coupon.equals(""))
			return;
		codeResult = 200;
		CartUtility.CART.network_helper.postCoupon(activity, callbackCoupon, coupon,
				String.valueOf(CartUtility.CART.getId()), true, getString(R.string.loading));
	}

	private void removeCoupon() {
		codeResult = 200;
		CartUtility.CART.network_helper.deleteCoupon(activity, callbackCouponRemove,
				String.valueOf(CartUtility.CART.getId()), true,
				getString(R.string.loading));
	}

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Map<String, String>>> callbackCoupon = CheckFragmentACLCallback
			.protectCallback(
					this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Map<String, String>>>() {

						@Override
						public void onResult(
								ACLApiResult<Map<String, String>> result) {

							// A reply with a reason key is treated as a rejection, an enreg key as
							// a registration outcome, and anything else as a generic failure. Each
							// failure path clears the stored code. For example, the reason
							// "Condition minimum not respected" is not in translations but matches
							// the pattern, so it shows conditionnotrespected.
							if (result == null || result.getResult() == null) {
								Crouton.showText(activity,
 getString(R.string.coupon_error),
										Style.ALERT, layout);
								CartRecapFragment.setCode("");
								return;
							}
							Map<String, String> result_map = result.getResult();
							if (result_map.containsKey(REASON_TAG)
									&& result_map.get(REASON_TAG) != null) {
								CartRecapFragment.setCode("");
								String value = result_map.get(REASON_TAG);
								if (translations.containsKey(value)) {
									Crouton.showText(activity,
											getString(translations.get(value)),
											Style.ALERT, layout);
								} else if (value.matches("Condition .* not respected")) {
									Crouton.showText(activity,
											getString(R.string.conditionnotrespected),
											Style.ALERT, layout);
								} else
									Crouton.showText(activity,
											getString(R.string.defaultcodeerror),
											Style.ALERT, layout);

							} else if (result_map.containsKey(ENREG_TAG)) {

								// On "ok", the text currently in the input becomes the stored code
								// and the dialog closes, which reports codeResult 200.
								if (result_map.get(ENREG_TAG).equals(OK_VALUE)) {

									CartRecapFragment.setCode(coupon.getText().toString());

									dismiss();
								} else if (result_map
										.containsKey(ENREG_ERROR_TAG)) {

										CartRecapFragment.setCode("");
									// The server's enreg_error text is shown as-is, without
									// translation.
									Crouton.showText(activity,
											result_map.get(ENREG_ERROR_TAG),
											Style.ALERT, layout);
								}
							}

							else {
								Crouton.showText(activity,
										getString(R.string.coupon_error),
										Style.ALERT, layout);
								CartRecapFragment.setCode("");
							}
						}

						// No message is shown on error, and the dialog stays open.
						@Override
						public void onError() {

						}
					});

	private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackCouponRemove = CheckFragmentACLCallback
			.protectCallback(this,
					new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {

						@Override
						public void onResult(ACLApiResult<Integer> result) {
							if (result.getResult() != null) {
								// Only an integer 200 counts as a successful removal; it clears
								// the stored code and closes the dialog. Any other value or a null
								// result shows coupon_error.
								if (result.getResult().intValue() == 200) {
									CartRecapFragment.setCode("");
									dismiss();
								} else {
									Crouton.showText(activity,
 getString(R.string.coupon_error),
											Style.ALERT, layout);
								}
							} else {
								Crouton.showText(activity,
 getString(R.string.coupon_error),
										Style.ALERT, layout);
							}
						}

						@Override
						public void onError() {

						}
					});

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Requires a target fragment to have been set before the dialog is shown. The result code
		// is the latest codeResult, and no data intent is passed.
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				codeResult, null);
		super.onDismiss(dialog);
	}
}
