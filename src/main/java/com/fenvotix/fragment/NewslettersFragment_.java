package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of NewslettersFragment (newsletters screen) that inflates screen_newsletters_fragment,
 * binds the @ViewById fields and then calls the @AfterViews method. Create it with new
 * NewslettersFragment_() or builder(); a plain NewslettersFragment gets none of this binding.
 */
public final class NewslettersFragment_
    extends NewslettersFragment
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
            contentView_ = inflater.inflate(R.layout.screen_newsletters_fragment, container, false);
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

    public static NewslettersFragment_.FragmentBuilder_ builder() {
        return new NewslettersFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        checkbox_container = ((LinearLayout) hasViews.findViewById(R.id.checkbox_container));
        // Runs once every field is bound and every listener set; a field whose id is missing from
        // the layout stays null.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewslettersFragment_.FragmentBuilder_, NewslettersFragment>
    {


        @Override
        public NewslettersFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            NewslettersFragment_ fragment_ = new NewslettersFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
