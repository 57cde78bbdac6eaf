/*
 * Extends AccountCreationFragment with AndroidAnnotations plumbing that inflates the layout, binds
 * the superclass's view fields and wires their click handlers. onCreate registers this fragment on
 * its own OnViewChangedNotifier, onCreateView supplies the root view that findViewById searches,
 * and onViewCreated fires the notifier so onViewChanged runs once per view. onViewChanged binds
 * every field, attaches listeners and calls init() last. contentView_ is shared by onCreateView,
 * findViewById and onDestroyView. The builder creates instances of this subclass, so any fragment
 * it builds gets the same wiring.
 */
package com.fenvotix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

public final class AccountCreationFragment_
    extends AccountCreationFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; only listeners registered while onCreate has it installed as the
     * current notifier are notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; findViewById searches only inside it, and it is null
     * before the view exists and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the static current one, so the registration in init_
        // lands on it rather than on whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back after super.onCreate, so later registrations elsewhere do
        // not end up on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null instead of throwing when no view exists yet, so a lookup made too early
        // yields null fields that the null checks in onViewChanged tolerate.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the layout is inflated only when it
        // returns null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.screen_create_account_express_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that lookups made during or after teardown return null instead
        // of views from the discarded hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which is onViewChangedNotifier_ only because
        // onCreate installed it just before calling this method.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, then triggers onViewChanged with this
        // fragment as the view source, which searches contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Arguments collected through the returned builder are handed to the new fragment by
     * FragmentBuilder_.build.
     */
    public static AccountCreationFragment_.FragmentBuilder_ builder() {
        return new AccountCreationFragment_.FragmentBuilder_();
    }

    /**
     * Each lookup casts to the field's declared type, so a layout element of another type throws
     * ClassCastException, while an id absent from the layout leaves the field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        clear_password = ((ImageView) hasViews.findViewById(R.id.clear_password));
        inputFirstName = ((EditText) hasViews.findViewById(R.id.input_prenom));
        clear_nom = ((ImageView) hasViews.findViewById(R.id.clear_nom));
        checkBoxNews = ((TextView) hasViews.findViewById(R.id.check_box_receive_news_rdc));
        layoutRoot = ((LinearLayout) hasViews.findViewById(R.id.layout_create_express_account));
        inputEmail = ((EditText) hasViews.findViewById(R.id.input_email));
        inputRePassword = ((EditText) hasViews.findViewById(R.id.input_confirm_password));
        textErrorGenderExplanation = ((TextView) hasViews.findViewById(R.id.text_error_gender_explanation));
        inputLastName = ((EditText) hasViews.findViewById(R.id.input_nom));
        radioGroupCivilite = ((RadioGroup) hasViews.findViewById(R.id.rg_civilite));
        textErrorGender = ((ImageView) hasViews.findViewById(R.id.text_rg_gender_error));
        clear_email = ((ImageView) hasViews.findViewById(R.id.clear_email));
        btnCancelNewAccount = ((Button) hasViews.findViewById(R.id.btn_cancel_creation_compte));
        inputPassword = ((EditText) hasViews.findViewById(R.id.input_password));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        dateOfBirth = ((TextView) hasViews.findViewById(R.id.date_of_birth));
        clear_prenom = ((ImageView) hasViews.findViewById(R.id.clear_prenom));
        checkBoxPartner = ((TextView) hasViews.findViewById(R.id.check_box_receive_partner_offer));
        btnExpressAccount = ((Button) hasViews.findViewById(R.id.btn_creation_compte));
        clear_confirm_password = ((ImageView) hasViews.findViewById(R.id.clear_confirm_password));
        clear_devicephone = ((ImageView) hasViews.findViewById(R.id.clear_devicephone));
        clear_address1 = ((ImageView) hasViews.findViewById(R.id.clear_address1));
        clear_access_code = ((ImageView) hasViews.findViewById(R.id.clear_access_code));
        inputCompany = ((EditText) hasViews.findViewById(R.id.input_compagny));
        clear_city = ((ImageView) hasViews.findViewById(R.id.clear_city));
        inputAddress2 = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_address2));
        inputFixPhone = ((EditText) hasViews.findViewById(R.id.input_fixphone));
        txt_num_client = ((TextView) hasViews.findViewById(R.id.txt_num_client));
        clear_fixphone = ((ImageView) hasViews.findViewById(R.id.clear_fixphone));
        inputZip = ((EditText) hasViews.findViewById(R.id.input_zip));
        inputAccessCode = ((EditText) hasViews.findViewById(R.id.input_access_code));
        clear_company = ((ImageView) hasViews.findViewById(R.id.clear_company));
        spinnerCountry = ((Spinner) hasViews.findViewById(R.id.spinner_state));
        clear_address2 = ((ImageView) hasViews.findViewById(R.id.clear_address2));
        inputDevicePhone = ((EditText) hasViews.findViewById(R.id.input_devicephone));
        inputAddress1 = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_address1));
        clear_zip = ((ImageView) hasViews.findViewById(R.id.clear_zip));
        inputCity = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_city));
        // A listener is attached only when its view was found; a missing view silently gets no
        // handler. Each click calls the superclass method that carries the same name as the view
        // id.
        if (btnExpressAccount!= null) {
            btnExpressAccount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.btn_creation_compte();
                }

            }
            );
        }
        if (textErrorGender!= null) {
            textErrorGender.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.text_rg_gender_error();
                }

            }
            );
        }
        if (checkBoxPartner!= null) {
            checkBoxPartner.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.check_box_receive_partner_offer();
                }

            }
            );
        }
        if (clear_nom!= null) {
            clear_nom.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_nom();
                }

            }
            );
        }
        if (clear_confirm_password!= null) {
            clear_confirm_password.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_confirm_password();
                }

            }
            );
        }
        if (checkBoxNews!= null) {
            checkBoxNews.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.check_box_receive_news_rdc();
                }

            }
            );
        }
        if (clear_email!= null) {
            clear_email.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_email();
                }

            }
            );
        }
        if (clear_prenom!= null) {
            clear_prenom.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_prenom();
                }

            }
            );
        }
        if (btnCancelNewAccount!= null) {
            btnCancelNewAccount.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.btn_cancel_creation_compte();
                }

            }
            );
        }
        if (clear_password!= null) {
            clear_password.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_password();
                }

            }
            );
        }
        // Here the field name and the handler name are both dateOfBirth, so the handler is reached
        // through the explicit outer-instance qualifier.
        if (dateOfBirth!= null) {
            dateOfBirth.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.dateOfBirth();
                }

            }
            );
        }
        if (clear_city!= null) {
            clear_city.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_city();
                }

            }
            );
        }
        if (clear_address1!= null) {
            clear_address1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_address1();
                }

            }
            );
        }
        if (clear_fixphone!= null) {
            clear_fixphone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_fixphone();
                }

            }
            );
        }
        if (clear_access_code!= null) {
            clear_access_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_access_code();
                }

            }
            );
        }
        if (clear_zip!= null) {
            clear_zip.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_zip();
                }

            }
            );
        }
        if (clear_devicephone!= null) {
            clear_devicephone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_devicephone();
                }

            }
            );
        }
        if (clear_address2!= null) {
            clear_address2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AccountCreationFragment_.this.clear_address2();
                }

            }
            );
        }
        // init() is called only after all fields are bound and all listeners set, so it can use
        // any of them; it runs again each time the view is recreated.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AccountCreationFragment_.FragmentBuilder_, AccountCreationFragment>
    {


        @Override
        public AccountCreationFragment build() {
            // Instantiates the subclass so the lifecycle wiring above applies, and attaches the
            // builder's args bundle before the fragment is returned for adding.
            AccountCreationFragment_ fragment_ = new AccountCreationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
