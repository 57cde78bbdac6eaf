package com.fenvotix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.R;
import com.fenvotix.adapters.GridProductAdapter;
import com.fenvotix.fragment.ContactFragment_;
import com.fenvotix.fragment.GridProductFragment;
import com.fenvotix.interfaces.OnScrollListenerCustom;
import com.fenvotix.model.BrandProduct;
import com.fenvotix.model.MerchantCGV;
import com.fenvotix.model.account.Account;
import com.fenvotix.model.account.Anico;
import com.fenvotix.model.account.WishlistItem;
import com.fenvotix.widgets.ImagePagerIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Dialogs, web views and small view helpers shared by the screens. Dialogs are built in code on
 * framework views; a caller that has its own layout passes the inflated view.
 */
public class ViewUtils {

	/** Running flash-sale timers, one per TextView, so a recycled row does not run two. */
	private static final Map<View, CountDownTimer> countDownTimers = new WeakHashMap<View, CountDownTimer>();

	/** Stops a view's timer once the view leaves the screen. */
	private static final View.OnAttachStateChangeListener stopTimerOnDetach = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			v.removeOnAttachStateChangeListener(this);
			CountDownTimer timer = countDownTimers.remove(v);
			if (timer != null) {
				timer.cancel();
			}
		}
	};

	/** The dialog shown by showOkDialogAtOnce, while it is showing no other one is opened. */
	private static Dialog okDialogAtOnce;

	/* TEXT AND VIEWS */

	public static Spanned toHtml(String text) {
		return Html.fromHtml(text);
	}

	/**
	 * Makes the view at least as tall as the screen.
	 */
	public static void setMinHeightView(View view, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		view.setMinimumHeight(metrics.heightPixels);
	}

	/**
	 * Adds the given padding, in dp, to the check box's own padding, which on old platforms
	 * already holds the width of the box.
	 */
	public static void setPaddingCheckBock(Context context, CheckBox checkBox, int left, int top, int right, int bottom) {
		checkBox.setPadding(checkBox.getPaddingLeft() + dpToPx(context, left),
				checkBox.getPaddingTop() + dpToPx(context, top),
				checkBox.getPaddingRight() + dpToPx(context, right),
				checkBox.getPaddingBottom() + dpToPx(context, bottom));
	}

	private static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Shows in the TextView the time left until endDate, refreshed every second, then the end
	 * message, until the view leaves the screen. endDate is a Unix time; values too small to be
	 * milliseconds are taken as seconds.
	 */
	public static void setCountDownTime(final TextView textView, long endDate) {
		CountDownTimer previous = countDownTimers.remove(textView);
		if (previous != null) {
			previous.cancel();
		}
		// 10^11 ms is in 1973, while 10^11 s is far in the future.
		long endMillis = endDate < 100000000000L ? endDate * 1000 : endDate;
		long left = endMillis - System.currentTimeMillis();
		if (left <= 0) {
			textView.setText(R.string.count_down_over);
			return;
		}
		CountDownTimer timer = new CountDownTimer(left, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				long seconds = millisUntilFinished / 1000;
				textView.setText(textView.getContext().getString(R.string.count_down_time,
						seconds / 86400, (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60));
			}

			@Override
			public void onFinish() {
				textView.setText(R.string.count_down_over);
				countDownTimers.remove(textView);
			}
		};
		countDownTimers.put(textView, timer);
		textView.removeOnAttachStateChangeListener(stopTimerOnDetach);
		textView.addOnAttachStateChangeListener(stopTimerOnDetach);
		timer.start();
	}

	/**
	 * A WebView that runs JavaScript and loads its links itself, through the given client.
	 */
	public static WebView getWebView(Activity activity, WebViewClient client) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		return webView;
	}

	private static WebView getWebView(Context context) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}

	private static WebView getHtmlWebView(Context context, String html) {
		WebView webView = getWebView(context);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		return webView;
	}

	/* HISTORY GRID */

	/**
	 * Grid adapter over the offers history, newest first.
	 */
	public static BaseAdapter getOfferHistoryAdapter(Activity activity) {
		List<BrandProduct> offers = new ArrayList<BrandProduct>(OfferHistoryUtils.getOfferHistory());
		Collections.reverse(offers);
		return new GridProductAdapter(activity, offers);
	}

	/**
	 * Scroll listener with no paging: the history is all local.
	 */
	public static OnScrollListenerCustom getSimpleOnScrollListenerCustom(Activity activity) {
		return new OnScrollListenerCustom(activity) {
			private static final long serialVersionUID = 1L;

			@Override
			public void perfomTaskOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	public static Fragment getSimpleGridProductFragment(BaseAdapter adapter, OnScrollListenerCustom listener) {
		return GridProductFragment.newInstance(adapter, listener);
	}

	/* DIALOGS */

	public static void showOkDialog(Context context, View view, String title, String ok,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(ok, listener).show();
	}

	/**
	 * Same as showOkDialog, but does nothing while the previous dialog it opened is still showing,
	 * so repeated errors give a single dialog.
	 */
	public static void showOkDialogAtOnce(Context context, View view, String title, String ok,
			DialogInterface.OnClickListener listener) {
		if (okDialogAtOnce != null && okDialogAtOnce.isShowing()) {
			return;
		}
		final Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton(ok, listener).show();
		okDialogAtOnce = dialog;
		// The window also leaves the screen when its activity is destroyed without a dismiss.
		dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				if (okDialogAtOnce == dialog) {
					okDialogAtOnce = null;
				}
			}
		});
	}

	public static void showCustomAlertDialog(Context context, String message, String yes, String no,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(yes, yesListener)
				.setNegativeButton(no, noListener).show();
	}

	/**
	 * The map's "title" entry is the title, and every other entry is one "name : status" line.
	 */
	public static void showResourceStatus(Context context, Map<String, String> status) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : status.entrySet()) {
			if (!"title".equals(entry.getKey())) {
				sb.append(entry.getKey()).append(" : ").append(entry.getValue()).append('\n');
			}
		}
		new AlertDialog.Builder(context).setTitle(status.get("title")).setMessage(sb.toString())
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showListDialog(Activity activity, int title, ListAdapter adapter,
			AdapterView.OnItemClickListener listener, boolean dismissOnItemClick) {
		showListDialog(activity, activity.getString(title), adapter, listener, dismissOnItemClick);
	}

	public static void showListDialog(Activity activity, int title, ListAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		showListDialog(activity, activity.getString(title), adapter, listener, false);
	}

	public static void showListDialog(Activity activity, String title, ListAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		showListDialog(activity, title, adapter, listener, false);
	}

	/**
	 * A tap on a row goes to listener, if any, and closes the dialog when dismissOnItemClick is
	 * set, for rows that open another screen.
	 */
	public static void showListDialog(Activity activity, String title, ListAdapter adapter,
			final AdapterView.OnItemClickListener listener, final boolean dismissOnItemClick) {
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(listView)
				.setPositiveButton(android.R.string.ok, null).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dismissOnItemClick) {
					dialog.dismiss();
				}
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shows the product description, which is HTML.
	 */
	public static void showDescriptionDialog(Activity activity, String description) {
		new AlertDialog.Builder(activity).setView(getHtmlWebView(activity, description))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows a merchant's terms of sale: its title and its HTML body.
	 */
	public static void showMerchantCGVDialog(Activity activity, MerchantCGV cgv) {
		new AlertDialog.Builder(activity).setTitle(cgv.getTitle())
				.setView(getHtmlWebView(activity, cgv.getBody()))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the terms-of-sale web page at url under the given title.
	 */
	public static void showCGVWebViewDialog(Activity activity, String url, String title) {
		WebView webView = getWebView(activity);
		webView.loadUrl(url);
		new AlertDialog.Builder(activity).setTitle(title).setView(webView)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the carrier's parcel tracking page.
	 */
	public static void showWebViewSuiviColisDialog(Activity activity, String url) {
		WebView webView = getWebView(activity);
		webView.loadUrl(url);
		new AlertDialog.Builder(activity).setTitle(R.string.parcel_tracking)
				.setView(webView).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the web page at url in a dialog fragment added under tag.
	 */
	public static void showWebViewDialog(FragmentManager fragmentManager, String tag, String url) {
		WebViewDialogFragment.newInstance(url).show(fragmentManager, tag);
	}

	/**
	 * Dialog fragment showing one web page; a fragment, so it survives rotation.
	 */
	public static class WebViewDialogFragment extends DialogFragment {

		private static final String URL = "url";

		public static WebViewDialogFragment newInstance(String url) {
			WebViewDialogFragment f = new WebViewDialogFragment();
			Bundle args = new Bundle(1);
			args.putString(URL, url);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(STYLE_NO_TITLE, 0);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			WebView webView = getWebView(getActivity());
			webView.loadUrl(getArguments().getString(URL));
			return webView;
		}

		@Override
		public void onStart() {
			super.onStart();
			// A web view has no height of its own before its page loads.
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * A deal of type 1 carries its text itself: shows its title and HTML content.
	 */
	public static void showAnicoType1Dialog(Context context, Anico anico) {
		new AlertDialog.Builder(context).setTitle(anico.getTitle())
				.setView(getHtmlWebView(context, anico.getContent()))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Tells the user that the cart kept before logging in was merged into the account's cart.
	 */
	public static void showMergeDialog(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.label_cart)
				.setMessage(R.string.merge_cart_message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showFreeReturnDialog(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.free_return)
				.setMessage(R.string.free_return_message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * The customer service screen, whose button calls the service through the activity's callSav.
	 */
	public static Fragment getDialNumberDialog(FragmentManager fragmentManager) {
		return new ContactFragment_();
	}

	/**
	 * Asks to confirm removing offers[position] from the history; yes goes to listener.
	 */
	public static void showDialogDeleteOfferFromHistory(Activity activity, DialogInterface.OnClickListener listener,
			List<BrandProduct> offers, int position) {
		new AlertDialog.Builder(activity).setTitle(R.string.delete)
				.setMessage(activity.getString(R.string.delete_offer_from_history, offers.get(position).getTitle()))
				.setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Asks to confirm removing list[position] from the wishlist idWishlist; yes asks the server to
	 * delete it and the answer goes to callback.
	 */
	public static void showDialogWishlistItemFromHistory(final Activity activity, final Account account,
			final ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callback, final String idWishlist,
			List<BrandProduct> list, int position) {
		final WishlistItem item = (WishlistItem) list.get(position);
		new AlertDialog.Builder(activity).setTitle(R.string.delete)
				.setMessage(activity.getString(R.string.delete_wishlist_item, item.getTitle()))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						account.network_helper.deleteWishlistItem(activity, callback,
								account.getAuthentification().getToken_id(), idWishlist,
								item.getWishlist_item_id());
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Full-width dialog paging through the pictures of adapter, opened on the picture at url,
	 * with a strip of thumbnails below when the adapter can draw them. A width or height of -1
	 * fills the screen.
	 */
	public static Dialog getImageDialog2(Context context, final String url, int width, int height,
			PagerAdapter adapter) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		final ViewPager pager = new ViewPager(context);
		pager.setAdapter(adapter);
		// Every page is built at once so the one showing url can be found among the children.
		pager.setOffscreenPageLimit(Math.max(1, adapter.getCount()));
		layout.addView(pager, new LinearLayout.LayoutParams(width, height));
		pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (pager.getWidth() == 0) {
					return;
				}
				pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Pages are laid out side by side, one pager width apart.
				for (int i = 0; i < pager.getChildCount(); i++) {
					View page = pager.getChildAt(i);
					if (url.equals(page.getTag())) {
						pager.setCurrentItem(page.getLeft() / pager.getWidth(), false);
					}
				}
			}
		});

		if (adapter instanceof ImagePagerIndicator.ImagePagerAdapter) {
			ImagePagerIndicator indicator = new ImagePagerIndicator(context, null);
			layout.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					dpToPx(context, 48)));
			indicator.setViewPager(pager);
		}

		dialog.setContentView(layout);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
