package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of IdentificationFragment (login dialog screen) that inflates
 * screen_identification_fragment, binds the @ViewById fields, sets the @Click handlers and then
 * calls the @AfterViews method. Create it with new IdentificationFragment_() or builder(); a plain
 * IdentificationFragment gets none of this binding.
 */
public final class IdentificationFragment_
    extends IdentificationFragment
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
            contentView_ = inflater.inflate(R.layout.screen_identification_fragment, container, false);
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

    public static IdentificationFragment_.FragmentBuilder_ builder() {
        return new IdentificationFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        login = ((EditText) hasViews.findViewById(R.id.input_login_identification));
        mdp = ((EditText) hasViews.findViewById(R.id.input_password_identification));
        lostPassword = ((Button) hasViews.findViewById(R.id.btn_mdp_oublie));
        identification = ((Button) hasViews.findViewById(R.id.btn_login_identification));
        createAccount = ((Button) hasViews.findViewById(R.id.btn_creation_compte));
        textError = ((TextView) hasViews.findViewById(R.id.label_error_identification));
        clear_email = ((ImageView) hasViews.findViewById(R.id.clear_email));
        clear_password = ((ImageView) hasViews.findViewById(R.id.clear_password));
        {
            View view = hasViews.findViewById(R.id.clear_email);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdentificationFragment_.this.clear_email();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_password);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        IdentificationFragment_.this.clear_password();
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
        extends FragmentBuilder<IdentificationFragment_.FragmentBuilder_, IdentificationFragment>
    {


        @Override
        public IdentificationFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            IdentificationFragment_ fragment_ = new IdentificationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
