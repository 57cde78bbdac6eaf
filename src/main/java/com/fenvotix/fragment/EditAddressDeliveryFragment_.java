/*
 * Binds the new-address form layout to EditAddressDeliveryFragment: it supplies view_new_address,
 * copies its widgets into the superclass fields, and sends taps on the clear icons, the gender
 * error icon, the default-address check box and the save and cancel buttons to matching superclass
 * methods. The lifecycle follows one path: onCreate registers this instance on its own notifier,
 * onViewCreated fires it, and onViewChanged binds the fields and listeners before calling init().
 * Lookups go through contentView_, so they succeed only between onCreateView and onDestroyView.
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
 * Final subclass that supplies EditAddressDeliveryFragment's layout, widget bindings and click
 * routing; create it through builder() so those bindings are present.
 */
public final class EditAddressDeliveryFragment_
    extends EditAddressDeliveryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Own notifier, made current only for the span of onCreate so that this fragment's
     * registration cannot reach, or be reached by, any other notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * Registration must happen while onViewChangedNotifier_ is current, and the previous notifier
     * is put back afterwards so the static state is unchanged once onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Scoped to this fragment's content view, returning null before the view is created and after
     * it is destroyed.
     */
    @Override
    public View findViewById(int id) {
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    /**
     * The superclass gets the first chance to build the view; view_new_address is inflated only
     * when it returns null, with attachToRoot false because the fragment manager attaches the
     * returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_new_address, container, false);
        }
        return contentView_;
    }

    /**
     * Clearing the reference makes later findViewById calls return null instead of reaching
     * widgets of a destroyed view.
     */
    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Only the listener registration happens here; this screen resolves no other objects during
     * onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * The notification comes after super.onViewCreated and after contentView_ is set, so the
     * lookups in onViewChanged resolve against the new view; it repeats for every recreated view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Several fields do not share their id's name: spinnerCountry reads spinner_state, btnSave
     * reads btn_creation_compte, btnCancel reads btn_cancel_creation_compte, cbAddressDefault
     * reads cb_address_type, inputCompany reads input_compagny and textErrorGender, an ImageView,
     * reads text_rg_gender_error. When an id is renamed in the layout, the matching line here has
     * to change with it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        textErrorGender = ((ImageView) hasViews.findViewById(R.id.text_rg_gender_error));
        clear_prenom = ((ImageView) hasViews.findViewById(R.id.clear_prenom));
        inputNom = ((EditText) hasViews.findViewById(R.id.input_nom));
        inputAddress1 = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_address1));
        // inputLastName is not looked up on its own: it becomes the same EditText as inputNom, so
        // both fields refer to one widget, and this assignment has to stay after the one that
        // binds inputNom.
        inputLastName = inputNom;
        spinnerCountry = ((Spinner) hasViews.findViewById(R.id.spinner_state));
        clear_nom = ((ImageView) hasViews.findViewById(R.id.clear_nom));
        cbAddressDefault = ((CheckedTextView) hasViews.findViewById(R.id.cb_address_type));
        inputAddressName = ((EditText) hasViews.findViewById(R.id.input_address_name));
        btnSave = ((Button) hasViews.findViewById(R.id.btn_creation_compte));
        inputPrenom = ((EditText) hasViews.findViewById(R.id.input_prenom));
        clear_zip = ((ImageView) hasViews.findViewById(R.id.clear_zip));
        clear_address1 = ((ImageView) hasViews.findViewById(R.id.clear_address1));
        inputFixPhone = ((EditText) hasViews.findViewById(R.id.input_fixphone));
        textErrorGenderExplanation = ((TextView) hasViews.findViewById(R.id.text_error_gender_explanation));
        // inputFirstName likewise aliases inputPrenom, bound a few lines above; moving this line
        // before that binding would copy a stale or null value.
        inputFirstName = inputPrenom;
        clear_access_code = ((ImageView) hasViews.findViewById(R.id.clear_access_code));
        inputAccessCode = ((EditText) hasViews.findViewById(R.id.input_access_code));
        clear_address2 = ((ImageView) hasViews.findViewById(R.id.clear_address2));
        rgCivilite = ((RadioGroup) hasViews.findViewById(R.id.rg_civilite));
        clear_company = ((ImageView) hasViews.findViewById(R.id.clear_company));
        layoutRoot = ((LinearLayout) hasViews.findViewById(R.id.layout_root));
        inputAddress2 = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_address2));
        clear_fixphone = ((ImageView) hasViews.findViewById(R.id.clear_fixphone));
        inputCompany = ((EditText) hasViews.findViewById(R.id.input_compagny));
        inputCity = ((AutoCompleteTextView) hasViews.findViewById(R.id.input_city));
        clear_address_name = ((ImageView) hasViews.findViewById(R.id.clear_address_name));
        clear_city = ((ImageView) hasViews.findViewById(R.id.clear_city));
        btnCancel = ((Button) hasViews.findViewById(R.id.btn_cancel_creation_compte));
        inputZip = ((EditText) hasViews.findViewById(R.id.input_zip));
        if (clear_company!= null) {
            clear_company.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_company();
                }

            }
            );
        }
        if (clear_access_code!= null) {
            clear_access_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_access_code();
                }

            }
            );
        }
        if (clear_zip != null) {
            clear_zip .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_zip();
                }

            }
            );
        }
        // Tapping the gender error icon calls text_rg_gender_error(), a method named after the id
        // rather than after the field.
        if (textErrorGender!= null) {
            textErrorGender .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.text_rg_gender_error();
                }

            }
            );
        }
        if (clear_nom!= null) {
            clear_nom .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_nom();
                }

            }
            );
        }
        if (clear_prenom!= null) {
            clear_prenom .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_prenom();
                }

            }
            );
        }
        // The check box gets a plain click listener, not a checked-change listener, so
        // cb_address_type() runs on each tap; a CheckedTextView does not toggle itself on click,
        // so any change of its checked state has to come from code.
        if (cbAddressDefault!= null) {
            cbAddressDefault .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.cb_address_type();
                }

            }
            );
        }
        if (clear_address_name!= null) {
            clear_address_name .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_address_name();
                }

            }
            );
        }
        // Save calls addAddress() and cancel calls btn_cancel_creation_compte(); neither method
        // receives the clicked view.
        if (btnSave != null) {
            btnSave .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.addAddress();
                }

            }
            );
        }
        if (clear_address2!= null) {
            clear_address2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_address2();
                }

            }
            );
        }
        if (clear_fixphone!= null) {
            clear_fixphone .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_fixphone();
                }

            }
            );
        }
        if (clear_city!= null) {
            clear_city .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_city();
                }

            }
            );
        }
        if (clear_address1!= null) {
            clear_address1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.clear_address1();
                }

            }
            );
        }
        if (btnCancel != null) {
            btnCancel .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EditAddressDeliveryFragment_.this.btn_cancel_creation_compte();
                }

            }
            );
        }
        // Runs after every field is bound and every listener attached, so the superclass code in
        // init() can use any of them.
        init();
    }

    /**
     * Builder whose build() creates this subclass and passes it the args bundle collected by the
     * library FragmentBuilder through setArguments, before the fragment is returned.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EditAddressDeliveryFragment>
    {


        @Override
        public EditAddressDeliveryFragment build() {
            EditAddressDeliveryFragment_ fragment_ = new EditAddressDeliveryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
