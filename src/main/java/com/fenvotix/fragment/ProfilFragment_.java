/*
 * Connects the profile form layout to the fields and handlers that ProfilFragment inherits.
 * onCreate registers the fragment on its own notifier, onCreateView fills contentView_, and
 * onViewCreated fires the notifier so that onViewChanged runs with this fragment as the view
 * source. onViewChanged then binds forty fields and sets nineteen click listeners, all through
 * findViewById, before a single call to init(). Because every lookup goes through contentView_,
 * binding can only succeed between onCreateView and onDestroyView.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvotix.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ProfilFragment (profile screen) that inflates
 * screen_create_account_express_fragment, binds the @ViewById fields, sets the @Click handlers and
 * then calls the @AfterViews method. Create it with new ProfilFragment_() or builder(); a plain
 * ProfilFragment gets none of this binding.
 */
public final class ProfilFragment_
    extends ProfilFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onCreate puts this fragment on it and onViewCreated fires it, which
     * is the path by which onViewChanged gets called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated form; non-null only from onCreateView until onDestroyView, and every
     * binding lookup in onViewChanged reads through it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers it; the previous one is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens in onCreate, before any view exists; the fragment lifecycle runs
        // onCreate ahead of onCreateView and onViewCreated, so the listener is ready when the
        // notify comes.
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
        // Delegates to the root view's search of its own subtree; an id not in the inflated layout
        // comes back null, and onViewChanged stores that null in the field.
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when that is null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view;
            // passing the container still lets the layout's root take its layout parameters from
            // it.
            contentView_ = inflater.inflate(R.layout.screen_create_account_express_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Only the root reference is cleared; the forty bound fields keep the old views until the
        // next onViewChanged overwrites them.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Joins whichever notifier is current, which onCreate has just swapped to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notify follows super.onViewCreated, so code in the superclass's onViewCreated runs
        // before this binding pass and sees the fields null on first creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProfilFragment_.FragmentBuilder_ builder() {
        // Each call returns a new builder; arguments put on it are passed to the fragment only in
        // build().
        return new ProfilFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view type in the layout; a mismatch throws ClassCastException at
        // this point, during view creation, while a missing id just leaves the field null.
        layoutRoot = ((LinearLayout) hasViews.findViewById(R.id.layout_create_express_account));
        radioGroupCivilite = ((RadioGroup) hasViews.findViewById(R.id.rg_civilite));
        // The gender error marker is bound as an ImageView, and the text_rg_gender_error listener
        // block below also makes it clickable.
        textErrorGender = ((ImageView) hasViews.findViewById(R.id.text_rg_gender_error));
        textErrorGenderExplanation = ((TextView) hasViews.findViewById(R.id.text_error_gender_explanation));
        // Both option toggles are cast to TextView, so any TextView subclass in the layout, such
        // as a CheckBox, passes the cast; their taps go to check_box_receive_partner_offer() and
        // check_box_receive_news_rdc().
        checkBoxPartner = ((TextView) hasViews.findViewById(R.id.check_box_receive_partner_offer));
        checkBoxNews = ((TextView) hasViews.findViewById(R.id.check_box_receive_news_rdc));
        inputFirstName = ((EditText) hasViews.findViewById(R.id.input_prenom));
        inputLastName = ((EditText) hasViews.findViewById(R.id.input_nom));
        inputEmail = ((EditText) hasViews.findViewById(R.id.input_email));
        inputPassword = ((EditText) hasViews.findViewById(R.id.input_password));
        inputRePassword = ((EditText) hasViews.findViewById(R.id.input_confirm_password));
        // dateOfBirth is a TextView field, and the date_of_birth listener below calls a separate
        // dateOfBirth() method of the same name.
        dateOfBirth = ((TextView) hasViews.findViewById(R.id.date_of_birth));
        // The submit button comes from btn_creation_compte; the listener block for that id looks
        // the view up again and routes taps to btn_creation_compte().
        btnExpressAccount = ((Button) hasViews.findViewById(R.id.btn_creation_compte));
        btnCancelNewAccount = ((Button) hasViews.findViewById(R.id.btn_cancel_creation_compte));
        clear_prenom = ((ImageView) hasViews.findViewById(R.id.clear_prenom));
        clear_nom = ((ImageView) hasViews.findViewById(R.id.clear_nom));
        clear_email = ((ImageView) hasViews.findViewById(R.id.clear_email));
        clear_password = ((ImageView) hasViews.findViewById(R.id.clear_password));
        clear_confirm_password = ((ImageView) hasViews.findViewById(R.id.clear_confirm_password));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        inputAccessCode = ((EditText) hasViews.findViewById(R.id.input_access_code));
        // The two address lines and the city are AutoCompleteTextView, a subclass of EditText, so
        // they accept typed text like the other inputs.
        inputAddress1 = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_address1));
        inputAddress2 = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_address2));
        inputDevicePhone = ((EditText) hasViews.findViewById(R.id.input_devicephone));
        inputFixPhone = ((EditText) hasViews.findViewById(R.id.input_fixphone));
        inputZip = ((EditText) hasViews.findViewById(R.id.input_zip));
        inputCompany = ((EditText) hasViews.findViewById(R.id.input_compagny));
        txt_num_client = ((TextView) hasViews.findViewById(R.id.txt_num_client));
        clear_address1 = ((ImageView) hasViews.findViewById(R.id.clear_address1));
        clear_address2 = ((ImageView) hasViews.findViewById(R.id.clear_address2));
        clear_access_code = ((ImageView) hasViews.findViewById(R.id.clear_access_code));
        clear_company = ((ImageView) hasViews.findViewById(R.id.clear_company));
        clear_zip = ((ImageView) hasViews.findViewById(R.id.clear_zip));
        clear_fixphone = ((ImageView) hasViews.findViewById(R.id.clear_fixphone));
        clear_devicephone = ((ImageView) hasViews.findViewById(R.id.clear_devicephone));
        clear_city = ((ImageView) hasViews.findViewById(R.id.clear_city));
        inputCity = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_city));
        spinnerCountry = ((Spinner) hasViews.findViewById(R.id.spinner_state));
        txtIntro = ((TextView) hasViews.findViewById(R.id.intro_receive_news_rdc));
        // cb_address_type is bound as a CheckedTextView, and taps on it go to the
        // cb_address_type() method through the last listener block.
        cb_address_type = ((CheckedTextView) hasViews.findViewById(R.id.cb_address_type));
        {
            // Each listener block looks its view up again by id instead of reusing the bound
            // field, and it skips the view when the id is absent.
            View view = hasViews.findViewById(R.id.check_box_receive_partner_offer);
            // With no view there is no listener and no error, so the matching handler never runs.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The anonymous listener reaches the fragment through
                        // ProfilFragment_.this; the tapped view is ignored and the handler takes
                        // no arguments.
                        ProfilFragment_.this.check_box_receive_partner_offer();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.check_box_receive_news_rdc);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.check_box_receive_news_rdc();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_creation_compte);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.btn_creation_compte();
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
                        ProfilFragment_.this.btn_cancel_creation_compte();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.date_of_birth);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.dateOfBirth();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.text_rg_gender_error);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.text_rg_gender_error();
                    }

                }
                );
            }
        }
        {
            // Twelve clear icons get listeners from here on, each calling the no-argument method
            // named after its id; for example, a tap on clear_prenom runs clear_prenom().
            View view = hasViews.findViewById(R.id.clear_prenom);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_prenom();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_nom);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_nom();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_email);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_email();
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
                        ProfilFragment_.this.clear_password();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_confirm_password);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_confirm_password();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_devicephone);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_devicephone();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_fixphone);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_fixphone();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_address1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_address1();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_address2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_address2();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_access_code);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_access_code();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_zip);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_zip();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.clear_city);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.clear_city();
                    }

                }
                );
            }
        }
        {
            // Last listener block; after it, the init() call below runs with every field bound and
            // every listener in place.
            View view = hasViews.findViewById(R.id.cb_address_type);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfilFragment_.this.cb_address_type();
                    }

                }
                );
            }
        }
        // init() is declared @AfterViews in ExpressAccountCreationFragment, AccountCreationFragment
        // and here, each override calling super.init(). One call therefore runs all three levels;
        // a call per declaration would start the account load and add the text watchers three
        // times.
        init();
    }

    /**
     * The builder's second type parameter is ProfilFragment, so build() hands callers the base
     * type while creating this subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ProfilFragment_.FragmentBuilder_, ProfilFragment>
    {


        @Override
        public ProfilFragment build() {
            // Builds this subclass, not the plain one, so the views get bound.
            ProfilFragment_ fragment_ = new ProfilFragment_();
            // args is the builder's Bundle; it is attached before the fragment is added, so
            // getArguments() returns it inside the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
