package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ContentProductReturnFragment (product return detail screen) that inflates
 * screen_product_return_content_fragment, binds the @ViewById fields, sets the @Click handlers and
 * then calls the @AfterViews method. Create it with new ContentProductReturnFragment_() or
 * builder(); a plain ContentProductReturnFragment gets none of this binding.
 */
public final class ContentProductReturnFragment_
    extends ContentProductReturnFragment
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
            contentView_ = inflater.inflate(R.layout.screen_product_return_content_fragment, container, false);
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

    public static ContentProductReturnFragment_.FragmentBuilder_ builder() {
        return new ContentProductReturnFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.findViewById(R.id.title_product_return));
        status = ((TextView) hasViews.findViewById(R.id.text_status_product_return));
        text_product_return_brand = ((TextView) hasViews.findViewById(R.id.text_product_return_brand));
        text_product_return_title = ((TextView) hasViews.findViewById(R.id.text_product_return_title));
        text_product_return_price_euros = ((TextView) hasViews.findViewById(R.id.text_product_return_price_euros));
        text_product_return_price_cents = ((TextView) hasViews.findViewById(R.id.text_product_return_price_cents));
        text_order_date = ((TextView) hasViews.findViewById(R.id.text_order_date));
        text_num_client = ((TextView) hasViews.findViewById(R.id.text_num_client));
        text_user_name = ((TextView) hasViews.findViewById(R.id.text_user_name));
        {
            View view = hasViews.findViewById(R.id.img_call_sav);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ContentProductReturnFragment_.this.img_call_sav();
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
        extends FragmentBuilder<ContentProductReturnFragment_.FragmentBuilder_, ContentProductReturnFragment>
    {


        @Override
        public ContentProductReturnFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            ContentProductReturnFragment_ fragment_ = new ContentProductReturnFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
