/*
 * Runs the checkout payment page in a WebView and routes its outcome back to the host activity,
 * which must be a BaseFragmentActivity. On init it writes payment cookies with the cart id,
 * account token and a one-hour expiry, then loads the payment URL. Each navigation is sorted: a
 * return to the cart means failure, a receipt means success, a cryptogram URL opens in a web
 * dialog, and anything else loads in place. MyWebView adds a Referer and the payment headers to
 * every single-argument loadUrl call, including the first one.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.RDCCookie;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.evriza.capptain.android.sdk.CapptainAgent;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_pay_web)
public class WebPaymentFragment extends Fragment {

    /**
     * Substrings tested in shouldOverrideUrlLoading in the order cart, receipt, cryptogram. The
     * cart one matches any host ending in .shop.example followed by /Cart.
     */
    private static final String RECEIPT = "Receipt";
    private static final String CRYPTO = "cryptogramme";

    private static final String CRYPTO_TAG = "CRYPTO_TAG";
    private static final String MOBILE_CART_URL = ".shop.example/Cart";

    @ViewById(R.id.webview_compontent)
    MyWebView webView;
    @ViewById(R.id.image_loading)
    ImageView imageLoading;

    /**
     * Cast to BaseFragmentActivity when routing, so any other host activity would throw
     * ClassCastException.
     */
    private Activity activity;

    private AlertDialog dialogAskScan = null;

    @AfterViews
    void init() {
        activity = getActivity();
        // Has to run before the getInstance calls in onResume and onPause. init runs at view
        // creation, which comes before onResume.
        CookieSyncManager.createInstance(webView.getContext());

        RDCCookie rdcCook = new RDCCookie();
        rdcCook.setCart_token(String.valueOf(CartUtility.CART.getId()));
        rdcCook.setToken(Constants.getAccountInstance().getAuthentification().getToken_id());
        // 3600000 ms is one hour from now.
        Date exp = new Date(new Date().getTime() + 3600000);
        rdcCook.setExpirationDate(exp);
        // The cookies are written before loadUrl so the first payment request already carries the
        // cart and session tokens.
        rdcCook.setPaymentCookies(activity);

        webView.setWebViewClient(new RDCWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        // Goes through MyWebView.loadUrl. getUrl is still null at this point, so only the payment
        // headers are sent, with no Referer.
        webView.loadUrl("https://cart-m.shop.example/Payment/pay");
        XitiHelper.setPage("CHECK-OUT::CO-PAYMENTMODE");
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    private void displayImageLoading() {
        if (imageLoading.getVisibility() == ImageView.GONE)
            imageLoading.setVisibility(ImageView.VISIBLE);
    }

    private void hideImageLoading() {
        if (imageLoading.getVisibility() == ImageView.VISIBLE)
            imageLoading.setVisibility(ImageView.GONE);
    }

    private class RDCWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideImageLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            displayImageLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ALog.d(url);
            // A redirect back to the cart means the payment failed
            if (url.contains(MOBILE_CART_URL)) {
                ((BaseFragmentActivity) activity).loadCartFragment();
                // After switching to the cart, the failure is reported to the user with an alert
                // and to the analytics agent with a flag.
                Crouton.show(getActivity(), getString(R.string.payment_error), Style.ALERT);
                Bundle appInfo = new Bundle(1);
                appInfo.putBoolean("Erreur_paiement", true);
                CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);
            } else if (url.contains(RECEIPT))
                ((BaseFragmentActivity) activity).loadPaymentConfirmationFragment();
            else if (url.contains(CRYPTO))
                ViewUtils.showWebViewDialog(((BaseFragmentActivity) activity).getSupportFragmentManager(), CRYPTO_TAG, url);
            else
                view.loadUrl(url);

            // Returns true in every branch, so the WebView never loads a URL on its own. The else
            // branch reloads through MyWebView to keep the headers.
            return true;
        }
    }

    public static class MyWebView extends WebView {

        public MyWebView(Context context) {
            super(context);
        }

        public MyWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public MyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void loadUrl(String url) {
            // The Referer is added only when a page is already shown, and the headers use the
            // payment variant (true).
            Map<String, String> extraHeaders = new HashMap<String, String>();
            if (null != getUrl())
                extraHeaders.put("Referer", getUrl());
            extraHeaders.putAll(ConstantsWeb.getAdditionalHttpHeaders(true));
            super.loadUrl(url, extraHeaders);
        }

    }

    public boolean onBackPressed() {
        // Returns true when the WebView went back in its history, and false to let the caller
        // handle back.
        boolean mEnable = false;
        if (webView.canGoBack()) {
            mEnable = true;
            webView.goBack();
        }

        return mEnable;
    }

}
