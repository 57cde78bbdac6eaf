/*
 * Subclass of CGVMerchantsFragment that binds the annotated view fields and click handlers at
 * runtime through the AndroidAnnotations view-change notifier. onCreate registers this instance
 * with its own notifier. onCreateView keeps the view from super, or inflates
 * R.layout.screen_cgv_fragment when there is none, as contentView_. onViewCreated then fires
 * onViewChanged, which looks up each field by id, attaches the click listeners and finally calls
 * init. findViewById resolves against contentView_ and returns null before the view exists or
 * after onDestroyView clears it.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CGVMerchantsFragment_
    extends CGVMerchantsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so registration targets
        // this instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is used if there is one. Inflation with attachToRoot false is the
        // fallback, which leaves adding the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_cgv_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that lookups after destruction yield null rather than views from
        // the old hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view tree exists; this call is what triggers field binding and
        // init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; see FragmentBuilder_.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before init runs at the end, because populateView dereferences
        // these views directly.
        cgv_new_change = ((TextView) hasViews.findViewById(R.id.cgv_new_change));
        merchant_gallery_cgv_layout = ((LinearLayout) hasViews.findViewById(R.id.merchant_gallery_cgv_layout));
        cgv_warranty_extension = ((TextView) hasViews.findViewById(R.id.cgv_warranty_extension));
        cgv_rdc_title = ((TextView) hasViews.findViewById(R.id.cgv_rdc_title));
        cgv_steal_break = ((TextView) hasViews.findViewById(R.id.cgv_steal_break));
        cgv_main_layout = ((RelativeLayout) hasViews.findViewById(R.id.cgv_main_layout));
        cgv_break = ((TextView) hasViews.findViewById(R.id.cgv_break));
        merchant_gallery = ((TextView) hasViews.findViewById(R.id.merchant_gallery));
        cgv_no_failed_pixel = ((TextView) hasViews.findViewById(R.id.cgv_no_failed_pixel));
        cgv_gold_warranty = ((TextView) hasViews.findViewById(R.id.cgv_gold_warranty));
        rdc = ((TextView) hasViews.findViewById(R.id.rdc));
        cgv_merchant_gallery_title = ((TextView) hasViews.findViewById(R.id.cgv_merchant_gallery_title));
        rdc_cgv_layout = ((LinearLayout) hasViews.findViewById(R.id.rdc_cgv_layout));
        {
            // A listener is attached only when the id resolves, so a layout without that view
            // skips the handler instead of failing here.
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_rdc_title));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_rdc_title();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_break));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_break();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_gold_warranty));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_gold_warranty();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_merchant_gallery_title));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_merchant_gallery_title();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_new_change));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_new_change();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_no_failed_pixel));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_no_failed_pixel();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_warranty_extension));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_warranty_extension();
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.cgv_steal_break));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        cgv_steal_break();
                    }

                }
                );
            }
        }
        // Last step: by now all fields are assigned and clicks wired, so sortDetailsByMerchant and
        // populateView see a bound view tree. This runs on each view creation, so a recreated view
        // is repopulated.
        init();
    }

    /**
     * Builds this subclass rather than the base class so that the binding above takes place. The
     * args collected by FragmentBuilder become the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CGVMerchantsFragment>
    {


        @Override
        public CGVMerchantsFragment build() {
            CGVMerchantsFragment_ fragment_ = new CGVMerchantsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
