/*
 * Wires the offer history screen's views to the fields and click methods of OfferHistoryFragment.
 * Setup follows the fragment lifecycle: onCreate registers this fragment with its own notifier,
 * onCreateView keeps or inflates the root view in contentView_, and onViewCreated fires that
 * notifier so onViewChanged looks up each id through findViewById. contentView_ is the state these
 * methods share. The nested builder hands its collected arguments to a new instance of this
 * subclass.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.widgets.ExtendedGridView;
import com.fenvotix.widgets.ExtendedListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of OfferHistoryFragment (offer history screen) that inflates
 * screen_search_result_fragment, binds the @ViewById fields, sets the @Click handlers and then
 * calls the @AfterViews method. Create it with new OfferHistoryFragment_() or builder(); a plain
 * OfferHistoryFragment gets none of this binding.
 */
public final class OfferHistoryFragment_
    extends OfferHistoryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance; it holds the listener that init_ registers and is fired on each
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the screen, set in onCreateView and cleared in onDestroyView; findViewById
     * searches only inside it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers it; the previous one is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while the replaced notifier is current, because the static register call adds
        // the listener to whichever notifier is current at that moment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null rather than failing while there is no root view, that is before onCreateView
     * and after onDestroyView.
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
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.screen_search_result_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that lookups after this point return null; the next onCreateView sets it
        // again.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The superclass runs first, so its onViewCreated code sees the fields unbound; each new
        // view hierarchy binds them again and calls init() again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OfferHistoryFragment_.FragmentBuilder_ builder() {
        return new OfferHistoryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names and ids differ in places, such as gridView reading gridView2 and
        // textNbOfferHistory reading text_nb_product, so renaming an id needs the matching line
        // here changed.
        listView = ((ExtendedListView) hasViews.findViewById(R.id.listView));
        gridView = ((ExtendedGridView) hasViews.findViewById(R.id.gridView2));
        nav_layout = ((RelativeLayout) hasViews.findViewById(R.id.nav_layout));
        textNbOfferHistory = ((TextView) hasViews.findViewById(R.id.text_nb_product));
        title = ((TextView) hasViews.findViewById(R.id.title));
        text_nb_products_more = ((TextView) hasViews.findViewById(R.id.text_nb_products_more));
        btnAdvanceSearch = ((TextView) hasViews.findViewById(R.id.btn_advance_search));
        btnTypeView = ((ImageButton) hasViews.findViewById(R.id.button_type_view));
        hasToShowInfosProduct = ((CheckedTextView) hasViews.findViewById(R.id.show_info_product));
        {
            // Same view as hasToShowInfosProduct, looked up again for the click handler.
            View view = hasViews.findViewById(R.id.show_info_product);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OfferHistoryFragment_.this.show_info_product();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_advance_search);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OfferHistoryFragment_.this.btn_advance_search();
                    }

                }
                );
            }
        }
        {
            // No field is bound to history_action; only its click handler uses it.
            View view = hasViews.findViewById(R.id.history_action);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OfferHistoryFragment_.this.history_action();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_type_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        OfferHistoryFragment_.this.button_type_view();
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
        extends FragmentBuilder<OfferHistoryFragment_.FragmentBuilder_, OfferHistoryFragment>
    {


        @Override
        public OfferHistoryFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            OfferHistoryFragment_ fragment_ = new OfferHistoryFragment_();
            // args holds whatever the builder's chained calls collected.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
