/*
 * Does the wiring that InterstitialActivity's annotations ask for. onCreate makes this activity's
 * notifier current only long enough for init_ to register it and read the extra, then puts the
 * previous notifier back. setContentView then fires the notifier, and onViewChanged binds the
 * image, sets both click listeners and finally calls showInterstitial. setIntent reads the extra
 * again, so the field follows the newest intent.
 */
package com.fenvotix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.fenvotix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets InterstitialActivity's layout, reads its "INTER" extra, binds its image and
 * click handlers and then calls its @AfterViews method. This is the class to start.
 */
public final class InterstitialActivity_
    extends InterstitialActivity
    implements HasViews, OnViewChangedListener
{

    public final static String INTERSTITIAL_EXTRA = "INTER";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extra is read before super.onCreate, so interstitial is already set when the layout
        // is bound later on.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView notifies onViewChangedNotifier_ directly, so binding happens here, after
        // the previous notifier has been put back.
        setContentView(R.layout.activity_interstitial);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * HasViews asks for this plain form; Activity's own findViewById is generic since API 26, and
     * does not stand for it.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // image stays null if the layout has no view with this id.
        image = ((ImageView) hasViews.findViewById(R.id.interstitial_image));
        {
            View view = hasViews.findViewById(R.id.interstitial_image);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        InterstitialActivity_.this.openSite();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.interstitial_close);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        InterstitialActivity_.this.goHome();
                    }

                }
                );
            }
        }
        // Called last, so image and both listeners are already in place when the interstitial is
        // drawn.
        showInterstitial();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(INTERSTITIAL_EXTRA)) {
                // The field is replaced only when the key is present. A new intent without it
                // keeps the earlier interstitial.
                interstitial = extras_.getParcelable(INTERSTITIAL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the field is updated here; this method does not call showInterstitial again.
        injectExtras_();
    }

}
