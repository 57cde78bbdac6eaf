/*
 * Binding happens in three lifecycle steps that must stay in this order. onCreate registers the
 * fragment as a listener on its own notifier, onCreateView stores the root view in contentView_,
 * and onViewCreated fires the notifier, whose callback onViewChanged reads views through
 * findViewById. contentView_ is the state those steps share; onDestroyView clears it, and each new
 * view brings a fresh round of lookups, listener setup and init(). builder() returns a
 * FragmentBuilder_ that collects arguments and creates this subclass.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotix.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HomeFragment (home screen) that inflates screen_home_v4, binds the @ViewById fields,
 * sets the @Click handlers and then calls the @AfterViews method. Create it with new
 * HomeFragment_() or builder(); a plain HomeFragment gets none of this binding.
 */
public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance, so onViewChanged is called only for listeners registered while it
     * was current during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the fragment's layout and the base of every findViewById lookup; null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers it; the previous one is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run while onViewChangedNotifier_ is current; placed after the restore below, it
        // would register with the previous notifier and no field here would ever be bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // After this, the notifier that was current before onCreate is current again.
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
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself; container only supplies layout parameters here.
            contentView_ = inflater.inflate(R.layout.screen_home_v4, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so that no lookup during or after teardown reaches
        // the old view hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so HomeFragment's own onViewCreated sees the fields not yet bound for
        // this view.
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews, so every lookup in onViewChanged goes through
        // findViewById above and its null check.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder; arguments put on it reach the fragment only through
     * build().
     */
    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Plain View fields need no cast; for each cast below, a view of a different type under
        // that id throws ClassCastException.
        divider_anicos_home_v4 = hasViews.findViewById(R.id.divider_anicos_home_v4);
        divider_discount_sales_home_v4 = hasViews.findViewById(R.id.divider_discount_sales_home_v4);
        circle_pager_indicator_image_anicos = ((CirclePageIndicator) hasViews.findViewById(R.id.circle_pager_indicator_image_anicos));
        pager_image_anicos = ((ViewPager) hasViews.findViewById(R.id.pager_image_anicos));
        layout_anicos = ((LinearLayout) hasViews.findViewById(R.id.layout_anicos));
        layout_discount_sales = ((LinearLayout) hasViews.findViewById(R.id.layout_discount_sales));
        layout_destock_flash = ((LinearLayout) hasViews.findViewById(R.id.layout_destock_flash));
        // The same id is looked up again below for the click listener; both lookups return the
        // same view.
        layout_full_catalog = ((LinearLayout) hasViews.findViewById(R.id.layout_full_catalog));
        text_prefered_products = ((TextView) hasViews.findViewById(R.id.text_prefered_products));
        text_discount_sales = ((TextView) hasViews.findViewById(R.id.text_discount_sales));
        text_flash_sales_home_v4 = ((TextView) hasViews.findViewById(R.id.text_flash_sales_home_v4));
        text_destock_home_v4 = ((TextView) hasViews.findViewById(R.id.text_destock_home_v4));
        gallery_prefered_products = ((Gallery) hasViews.findViewById(R.id.gallery_prefered_products));
        {
            View view = hasViews.findViewById(R.id.layout_full_catalog);
            // A missing id only skips this listener; the other bindings and init() still run.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The qualified this reaches the fragment's handler from inside the
                        // anonymous listener, where plain this is the listener.
                        HomeFragment_.this.layout_full_catalog();
                    }

                }
                );
            }
        }
        {
            // layout_buying_guide, layout_available_payments and layout_scan have click handlers
            // but no field, so this is their only lookup.
            View view = hasViews.findViewById(R.id.layout_buying_guide);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.layout_buying_guide();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_available_payments);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.layout_available_payments();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.layout_scan);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.layout_scan();
                    }

                }
                );
            }
        }
        {
            // This view and the two below are also bound to fields above, so each is both stored
            // and given a click handler.
            View view = hasViews.findViewById(R.id.layout_discount_sales);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.layout_discount_sales();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.text_flash_sales_home_v4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.text_flash_sales_home_v4();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.text_destock_home_v4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.text_destock_home_v4();
                    }

                }
                );
            }
        }
        // Runs once every field is bound and every listener set; a field whose id is missing from
        // the layout stays null.
        init();
    }

    /**
     * Arguments set through the inherited builder methods collect in args, which build() hands to
     * the new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            HomeFragment_ fragment_ = new HomeFragment_();
            // The fragment keeps these arguments and has them again when the system recreates it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
