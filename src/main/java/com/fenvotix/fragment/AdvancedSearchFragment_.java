/*
 * Subclass of AdvancedSearchFragment that AndroidAnnotations uses to bind views and clicks.
 * onCreate registers this instance as a view listener on a private notifier, and onCreateView
 * keeps the inflated root in contentView_. onViewCreated then notifies the listener, so
 * onViewChanged looks up every widget, attaches the two button handlers and finally calls init.
 * findViewById resolves only against contentView_, which is cleared in onDestroyView. Instances
 * are built through FragmentBuilder_, which passes along the collected arguments.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvotix.R;
import com.fenvotix.widgets.CustomViewCheckBox;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvancedSearchFragment_ extends AdvancedSearchFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's during init_ so registration lands on
        // onViewChangedNotifier_; the previous one is then restored so fragments created later are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then yield
        // null fields.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent class returns no view, the layout screen_advanced_search_fragment2 is
        // inflated instead.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_advanced_search_fragment2, container, false);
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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        is3x = ((CustomViewCheckBox) hasViews.findViewById(R.id.cvb_is3x));
        labelMaxPrice = ((TextView) hasViews.findViewById(R.id.text_max_price));
        category = ((Spinner) hasViews.findViewById(R.id.cvs_category));
        universe = ((Spinner) hasViews.findViewById(R.id.cvs_universe));
        area = ((Spinner) hasViews.findViewById(R.id.cvs_area));
        clearFilter = ((Button) hasViews.findViewById(R.id.btn_clear_search));
        layoutRangeSeekBar = ((RelativeLayout) hasViews.findViewById(R.id.table_row_range_seek_bar));
        isStock = ((CustomViewCheckBox) hasViews.findViewById(R.id.cvb_isstock));
        note = ((RatingBar) hasViews.findViewById(R.id.rb_note));
        labelNote = ((TextView) hasViews.findViewById(R.id.label_note));
        isSold = ((CustomViewCheckBox) hasViews.findViewById(R.id.cvb_issold));
        labelMinPrice = ((TextView) hasViews.findViewById(R.id.text_min_price));
        isFlash = ((CustomViewCheckBox) hasViews.findViewById(R.id.cvb_isflash));
        brand = ((Spinner) hasViews.findViewById(R.id.cvs_brand));
        seeResult = ((Button) hasViews.findViewById(R.id.btn_see_result));
        merchant = ((Spinner) hasViews.findViewById(R.id.cvs_merchant));
        sortType = ((Spinner) hasViews.findViewById(R.id.cvs_sort));
        // Click handlers are attached only to buttons found in the layout; a missing id leaves the
        // field null and unbound.
        if (clearFilter != null) {
            clearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvancedSearchFragment_.this.btn_clear_search();
                }
            });
        }
        if (seeResult != null) {
            seeResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvancedSearchFragment_.this.btn_see_result();
                }
            });
        }
        // Runs after every field above is assigned, so init can use the widgets.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AdvancedSearchFragment> {

        @Override
        public AdvancedSearchFragment build() {
            AdvancedSearchFragment_ fragment_ = new AdvancedSearchFragment_();
            // args holds whatever arguments the builder collected before build.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
