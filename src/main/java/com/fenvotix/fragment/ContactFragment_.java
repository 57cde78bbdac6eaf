/*
 * Wires ContactFragment's views through the AndroidAnnotations notifier. onCreate registers this
 * fragment with its own notifier, onCreateView sets contentView_, and onViewCreated fires the
 * notifier so that onViewChanged reads views through findViewById. contentView_ is the only state
 * these steps share, and it is cleared in onDestroyView.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates dialog_call_support, binds btCall and call_text and the call button's
 * click, and then runs init(). A plain ContactFragment gets none of this binding.
 */
public final class ContactFragment_
    extends ContactFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Belongs to this instance, so notifying it reaches only the listeners registered during this
     * fragment's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration goes to the notifier that is current, which is this fragment's own because
        // of the swap above; moved after the restore, the views would never be bound.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null outside the span from onCreateView to onDestroyView, so a lookup at any other time
        // finds nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_call_support, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so that no lookup from then on reaches the old view
        // hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, so ContactFragment's own onViewCreated sees fields not yet bound for
        // this view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the id names a view of another type, this cast throws ClassCastException.
        btCall = ((ImageView) hasViews.findViewById(R.id.img_call_sav));
        call_text = ((TextView) hasViews.findViewById(R.id.call_text));
        // A missing img_call_sav view leaves btCall null and sets no click listener; init() still
        // runs.
        if (btCall != null) {
            btCall.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    img_call_sav();
                }

            }
            );
        }
        // Runs each time a new view is created, after both fields are bound.
        init();
    }

}
