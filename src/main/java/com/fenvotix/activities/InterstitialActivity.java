/*
 * Displays an Interstitial passed in the intent and then sends the user on to
 * BaseFragmentActivity. The field comes from the "INTER" extra, and the image view is bound before
 * showInterstitial runs. Both tap handlers read that same field. Each exit path starts home
 * without animation and then finishes this screen.
 */
package com.fenvotix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.fenvotix.R;
import com.fenvotix.RDCApplication;
import com.fenvotix.api.interstitial.Interstitial;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the interstitial that SplashActivity fetched: its image, which opens its site when tapped.
 * The close button, like back, goes on to home as the splash would have.
 */
@EActivity(R.layout.activity_interstitial)
public class InterstitialActivity extends Activity {

	@Extra("INTER")
	Interstitial interstitial;

	@ViewById(R.id.interstitial_image)
	ImageView image;

	@AfterViews
	void showInterstitial() {
		// A missing extra or missing data leaves the image view blank instead of throwing.
		if (interstitial != null && interstitial.getData() != null) {
			RDCApplication.IMAGE_LOADER.displayImage(interstitial.getData().getImg(), image,
					RDCApplication.OPTIONS_IMAGE_LOADER);
		}
	}

	@Click(R.id.interstitial_image)
	void openSite() {
		// Without a site URL the tap does nothing, so Uri.parse is not handed null here.
		if (interstitial != null && interstitial.getData() != null && interstitial.getData().getSiteUrl() != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(interstitial.getData().getSiteUrl())));
		}
	}

	@Click(R.id.interstitial_close)
	void goHome() {
		Intent home = new Intent(this, BaseFragmentActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(home);
		// finish takes this screen off the back stack, so back from home does not return to it.
		finish();
	}

	@Override
	public void onBackPressed() {
		goHome();
	}
}
