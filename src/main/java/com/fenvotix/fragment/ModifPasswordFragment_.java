/*
 * Ties a password-change fragment's layout to the fields and handlers of its superclass through
 * the AndroidAnnotations notifier. onCreate registers the fragment as a listener on its own
 * notifier, onCreateView inflates the layout into contentView_, and onViewCreated fires the
 * notifier, which calls back onViewChanged with this fragment as the HasViews source.
 * onViewChanged reads every view through findViewById, so it depends on contentView_ being set; it
 * binds eight fields, wires five click listeners and ends with init(). The calls must come in that
 * lifecycle order: a notify before onCreate reaches no listener, and one before onCreateView finds
 * no views.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ModifPasswordFragment (password change screen) that inflates
 * screen_new_password_fragment, binds the @ViewById fields, sets the @Click handlers and then
 * calls the @AfterViews method. Create it with new ModifPasswordFragment_() or builder(); a plain
 * ModifPasswordFragment gets none of this binding.
 */
public final class ModifPasswordFragment_
    extends ModifPasswordFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * One per instance; onCreate puts this fragment on it as a listener and onViewCreated fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the current view hierarchy: set in onCreateView, cleared in onDestroyView, and read
     * by findViewById for every binding lookup.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers it; the previous one is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering here, before any view exists, puts the listener in place before
        // onViewCreated notifies, because the fragment lifecycle always runs onCreate first.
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
        // An id absent from the layout also yields null, which is why each listener block in
        // onViewChanged checks its view before setting a listener.
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when that is null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.screen_new_password_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Only the root reference is dropped; the bound fields keep pointing at the old views
        // until the next onViewChanged rebinds them.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this fragment to whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass's onViewCreated runs before this
        // binding pass and sees the fields null on first creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ModifPasswordFragment_.FragmentBuilder_ builder() {
        // Each call gives a new builder; the arguments set on it reach the fragment only when
        // build() runs.
        return new ModifPasswordFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view type declared in the layout; a view of another type throws
        // ClassCastException here, while a missing id just leaves the field null.
        clear_oldpassword = ((ImageView) hasViews.findViewById(R.id.clear_oldpassword));
        clear_newpassword = ((ImageView) hasViews.findViewById(R.id.clear_newpassword));
        clear_renewpassword = ((ImageView) hasViews.findViewById(R.id.clear_renewpassword));
        oldPassword = ((EditText) hasViews.findViewById(R.id.input_oldpassword));
        newPassword = ((EditText) hasViews.findViewById(R.id.input_newpassword));
        renewPassword = ((EditText) hasViews.findViewById(R.id.input_renewpassword));
        // valid and the first listener block below use the same id, btn_creation_compte, so the
        // button is looked up twice.
        valid = ((Button) hasViews.findViewById(R.id.btn_creation_compte));
        cancel = ((Button) hasViews.findViewById(R.id.btn_cancel_creation_compte));
        {
            View view = hasViews.findViewById(R.id.btn_creation_compte);
            // A missing view skips the listener without failing, so the matching handler never
            // runs.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The view argument is ignored; a tap on btn_creation_compte runs the
                        // superclass's btn_creation_compte() with no parameters.
                        ModifPasswordFragment_.this.btn_creation_compte();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_cancel_creation_compte);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ModifPasswordFragment_.this.btn_cancel_creation_compte();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_oldpassword);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The clear_oldpassword field and the clear_oldpassword() method share a
                        // name but are separate members; the tap goes to the method.
                        ModifPasswordFragment_.this.clear_oldpassword();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_newpassword);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ModifPasswordFragment_.this.clear_newpassword();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_renewpassword);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ModifPasswordFragment_.this.clear_renewpassword();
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
        extends FragmentBuilder<ModifPasswordFragment_.FragmentBuilder_, ModifPasswordFragment>
    {


        /**
         * Returning the base type keeps callers on ModifPasswordFragment while the object is
         * really this subclass.
         */
        @Override
        public ModifPasswordFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            ModifPasswordFragment_ fragment_ = new ModifPasswordFragment_();
            // args is the Bundle the builder filled; it has to be set before the fragment is
            // attached, and getArguments() returns it inside the fragment afterwards.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
