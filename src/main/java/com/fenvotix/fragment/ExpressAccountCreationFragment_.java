/*
 * Binds the express account creation screen's widgets and click handlers to the fields and methods
 * of the parent fragment, using AndroidAnnotations' view-change notifier. onCreate makes this
 * instance's notifier current just long enough for init_ to register the fragment as its listener.
 * onCreateView keeps the root view, and findViewById searches only that root. onViewCreated then
 * fires the notifier, which calls onViewChanged to look up every widget by id, attach click
 * listeners that forward to the parent's handler methods, and finally call init(). builder()
 * creates instances carrying fragment arguments.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExpressAccountCreationFragment_
    extends ExpressAccountCreationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance alone; it only holds listeners registered while it is the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the fragment, null before onCreateView runs and again after onDestroyView,
     * which makes findViewById return null at those times.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes ours the current notifier and returns the one it displaced, so the
        // registration in init_ lands on this instance's notifier; restoring the previous one
        // afterwards leaves any outer notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate still runs while our notifier is current, after this fragment has
        // registered itself.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no root view there is nothing to search, so lookups before the view exists or after
        // it is destroyed give null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only when it returns null is the express account
        // layout inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.screen_create_account_express_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropped before the parent's teardown so that later findViewById calls cannot reach
        // widgets of a destroyed view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and triggers onViewChanged on this fragment, which
        // binds the fields from the new root.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a new builder each time; arguments set on it are handed to the fragment in build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inputFirstName = ((EditText) hasViews.findViewById(R.id.input_prenom));
        btnExpressAccount = ((Button) hasViews.findViewById(R.id.btn_creation_compte));
        btnCancelNewAccount = ((Button) hasViews.findViewById(R.id.btn_cancel_creation_compte));
        clear_email = ((ImageView) hasViews.findViewById(R.id.clear_email));
        radioGroupCivilite = ((RadioGroup) hasViews.findViewById(R.id.rg_civilite));
        clear_prenom = ((ImageView) hasViews.findViewById(R.id.clear_prenom));
        checkBoxPartner = ((TextView) hasViews.findViewById(R.id.check_box_receive_partner_offer));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        textErrorGenderExplanation = ((TextView) hasViews.findViewById(R.id.text_error_gender_explanation));
        clear_nom = ((ImageView) hasViews.findViewById(R.id.clear_nom));
        inputPassword = ((EditText) hasViews.findViewById(R.id.input_password));
        checkBoxNews = ((TextView) hasViews.findViewById(R.id.check_box_receive_news_rdc));
        inputLastName = ((EditText) hasViews.findViewById(R.id.input_nom));
        dateOfBirth = ((TextView) hasViews.findViewById(R.id.date_of_birth));
        layoutRoot = ((LinearLayout) hasViews.findViewById(R.id.layout_create_express_account));
        clear_confirm_password = ((ImageView) hasViews.findViewById(R.id.clear_confirm_password));
        inputEmail = ((EditText) hasViews.findViewById(R.id.input_email));
        inputRePassword = ((EditText) hasViews.findViewById(R.id.input_confirm_password));
        clear_password = ((ImageView) hasViews.findViewById(R.id.clear_password));
        textErrorGender = ((ImageView) hasViews.findViewById(R.id.text_rg_gender_error));
        // Each listener is attached only when its widget was found, so a layout without one of
        // these ids leaves that action unbound instead of throwing.
        if (btnExpressAccount != null) {
            btnExpressAccount.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.btn_creation_compte();
                }

            }
            );
        }
        if (checkBoxNews != null) {
            checkBoxNews.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.check_box_receive_news_rdc();
                }

            }
            );
        }
        if (checkBoxPartner != null) {
            checkBoxPartner.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.check_box_receive_partner_offer();
                }

            }
            );
        }
        if (clear_password != null) {
            clear_password.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.clear_password();
                }

            }
            );
        }
        if (clear_confirm_password != null) {
            clear_confirm_password.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.clear_confirm_password();
                }

            }
            );
        }
        if (clear_nom != null) {
            clear_nom.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.clear_nom();
                }

            }
            );
        }
        if (textErrorGender != null) {
            textErrorGender.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.text_rg_gender_error();
                }

            }
            );
        }
        if (clear_email != null) {
            clear_email.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.clear_email();
                }

            }
            );
        }
        if (clear_prenom != null) {
            clear_prenom.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.clear_prenom();
                }

            }
            );
        }
        if (btnCancelNewAccount != null) {
            btnCancelNewAccount.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.btn_cancel_creation_compte();
                }

            }
            );
        }
        if (dateOfBirth != null) {
            dateOfBirth.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ExpressAccountCreationFragment_.this.dateOfBirth();
                }

            }
            );
        }
        // Called last, so init() sees every field bound and every click listener already attached.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ExpressAccountCreationFragment>
    {


        @Override
        public ExpressAccountCreationFragment build() {
            ExpressAccountCreationFragment_ fragment_ = new ExpressAccountCreationFragment_();
            // args is the Bundle the builder has filled; setting it here, before the fragment is
            // attached, makes it available through getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
