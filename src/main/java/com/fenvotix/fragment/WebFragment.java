/*
 * Shows a web page in a WebView, either embedded or as a title-less dialog with a close button,
 * depending on which factory created it. Once the views are bound, init reads the URL argument,
 * sets up the WebView and loads the page. The setup covers zoom, a cache mode chosen by
 * connectivity, JavaScript and the progress bar. The inner client follows each navigation: it
 * shows and hides a loading image and exposes the basket JavaScript object only to pages on the
 * start URL's host. It also hands PDF links to an external app and replaces failed pages with an
 * error popup.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.model.BasketJavaScriptObject;
import com.fenvotix.util.ALog;
import com.fenvotix.util.NetworkStatus;
import com.fenvotix.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_web)
public class WebFragment extends DialogFragment {

	/**
	 * Argument keys. Only the two-argument factory stores DISPLAY_AS_DIALOG, and a missing boolean
	 * reads as false.
	 */
	private static final String URL = "url";
    private static final String DISPLAY_AS_DIALOG = "display_as_dialog";

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;
    @ViewById(R.id.webview_compontent)
    WebView webview;
    @ViewById(R.id.image_loading)
    ImageView imageLoading;
    @ViewById(R.id.btn_close)
    Button close;

    /**
     * Set from the argument on each init, then overwritten in onPageFinished with each finished
     * page except mailto and &m_ATIdclient= URLs.
     */
    private String url;

    public static final WebFragment newInstance(String url) {
        // The generated WebFragment_ subclass is what performs the annotated view binding and runs
        // init. With no dialog flag in the bundle, the close button stays hidden.
        WebFragment mFragment = new WebFragment_();
        Bundle mBundle = new Bundle(1);
        mBundle.putString(URL, url);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    public static final WebFragment newInstance(String url, boolean asDialog) {
        WebFragment mFragment = new WebFragment_();
        Bundle mBundle = new Bundle(1);
        mBundle.putString(URL, url);
        mBundle.putBoolean(DISPLAY_AS_DIALOG, asDialog);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * method called after on create view
     */
    @AfterViews
    void init() {
        // This also runs when updateFragment calls init, so the url field goes back to the
        // argument and pages visited since are dropped.
        url = getArguments().getString(URL);
        initView();

        // The close button only becomes visible for fragments built with asDialog true.
        if (getArguments().getBoolean(DISPLAY_AS_DIALOG))
            showCloseButton();
        populateView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or the title bar
        // would still be shown.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return super.onCreateDialog(savedInstanceState);
    }

    @Click
    void btn_close() {
        dismiss();
    }

    private void showCloseButton() {
        close.setVisibility(View.VISIBLE);
    }

    /**
     * initialize the view
     */
    private void initView() {

        final Activity activity = getActivity();

        webview.setFocusable(true);
        webview.requestFocus(View.FOCUS_DOWN);
        // Requests focus on touch down and up if the WebView lost it. Returning false lets the
        // WebView still handle the touch itself.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        // 8 mo
        webview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // Offline, only cached copies load, so a page that was never cached fails and ends up in
        // onReceivedError.
        if (NetworkStatus.getInstance().isOnline(activity)) {
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);

        webview.setWebViewClient(new MyWebViewClient(activity));
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load starts after an earlier one finished. For
                // example, 30 shows the bar at 30, and 100 hides it.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only to the start URL's host, and false means the grant is
                // not remembered.
                callback.invoke(origin, isStartHost(Uri.parse(origin).getHost()), false);
            }

        });

        // Activer JavaScript
        webview.getSettings().setJavaScriptEnabled(true);

        // Ajout d'un objet JS dans le webview
        BasketJavaScriptObject obj = RDCApplication.getInstance().getBasketObj();
        // With no basket object, no bridge is added, and pages see no basketObject.
        if (obj != null) {
            webview.addJavascriptInterface(obj, "basketObject");
        }

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Add a top margin to buying guide pages
        if (url.contains("guides-dachat")) {
            // Relies on the WebView sitting in a RelativeLayout. The margin is 10 scaled by screen
            // density, so a density of 2.0 gives 20 px.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
            params.topMargin = (int) (10 * Constants.SCREEN_DENSITY);
        }

    }

    /**
     * populate view
     */
    private void populateView() {
        openURL();
    }

    /**
     * open the specified URL
     */
    private void openURL() {
        if (url.startsWith("http://m.shop.example") || url.startsWith("http://links.example/") || url.equals("http://cart-m.shop.example/Payment/pay"))
            webview.loadUrl(url, ConstantsWeb.getAdditionalHttpHeaders(false));
        else
            webview.loadUrl(url, ConstantsWeb.getAdditionalHttpHeaders(false));
        webview.requestFocus();
    }

    /**
     * @return true if the web view went back
     */
    public boolean onBackPressed() {
        // True means the WebView consumed back by moving to its previous history entry. False
        // tells the caller to handle back itself.
        boolean mEnable = false;
        if (webview.canGoBack()) {
            mEnable = true;
            webview.goBack();
        }

        return mEnable;
    }

    private void displayImageLoading() {
        if (imageLoading.getVisibility() == ImageView.GONE)
            imageLoading.setVisibility(ImageView.VISIBLE);
    }

    private void hideImageLoading() {
        if (imageLoading.getVisibility() == ImageView.VISIBLE)
            imageLoading.setVisibility(ImageView.GONE);
    }

    private boolean isStartHost(String host) {
        // Compares against the host of the original argument, not the current url field. The match
        // ignores case, and a null start host or null host never matches.
        String startHost = Uri.parse(getArguments().getString(URL)).getHost();
        return startHost != null && startHost.equalsIgnoreCase(host);
    }

    private class MyWebViewClient extends WebViewClient {
        private final Activity activity;

        public MyWebViewClient(final Activity act) {
            activity = act;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // getString needs an attached fragment, and only the start host receives the resource
            // credentials. Every other challenge is cancelled.
            if (isAdded() && isStartHost(host)) {
                handler.proceed(getString(R.string.dev_webviews_login), getString(R.string.dev_webviews_password));
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            displayImageLoading();
            // Loads of the back marker URL or the site home page are stopped, so the current page
            // stays. URLs with the &m_ATIdclient= prefix are handled in onPageFinished instead.
            if (!url.startsWith("&m_ATIdclient=")) {
                if (url.startsWith("http://rdc_app_android_back")
                        || url.equals("http://www.shop.example")
                        || url.equals("http://www.shop.example/")) {
                    view.stopLoading();
                }
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // In case of a PDF file, open it in an external viewer
            if (url.endsWith(".pdf")) {
                // If no installed app can view the PDF, the failure is only logged and the WebView
                // stays on its page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ALog.e("No activity to open " + url);
                }
            } else {
                // Non-PDF links are loaded here with the current page as Referer plus the shared
                // headers. The method returns true so the WebView does not load the link a second
                // time.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", webview.getUrl());
                extraHeaders.putAll(ConstantsWeb.getAdditionalHttpHeaders(false));
                BasketJavaScriptObject obj = RDCApplication.getInstance().getBasketObj();
                // The bridge is added or removed before loadUrl because a JavaScript interface
                // change only takes effect on the next page load. This keeps basketObject limited
                // to start-host pages.
                if (obj != null && isStartHost(Uri.parse(url).getHost())) {
                    view.addJavascriptInterface(obj, "basketObject");
                } else {
                    view.removeJavascriptInterface("basketObject");
                }
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // Runs after every page and needs jQuery on that page. It removes the tabs, back
            // banner and cart header elements.
            view.loadUrl("javascript:(function() { " +
                    "$('.tabs-content').remove();" +
                    "$('.back-banner').remove();" +
                    "$('.cart-header-cont').remove();" +
                    "})()");

            // Pushes cookies the page set into persistent storage.
            CookieSyncManager.getInstance().sync();
            hideImageLoading();

            // For this prefix the WebView is blanked and the popup appears at once, and the url
            // field keeps its previous value.
            if (url.startsWith("&m_ATIdclient=")) {
                view.loadData("", "text/html", "UTF-8");
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout view_popup = (LinearLayout) li.inflate(R.layout.screen_error_popup, null);
                TextView txt = (TextView) view_popup.findViewById(R.id.tvMessage);
                txt.setText(getString(R.string.error_popup_msg));
                // Display an error popup
                ViewUtils.showOkDialogAtOnce(activity, view_popup, getString(R.string.error_popup_title),
                        getString(android.R.string.ok), null);
            } else if (!url.contains("mailto")) {
                WebFragment.this.url = url;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ALog.i(errorCode + "");
            // Acts only while the fragment is attached and visible, because the popup needs a live
            // activity.
            if (!isDetached() && isVisible()) {
                ALog.e("URL problem " + errorCode + "  " + failingUrl);
                view.loadData("", "text/html", "UTF-8");
                // The colour is cleared so the waiting drawable shows behind the blank page.
                // updateFragment later resets the background to white.
                view.setBackgroundColor(0);
                view.setBackgroundResource(R.drawable.ecran_attente);
                // Failures on the back marker URL or tel: links get only the blank page. All
                // others also show the error popup and the loading image.
                if (!failingUrl.contains("rdc_app_android_back") && !failingUrl.contains("tel:")) {
                    LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final LinearLayout view_popup = (LinearLayout) li.inflate(R.layout.screen_error_popup, null);
                    TextView txt = (TextView) view_popup.findViewById(R.id.tvMessage);
                    txt.setText(getString(R.string.error_popup_msg));
                    ViewUtils.showOkDialog(activity, view_popup, getString(R.string.error_popup_title),
                            getString(android.R.string.ok), null);
                    displayImageLoading();

                }
            }
        }
    }

    /**
     * Reloads the fragment and resets the web view background
     */
    public void updateFragment() {
        // Re-runs the full setup, which re-registers the clients and reloads the original URL
        // argument. It then resets the background changed by onReceivedError.
        init();
        webview.setBackgroundResource(R.color.white);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
