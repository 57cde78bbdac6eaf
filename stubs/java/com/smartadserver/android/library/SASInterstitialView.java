/*
 * Stand-in for the Smart AdServer SDK's interstitial (com.smartadserver.android.library), an ad
 * service no registry serves: it shows no ad. A load finds no ad, so no interstitial, and so no
 * close button, is ever on screen.
 */
package com.smartadserver.android.library;

import android.content.Context;
import android.util.Log;

public class SASInterstitialView {
	private static final String TAG = "SASInterstitialView";

	public SASInterstitialView(Context context) {
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master) {
		Log.d(TAG, "no ad for site " + siteId + ", page " + pageId + ", format " + formatId);
	}

	public boolean isCloseButtonVisible() {
		return false;
	}

	public void onDestroy() {
	}
}
