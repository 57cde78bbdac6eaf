/*
 * Binds the ContentOrderFragment layout to that class's fields and finishes setting it up once its
 * view exists. If the parent's onCreateView returns no view, this class inflates
 * screen_order_content_fragment itself and keeps it, so findViewById can search it. onCreate puts
 * this instance's notifier in place while init_ registers the fragment as a listener. As a result,
 * the notification sent from onViewCreated reaches onViewChanged, which looks up each widget,
 * wires the call icon and then calls init(). builder() returns a builder whose build() creates
 * this subclass with the builder's arguments.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentOrderFragment_
    extends ContentOrderFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; listeners reach it only by registering while onCreate has made it
     * the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier as the current one and returns the one
        // it displaced, so the registration done in init_ lands here; the displaced notifier is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView has stored a view and after onDestroyView clears it, so any
     * lookup depends on being made while the view is alive.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent wins; the layout is inflated only when the parent returns
        // null, with attachToRoot false so the fragment machinery attaches it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_order_content_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the destroyed hierarchy so later findViewById calls return null rather than
        // searching stale widgets.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, triggering onViewChanged on the listener
        // registered in onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContentOrderFragment_.FragmentBuilder_ builder() {
        return new ContentOrderFragment_.FragmentBuilder_();
    }

    /**
     * Each lookup yields null if the id is absent from the layout, and a cast throws
     * ClassCastException if the widget has another type.
     */
    public void onViewChanged(HasViews hasViews) {
        titleOrderId = ((TextView) hasViews.findViewById(R.id.text_title_order_id));
        titleUserRef = ((TextView) hasViews.findViewById(R.id.text_user_ref));
        totalPriceEuros = ((TextView) hasViews.findViewById(R.id.text_price_euros_order_total_ttc));
        shipmentTotalPriceEuros = ((TextView) hasViews.findViewById(R.id.text_price_euros_order_delivery));
        goldPriceEuros = ((TextView) hasViews.findViewById(R.id.text_price_euros_gold));
        goldPriceCents = ((TextView) hasViews.findViewById(R.id.text_price_cents_gold));
        label_gold_warranty = ((TextView) hasViews.findViewById(R.id.label_gold_warranty));
        layoutContentOrder = ((LinearLayout) hasViews.findViewById(R.id.layout_offer_detail));
        productsPriceEuros = ((TextView) hasViews.findViewById(R.id.text_price_euros_order_products));
        callSav = ((ImageView) hasViews.findViewById(R.id.img_call_sav));
        productsPriceCents = ((TextView) hasViews.findViewById(R.id.text_price_cents_order_products));
        textAddrFact = ((TextView) hasViews.findViewById(R.id.text_order_facturation));
        shipmentTotalPriceCents = ((TextView) hasViews.findViewById(R.id.text_price_cents_order_delivery));
        titleOrderStatus = ((TextView) hasViews.findViewById(R.id.text_title_order_status));
        titleUserName = ((TextView) hasViews.findViewById(R.id.text_user_name));
        totalPriceCents = ((TextView) hasViews.findViewById(R.id.text_price_cents_order_total_ttc));
        textAddrDelivery = ((TextView) hasViews.findViewById(R.id.text_order_livraison));
        titleOrderDate = ((TextView) hasViews.findViewById(R.id.text_title_order_date));
        descOrderStatus = ((TextView) hasViews.findViewById(R.id.text_desc_order_status));
        {
            // The listener is attached only when the icon exists; the tap is delegated to
            // img_call_sav in the parent class.
            View view = hasViews.findViewById(R.id.img_call_sav);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContentOrderFragment_.this.img_call_sav();
                    }

                }
                );
            }
        }
        // Runs last, after every field above is assigned, so init can use all of them.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContentOrderFragment_.FragmentBuilder_, ContentOrderFragment>
    {


        @Override
        public ContentOrderFragment build() {
            ContentOrderFragment_ fragment_ = new ContentOrderFragment_();
            // args is the bundle collected by the FragmentBuilder base class; the new fragment is
            // returned typed as its parent.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
