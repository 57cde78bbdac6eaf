package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PaymentConfirmationFragment (payment confirmation screen) that inflates
 * screen_payment_confirmation_fragment, binds the @ViewById fields, sets the @Click handlers and
 * then calls the @AfterViews method. Create it with new PaymentConfirmationFragment_() or
 * builder(); a plain PaymentConfirmationFragment gets none of this binding.
 */
public final class PaymentConfirmationFragment_
    extends PaymentConfirmationFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers it; the previous one is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when that is null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_payment_confirmation_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PaymentConfirmationFragment_.FragmentBuilder_ builder() {
        return new PaymentConfirmationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layout_gold = ((LinearLayout) hasViews.findViewById(R.id.layout_gold));
        merchants_container = ((LinearLayout) hasViews.findViewById(R.id.merchants_container));
        text_order_livraison = ((TextView) hasViews.findViewById(R.id.text_order_livraison));
        text_order_facturation = ((TextView) hasViews.findViewById(R.id.text_order_facturation));
        text_price_euros_gold = ((TextView) hasViews.findViewById(R.id.text_price_euros_gold));
        text_price_cents_gold = ((TextView) hasViews.findViewById(R.id.text_price_cents_gold));
        text_price_euros_order_products = ((TextView) hasViews.findViewById(R.id.text_price_euros_order_products));
        text_price_cents_order_products = ((TextView) hasViews.findViewById(R.id.text_price_cents_order_products));
        text_price_euros_order_delivery = ((TextView) hasViews.findViewById(R.id.text_price_euros_order_delivery));
        text_price_cents_order_delivery = ((TextView) hasViews.findViewById(R.id.text_price_cents_order_delivery));
        text_price_euros_order_total_ttc = ((TextView) hasViews.findViewById(R.id.text_price_euros_order_total_ttc));
        text_price_cents_order_total_ttc = ((TextView) hasViews.findViewById(R.id.text_price_cents_order_total_ttc));
        payment_confirmation_text = ((TextView) hasViews.findViewById(R.id.payment_confirmation_text));
        ok = ((Button) hasViews.findViewById(R.id.ok));
        {
            View view = hasViews.findViewById(R.id.ok);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PaymentConfirmationFragment_.this.ok();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.rate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        PaymentConfirmationFragment_.this.rate();
                    }

                }
                );
            }
        }
        // Runs once every field is bound and every listener set; a field whose id is missing from
        // the layout stays null.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PaymentConfirmationFragment_.FragmentBuilder_, PaymentConfirmationFragment>
    {


        @Override
        public PaymentConfirmationFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            PaymentConfirmationFragment_ fragment_ = new PaymentConfirmationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
