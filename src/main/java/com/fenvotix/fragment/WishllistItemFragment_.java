package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of WishllistItemFragment (wishlist content screen) that inflates
 * screen_search_result_fragment, binds the @ViewById fields, sets the @Click handlers and then
 * calls the @AfterViews method. Create it with new WishllistItemFragment_() or builder(); a plain
 * WishllistItemFragment gets none of this binding.
 */
public final class WishllistItemFragment_
    extends WishllistItemFragment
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
            contentView_ = inflater.inflate(R.layout.screen_search_result_fragment, container, false);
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

    public static WishllistItemFragment_.FragmentBuilder_ builder() {
        return new WishllistItemFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.findViewById(R.id.title));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        gridView = ((GridView) hasViews.findViewById(R.id.gridView2));
        img_anim_cart = ((TextView) hasViews.findViewById(R.id.img_anim_cart));
        textNbProductSearchResult = ((TextView) hasViews.findViewById(R.id.text_nb_product));
        textNoResult = ((TextView) hasViews.findViewById(R.id.text_no_result));
        btnTypeView = ((ImageButton) hasViews.findViewById(R.id.button_type_view));
        nav_layout = ((RelativeLayout) hasViews.findViewById(R.id.nav_layout));
        btn_advance_search = ((Button) hasViews.findViewById(R.id.btn_advance_search));
        hasToShowInfosProduct = ((CheckedTextView) hasViews.findViewById(R.id.show_info_product));
        btn_add_wishlist_to_cart = ((TextView) hasViews.findViewById(R.id.btn_add_wishlist_to_cart));
        {
            View view = hasViews.findViewById(R.id.btn_advance_search);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WishllistItemFragment_.this.btn_advance_search();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.show_info_product);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WishllistItemFragment_.this.show_info_product();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_add_wishlist_to_cart);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WishllistItemFragment_.this.btn_add_wishlist_to_cart();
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
        extends FragmentBuilder<WishllistItemFragment_.FragmentBuilder_, WishllistItemFragment>
    {


        @Override
        public WishllistItemFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            WishllistItemFragment_ fragment_ = new WishllistItemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
