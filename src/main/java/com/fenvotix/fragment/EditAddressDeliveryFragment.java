/*
 * Shows a form to create or edit a delivery address, fills it from an Address passed in the
 * arguments, and sends it to the account API as a POST for a new address or a PATCH for an
 * existing one, with a DELETE offered from the options menu. The zip, city, street and complement
 * fields are chained: a zip of the right length for the selected country asks the DQE lookup for
 * cities, the chosen city proposal supplies the locality id for street lookups, and each street
 * lookup also fills the complement suggestions. Three one-shot isDuringInit flags let the values
 * set while loading the form pass through the text and spinner listeners without starting lookups
 * or resets. Save collects the fields into a map, validates it and marks failing inputs. The POST,
 * PATCH and DELETE requests all report to one shared callback, which ends the edit through the
 * host activity's Callbacks.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.StateArrayAdapter;
import com.fenvotix.model.State;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.dqe.DqeResult;
import com.fenvotix.model.dqe.Proposal;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.DqeNetworkHelper;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.Utils;
import com.fenvotix.util.ViewUtils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;

@EFragment(R.layout.view_new_address)
public class EditAddressDeliveryFragment extends Fragment {

    /**
     * City proposals returned by the last zip lookup; a picked city entry is matched back to one
     * of these by libelle.
     */
    private List<Proposal> currentProposals;
    /**
     * Static copies of the address and first-address flag taken in the most recent init, so they
     * outlive this instance and are shared by every instance of the class.
     */
    public static Address currentAddress;
    public static boolean currentIsFirstAddress = false;
    private StateArrayAdapter spinnerArrayAdapter;
    @ViewById(R.id.text_rg_gender_error) ImageView textErrorGender;
    @ViewById(R.id.text_error_gender_explanation) TextView textErrorGenderExplanation;
    @ViewById(R.id.rg_civilite) RadioGroup rgCivilite;
    @ViewById(R.id.cb_address_type) CheckedTextView cbAddressDefault;
    @ViewById(R.id.spinner_state) Spinner spinnerCountry;
    @ViewById(R.id.btn_cancel_creation_compte) Button btnCancel;
    @ViewById(R.id.btn_creation_compte) Button btnSave;
    @ViewById(R.id.layout_root) LinearLayout layoutRoot;
    /**
     * inputFirstName and inputPrenom are bound to the same R.id.input_prenom view, as
     * inputLastName and inputNom are to R.id.input_nom, so a watcher added through one name reacts
     * to text set through the other.
     */
    @ViewById(R.id.input_prenom) EditText inputFirstName;
    @ViewById(R.id.input_nom) EditText inputLastName;
    @ViewById(R.id.input_prenom) EditText inputPrenom;
    @ViewById(R.id.input_nom) EditText inputNom;
    @ViewById(R.id.input_compagny) EditText inputCompany;
    @ViewById(R.id.input_address_name) EditText inputAddressName;
    @ViewById(R.id.input_fixphone) EditText inputFixPhone;
    @ViewById(R.id.input_access_code) EditText inputAccessCode;
    @ViewById(R.id.input_address1) AutoCompleteTextView inputAddress1;
    @ViewById(R.id.input_address2) AutoCompleteTextView inputAddress2;
    @ViewById(R.id.input_city) AutoCompleteTextView inputCity;
    @ViewById(R.id.input_zip) EditText inputZip;
    @ViewById ImageView clear_address_name;
    @ViewById ImageView clear_prenom;
    @ViewById ImageView clear_nom;
    @ViewById ImageView clear_company;
    @ViewById ImageView clear_fixphone;
    @ViewById ImageView clear_address1;
    @ViewById ImageView clear_address2;
    @ViewById ImageView clear_access_code;
    @ViewById ImageView clear_zip;
    @ViewById ImageView clear_city;

    /**
     * Address being edited, or null when creating; it decides PATCH versus POST, whether the
     * delete menu item appears and whether the form is filled from stored values.
     */
    private Address address;
    /**
     * Progress dialog shown during a save; activateButtons dismisses it on validation failure or
     * when the account callback answers.
     */
    private Dialog progDial;
    private boolean isFirstAddress;
    /**
     * City proposal chosen last, by default the first one of a zip lookup; its locality id narrows
     * street lookups, and it is set back to null when the country changes.
     */
    private Proposal currentProposal;
    /**
     * Last country position the form accepted; the spinner listener resets the address only when a
     * new selection differs from it, and the zip watcher uses it to pick the required zip length.
     */
    private int currentCountryPosition;

    /**
     * One-shot guards: 1 and 2 are raised by fillFormAddress just before it sets the stored street
     * and zip, and 3 is raised by init for the first spinner selection. A listener that finds its
     * flag raised only lowers it, and resetDQE does nothing while any of the three is raised.
     */
    private boolean isDuringInit1;
    private boolean isDuringInit2;
    private boolean isDuringInit3;

    private static final String ARGS_IS_FIRST_ADDRESS = "first_address";
    private static final String ARGS_ADDRESS = "address";
    /**
     * ADDRESS_CASE and ZIP_CASE select what callApiDQE does with a lookup result; ADDRESS_CASE is
     * also reused as the request type passed when saving.
     */
    private static final int ADDRESS_CASE = 1;
    private static final int ZIP_CASE = 0;

    /**
     * Keys of the form map built by getPostMap and checked by validateForm; sendRequest turns that
     * map into the name-value parameters of the account request.
     */
    private static final String TAG_GENDER = "gender";
    private static final String TAG_FIRSTNAME = "firstname";
    private static final String TAG_LASTNAME = "lastname";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_ADDRESS_NAME = "address_name";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_ACCESS_CODE = "access_code";
    private static final String TAG_ADDRESS_1 = "address1";
    private static final String TAG_ADDRESS_2 = "address2";
    private static final String TAG_DEFAULT = "default";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_CITY = "city";
    private static final String TAG_ZIP = "zip";
    private static final String TAG_ADDRESS_TYPE = "address_type";

    public static EditAddressDeliveryFragment newInstance(Address address, boolean firstAddress) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_ADDRESS, address);
        args.putBoolean(ARGS_IS_FIRST_ADDRESS, firstAddress);
        EditAddressDeliveryFragment f = new EditAddressDeliveryFragment_();
        f.setArguments(args);
        return f;
    }

    /**
     * Shared by the POST, PATCH and DELETE calls: a result hands its Address to
     * onResultCallbackAddress and an error hands it null, which shows the request-failed message.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callbackAccountAddress = CheckFragmentACLCallback
            .protectCallback(this,
                    new ACLAsyncTaskCompleteCallback<ACLApiResult<Address>>() {
                        @Override
                        public void onResult(ACLApiResult<Address> result) {
                            onResultCallbackAddress(result.getResult());
                        }
                        @Override
                        public void onError() {
                            onResultCallbackAddress(null);
                        }
                    });

    /**
     * Host listener; it holds the no-op sDummyCallbacks whenever the fragment is not attached, so
     * a callback arriving after onDetach calls nothing on the old activity.
     */
    private Callbacks activityCallback = sDummyCallbacks;
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onAddressEditedTerminated() {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, otherwise this cast throws
        // ClassCastException on attach.
        activityCallback = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = sDummyCallbacks;
    }

    /**
     * Runs once the views are bound. The country adapter and default country are set, and the
     * three dropdowns emptied and disabled, before any listener exists, so those changes start
     * nothing; the listeners come next, and populateView runs last so the stored values it sets
     * pass through them under the isDuringInit guards. isDuringInit3 is raised to swallow the
     * first selection event the spinner listener receives.
     */
    @AfterViews
    protected void init() {
        isDuringInit1 = false;
        isDuringInit2 = false;
        isDuringInit3 = true;
        Bundle args = getArguments();
        address = (Address) args.getSerializable(ARGS_ADDRESS);
        isFirstAddress = args.getBoolean(ARGS_IS_FIRST_ADDRESS, false);
        setHasOptionsMenu(true);
        currentAddress = address;
        currentIsFirstAddress = isFirstAddress;
        spinnerArrayAdapter = new StateArrayAdapter(getActivity(),
                R.layout.view_text_spinner, Constants.countryStateArrayInstance);
        spinnerCountry.setAdapter(spinnerArrayAdapter);
        setDefaultCountry();
        populateComplementSpinner(null);
        populateAddressTextView(null);
        populateCitySpinner(null);
        initEditListeners();
        populateView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each TextWatcher acts only in afterTextChanged; most just show their clear icon while the
     * field has text and hide it when the field is empty.
     */
    private void initEditListeners() {
        inputPrenom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_prenom.setVisibility(View.INVISIBLE);
                } else {
                    clear_prenom.setVisibility(View.VISIBLE);
                }
            }
        });

        inputNom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_nom.setVisibility(View.INVISIBLE);
                } else {
                    clear_nom.setVisibility(View.VISIBLE);
                }
            }
        });

        inputFixPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_fixphone.setVisibility(View.INVISIBLE);
                } else {
                    clear_fixphone.setVisibility(View.VISIBLE);
                }
            }
        });

        inputFixPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_fixphone.setVisibility(View.INVISIBLE);
                } else {
                    clear_fixphone.setVisibility(View.VISIBLE);
                }
            }
        });

        inputAddress1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The address1 set by fillFormAddress only clears isDuringInit1 and starts no
                // lookup, so loading the form makes no address request.
                if(!isDuringInit1) {
                    if(s.length() == 0) {
                        clear_address1.setVisibility(View.INVISIBLE);
                        // Emptying the street disables the complement field and, through
                        // populateComplementSpinner(null), empties its text and suggestions.
                        inputAddress2.setEnabled(false);
                        populateComplementSpinner(null);
                    } else {
                        clear_address1.setVisibility(View.VISIBLE);
                        inputAddress2.setEnabled(true);
                        // A non-empty street starts an address lookup with the selected country
                        // code, the current zip, city and street texts, and the locality id of
                        // currentProposal when a city proposal exists; its result fills the street
                        // and complement dropdowns.
                        callApiDQE(getCountryFromPosition(spinnerCountry.getSelectedItemPosition()),
                                inputZip.getText() != null ? inputZip.getText().toString() : null, inputCity.getText() != null ? inputCity.getText().toString() : null,
                                inputAddress1.getText() != null ? inputAddress1.getText().toString() : null,
                                currentProposal != null ? currentProposal.getLocalityId() : null, ADDRESS_CASE);
                    }
                } else {
                    isDuringInit1 = false;
                }
            }
        });

        inputAddress2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_address2.setVisibility(View.INVISIBLE);
                } else {
                    clear_address2.setVisibility(View.VISIBLE);
                }
            }
        });

        // The complement and city fields open their suggestion list on focus, so entries from the
        // last lookup show without typing.
        inputAddress2.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    inputAddress2.showDropDown();
                else
                    inputAddress2.dismissDropDown();
            }
        });

        inputCity.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    inputCity.showDropDown();
                else
                    inputCity.dismissDropDown();
            }
        });

        inputCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // populateAddressTextView(null) disables the street on every city edit, and the
                // branch below enables it again while the city has text, so the street is usable
                // only with a city. The street text itself is not cleared here.
                populateAddressTextView(null);
                if(s.length() == 0) {
                    clear_city.setVisibility(View.INVISIBLE);
                    inputAddress1.setEnabled(false);
                } else {
                    inputAddress1.setEnabled(true);
                    clear_city.setVisibility(View.VISIBLE);
                }
            }
        });

        inputCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_company.setVisibility(View.INVISIBLE);
                } else {
                    clear_company.setVisibility(View.VISIBLE);
                }
            }
        });

        inputAccessCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_access_code.setVisibility(View.INVISIBLE);
                } else {
                    clear_access_code.setVisibility(View.VISIBLE);
                }
            }
        });

        inputZip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same one-shot guard as the address1 watcher. The zip set by fillFormAddress
                // only clears isDuringInit2, so the stored zip does not start a city lookup or
                // reset the city and address.
                if(!isDuringInit2) {
                    if(s.length() == 0) {
                        clear_zip.setVisibility(View.INVISIBLE);
                    } else {
                        clear_zip.setVisibility(View.VISIBLE);
                        // A lookup starts only when the zip has the length of the selected
                        // country: 5 characters at the FR position, 4 at BE or LU. Any other
                        // non-zero length calls resetDQE. With BE selected, typing 1, 10 and 100
                        // clears city, street and complement each time, 1000 starts the city
                        // lookup, and 10000 clears them again.
                        if((s.length() == 5 && currentCountryPosition == getCountryPositionFromName("FR")) ||
                           (s.length() == 4 && (currentCountryPosition == getCountryPositionFromName("BE") ||
                                   currentCountryPosition == getCountryPositionFromName("LU")))) {
                            callApiDQE(getCountryFromPosition(spinnerCountry.getSelectedItemPosition()),
                                    inputZip.getText() != null ? inputZip.getText().toString() : null, null, null, null, ZIP_CASE);
                        } else {
                            resetDQE();
                        }
                    }
                } else {
                    isDuringInit2 = false;
                }
            }
        });

        inputAddressName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0) {
                    clear_address_name.setVisibility(View.INVISIBLE);
                } else {
                    clear_address_name.setVisibility(View.VISIBLE);
                }
            }
        });

        // A different country drops the chosen proposal, clears city, street and complement, and
        // empties the zip; the emptied zip reaches the zip watcher with length 0, which only hides
        // its clear icon.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(!isDuringInit3) {
                    if(currentCountryPosition != position) {
                        currentCountryPosition = position;
                        currentProposal = null;
                        resetDQE();
                        inputZip.setText("");
                    }
                } else {
                    isDuringInit3 = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void resetDQE() {
        // Nothing happens while any isDuringInit flag is raised, so loading a stored address never
        // wipes the fields it is filling. Otherwise populateCitySpinner(null) also disables the
        // city and populateAddressTextView(null) the street.
        if(!isDuringInit1 && !isDuringInit2 && !isDuringInit3) {
            populateCitySpinner(null);
            populateAddressTextView(null);
            populateComplementSpinner(null);
            inputCity.setText("");
            inputAddress1.setText("");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already placed in the menu, so that only the delete action of an
        // address being edited shows while this form is displayed.
        menu.clear();
        if (address != null) menu.add(Menu.NONE, R.id.action_delete, Menu.NONE, R.string.delete);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the delete item is handled here; any other item goes to the default handling.
        switch (item.getItemId()) {

            case R.id.action_delete:
                onDeleteClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The menu item exists only when address is non-null, so the address passed to the listener is
     * the one being edited. Only the positive button gets a listener; the negative button has
     * none.
     */
    private void onDeleteClicked() {
        ViewUtils.showCustomAlertDialog(
                getActivity(),
                getResources().getString(R.string.message_dialog_delete_delivery_address),
                getResources().getString(R.string.yes_dialog_delete_delivery_address),
                getResources().getString(R.string.no_dialog_delete_delivery_address),
                getOnClickListenerDeleteAddress(address),
                null);
    }

    /**
     * CheckedTextView does not toggle by itself when clicked, so the click handler flips its
     * checked state.
     */
    @org.androidannotations.annotations.Click
    void cb_address_type() {
        cbAddressDefault.toggle();
    }

    /**
     * Selects the country matching the device locale's country code, or position 0 when the code
     * is none of BE, FR or LU. For example, a locale country of LU gives position 2 for both the
     * spinner and currentCountryPosition.
     */
    private void setDefaultCountry() {
        String countryName = getResources().getConfiguration().locale.getCountry();
        spinnerCountry.setSelection(Math.max(0, getCountryPositionFromName(countryName)));
        currentCountryPosition = getCountryPositionFromName(countryName) != -1 ?
                                 getCountryPositionFromName(countryName) : 0;
    }

    /**
     * Maps a two-letter country code to the spinner position this fragment assumes everywhere: BE
     * 0, FR 1, LU 2, anything else -1.
     */
    private int getCountryPositionFromName(String name) {
        return name.equals("BE") ? 0 : name.equals("FR") ? 1 : name.equals("LU") ? 2 : -1;
    }

    /**
     * Reverse mapping to the three-letter code sent to the DQE lookup; a position outside 0 to 2
     * gives an empty string.
     */
    private String getCountryFromPosition(int position) {
        switch (position) {
            case 0:
                return "BEL";
            case 1:
                return "FRA";
            case 2:
                return "LUX";
            default:
                return "";
        }
    }

    /**
     * Cancel leaves without saving by asking the host to end the edit.
     */
    @org.androidannotations.annotations.Click
    void btn_cancel_creation_compte() {
        hideKeyboard();
        activityCallback.onAddressEditedTerminated();
    }

    /**
     * Passes 3 (ADDRESS_CASE + 2) when editing and 1 when creating; the POST or PATCH choice
     * itself is made in sendRequest from the address field. Error marks from an earlier attempt
     * are cleared first, so only the current validation's errors show.
     */
    @org.androidannotations.annotations.Click(R.id.btn_creation_compte)
    protected void addAddress() {
        clearLabelErrorInInput();
        hideKeyboard();
        if (address != null) {
            postOrPatchAddress(ADDRESS_CASE + 2, address);
        } else {
            postOrPatchAddress(ADDRESS_CASE, null);
        }
    }

    /**
     * A new address starts empty, with the default box checked only when it will be the first
     * address; an existing address fills the fields.
     */
    private void populateView() {

        if (address == null) {
            cbAddressDefault.setChecked(isFirstAddress);
        } else {
            fillFormAddress(address);
        }
    }

    /**
     * A field is set only when its stored value is non-null and passes Utils.notStringNull.
     * Setting the texts fires the watchers added in init, which is why the street and zip are
     * guarded by isDuringInit1 and isDuringInit2; the city text runs its watcher normally, which
     * enables the street again because the city is non-empty.
     */
    private void fillFormAddress(Address address) {

        if (address.getAccess_code() != null && Utils.notStringNull(address.getAccess_code()))
            inputAccessCode.setText(address.getAccess_code());
        if (address.getAddress1() != null && Utils.notStringNull(address.getAddress1())) {
            isDuringInit1 = true;
            inputAddress1.setText(address.getAddress1());
            clear_address1.setVisibility(View.VISIBLE);
            inputAddress2.setEnabled(true);
        }
        if (address.getAddress2() != null && Utils.notStringNull(address.getAddress2()))
            inputAddress2.setText(address.getAddress2());
        if (address.getAddress_name() != null && Utils.notStringNull(address.getAddress_name()))
            inputAddressName.setText(address.getAddress_name());
        if (address.getCity() != null && Utils.notStringNull(address.getCity())) {
            inputCity.setText(address.getCity());
            inputAddress1.setEnabled(true);
        }
        if (address.getCompany() != null && Utils.notStringNull(address.getCompany()))
            inputCompany.setText(address.getCompany());
        if (address.getFirstname() != null && Utils.notStringNull(address.getFirstname()))
            inputFirstName.setText(address.getFirstname());
        if (address.getLastname() != null && Utils.notStringNull(address.getLastname()))
            inputLastName.setText(address.getLastname());
        if (address.getPhone() != null && Utils.notStringNull(address.getPhone()))
            inputFixPhone.setText(address.getPhone());
        // The stored country is a numeric id that Constants.getStatePosition turns into a spinner
        // position. Without a country, position 1 is selected. The position is kept before the
        // selection, so the address's own country resets nothing.
        if (address.getCountry() != null && !address.getCountry().isEmpty()) {
            currentCountryPosition = Constants.getStatePosition(Integer.valueOf(address.getCountry()));
        } else {
            currentCountryPosition = 1;
        }
        spinnerCountry.setSelection(currentCountryPosition);
        if (address.getZip() != null && Utils.notStringNull(address.getZip())) {
            isDuringInit2 = true;
            inputZip.setText(address.getZip());
            inputCity.setEnabled(true);
            clear_zip.setVisibility(View.VISIBLE);
        }
        // Gender M checks br_m, and Mme or Mlle in any letter case check br_mme; any other value
        // leaves the group unchecked, which validation then reports.
        if (address.getGender() != null) {
            if (((Address) address).getGender().equalsIgnoreCase("M")) {
                rgCivilite.check(R.id.br_m);
            } else if (((Address) address).getGender().equalsIgnoreCase("Mme") || ((Address) address).getGender().equalsIgnoreCase("Mlle")) {
                rgCivilite.check(R.id.br_mme);
            }
        }
        // The default box is only set to checked here, and only when the address has a type and
        // its default flag is the string 1.
        if (address.getAddress_type() != null) {
            if (address.getDefault().equals("1")) {
                cbAddressDefault.setChecked(true);

            }
        }

    }

    /**
     * Replaces any visible progress dialog with a new one, then builds the form map and validates
     * it. On success the dialog stays up until onResultCallbackAddress dismisses it; on validation
     * failure activateButtons dismisses it at once.
     */
    private void postOrPatchAddress(int requestType, Address address) {
        if (progDial != null && progDial.isShowing())
            progDial.dismiss();
        progDial = ProgressDialog.show(getActivity(), "", getString(getProgressDialogTextId()));
        Map<String, String> mapDataForm = getPostMap();
        if (mapDataForm != null && validateForm(mapDataForm))
            sendRequest(mapDataForm);
        else
            activateButtons();

    }

    /**
     * Uses the logged-in account's token; a null address field means adding, otherwise the stored
     * address id is modified, and the map becomes a list of name-value pairs for either request.
     */
    private void sendRequest(Map<String, String> mapDataForm) {
        String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        if (address == null)
            callApiAccountAddressOnPOST(token, Utils.hashmapToListNameValuePair(mapDataForm));
        else
            callApiAccountAddressOnPATCH(token, address.getAddress_id(),
                    Utils.hashmapToListNameValuePair(mapDataForm));
    }

    /**
     * The add request reports its result or error to callbackAccountAddress, like the modify and
     * delete requests.
     */
    private void callApiAccountAddressOnPOST(String token, List<NameValuePair> params) {
        Constants.getAccountInstance().network_helper
                .addAddress(getActivity(), callbackAccountAddress, token, params,
                        true, "Ajout de l'adresse...");
    }

    private void callApiAccountAddressOnPATCH(String token, String idAddress,
                                              List<NameValuePair> params) {
        Constants.getAccountInstance().network_helper
                .modifyAddress(getActivity(), callbackAccountAddress, token, idAddress,
                        params, true, getString(R.string.adressupdate));
    }

    /**
     * A null result, which comes from the callback's error path, shows the request-failed alert. A
     * status code of 1 or 200 counts as success: a confirmation is shown, the dialog closes, and
     * the host is told the edit ended. Any other code shows the server's reason phrase, or a
     * generic error when that phrase is null or empty, and keeps the form open for another try.
     */
    private void onResultCallbackAddress(Address result) {
        if (result != null) {
            if (result.getStatusCode() == 1 || result.getStatusCode() == 200) {
                // Add OK
                ALog.d(result.toString());
                Crouton.show(getActivity(), R.string.profilupdatesucceded, Style.CONFIRM);
                activateButtons();
                if (!result.isEmptyObject()) {
                    // A default address becomes the cart's delivery address
                    if (result.getDefault().equals("1")) {
                        CartUtility.CART.setDelivery(result);
                    }
                }
                activityCallback.onAddressEditedTerminated();
            } else {
                String reasonPhrase = result.getReasonPhrase();
                if (reasonPhrase != null && !reasonPhrase.equals("")) {
                    Crouton.show(getActivity(), reasonPhrase, Style.ALERT);
                } else {
                    Crouton.show(getActivity(), R.string.erroroccured, Style.ALERT);
                }
                activateButtons();
            }
        } else {
            Crouton.show(getActivity(), R.string.requestfailed, Style.ALERT);
            activateButtons();

        }
    }

    /**
     * Checks each required field, counting failures in nbError. A field absent from the map gets
     * label_error and marks the form as not totally filled, while a present but invalid field gets
     * label_invalid_field. getPostMap omits empty texts, so an empty field shows up here as
     * absent. Returns true only when nbError is 0.
     */
    private boolean validateForm(Map<String, String> mapDataForm) {
        boolean zipCodeOkForDelivery = true;
        int nbError = 0;
        boolean isTotallyFilled = true;

        // --------------------------------------------------------------
        // VALIDATION || ADRESS NAME
        int validAddressName;
        if (mapDataForm.containsKey(TAG_ADDRESS_NAME)
                && mapDataForm.get(TAG_ADDRESS_NAME) != null
                && !mapDataForm.get(TAG_ADDRESS_NAME).equals("")) {
            validAddressName = 1;
        } else {
            validAddressName = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || GENDER
        int genderValidation;
        if (mapDataForm.containsKey(TAG_GENDER)) {
            genderValidation = 1;
        } else {
            genderValidation = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || FIRST NAME
        int firstNameValidation;
        if (mapDataForm.containsKey(TAG_FIRSTNAME)) {
            if (mapDataForm.get(TAG_FIRSTNAME).isEmpty()) {
                firstNameValidation = 0;
                nbError++;
            } else {
                if (FormValidator.validName(mapDataForm.get(TAG_FIRSTNAME))) {
                    firstNameValidation = 1;
                } else {
                    firstNameValidation = 0;
                    nbError++;
                }
            }
        } else {
            firstNameValidation = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || LAST NAME
        int lastNameValidation;
        if (mapDataForm.containsKey(TAG_LASTNAME)) {
            if (mapDataForm.get(TAG_LASTNAME).isEmpty()) {
                lastNameValidation = 0;
                nbError++;
            } else {
                if (FormValidator.validName(mapDataForm.get(TAG_LASTNAME))) {
                    lastNameValidation = 1;
                } else {
                    lastNameValidation = 0;
                    nbError++;
                }
            }
        } else {
            lastNameValidation = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || PHONE
        int validPhone;
        // The phone passes when it matches either the fixed or the mobile pattern of
        // FormValidator.
        if (mapDataForm.containsKey(TAG_PHONE)
                && !mapDataForm.get(TAG_PHONE).equals("")) {
            String phone = mapDataForm.get(TAG_PHONE);
            if (FormValidator.validFixPhone(phone)
                    || FormValidator.validMobilePhone(phone)) {
                validPhone = 1;
            } else {
                validPhone = 0;
                nbError++;
            }
        } else {
            validPhone = 0;
            nbError++;
        }


        // --------------------------------------------------------------
        // VALIDATION || ADRESS 1
        int address1Validation;
        if (mapDataForm.containsKey(TAG_ADDRESS_1)) {
            if (mapDataForm.get(TAG_ADDRESS_1).isEmpty()) {
                address1Validation = 0;
                nbError++;
            } else {
                address1Validation = 1;
            }
        } else {
            address1Validation = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || CITY
        int cityValidation;
        if (mapDataForm.containsKey(TAG_CITY)) {
            if (mapDataForm.get(TAG_CITY).isEmpty()) {
                cityValidation = 0;
                nbError++;
            } else {
                cityValidation = 1;
            }
        } else {
            cityValidation = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || ZIP CODE
        int zipCodeValidation;
        if (mapDataForm.containsKey(TAG_ZIP)) {
            if (mapDataForm.get(TAG_ZIP).isEmpty()) {
                zipCodeValidation = 0;
                nbError++;
            } else {
                // The zip is checked against the numeric country id from the map. A zip that
                // passes but starts with 97 is still rejected, and zipCodeOkForDelivery false
                // selects the bad-zipcode message below; for example, 97400 gets that message when
                // it is valid for the country.
                if (FormValidator.validZip(mapDataForm.get(TAG_ZIP), Integer.valueOf(mapDataForm.get(TAG_COUNTRY)))) {
                    if (mapDataForm.get(TAG_ZIP).substring(0, 2).equals("97")) {
                        zipCodeOkForDelivery = false;
                        zipCodeValidation = 0;
                        nbError++;
                    } else {
                        zipCodeValidation = 1;
                    }
                } else {
                    zipCodeValidation = 0;
                    nbError++;
                }
            }
        } else {
            zipCodeValidation = 0;
            nbError++;
        }

        // --------------------------------------------------------------
        // VALIDATION || COUNTRY
        if (!mapDataForm.containsKey(TAG_COUNTRY)){
            nbError++;
        }

        if (nbError > 0) {

            // GENDER
            if (genderValidation == 0) {
                textErrorGender.setVisibility(View.VISIBLE);
            }

            // ADRESS NAME
            if (validAddressName == 0) {
                if (!mapDataForm.containsKey(TAG_ADDRESS_NAME)) {
                    inputAddressName.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    inputAddressName.setError(getString(R.string.label_invalid_field));
                }
            }

            // FIRST NAME
            if (firstNameValidation == 0) {
                if (!mapDataForm.containsKey(TAG_FIRSTNAME)) {
                    inputFirstName.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    inputFirstName.setError(getString(R.string.label_invalid_field));
                }
            }

            // LAST NAME
            if (lastNameValidation == 0) {
                if (!mapDataForm.containsKey(TAG_LASTNAME)) {
                    inputLastName.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    inputLastName.setError(getString(R.string.label_invalid_field));
                }
            }

            // PHONE
            if (validPhone == 0) {
                if (!mapDataForm.containsKey(TAG_PHONE)) {
                    inputFixPhone.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    inputFixPhone.setError(getString(R.string.label_invalid_field));
                }
            }

            // ADRESS 1
            if (address1Validation == 0) {
                if (!mapDataForm.containsKey(TAG_ADDRESS_1)) {
                    inputAddress1.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    inputAddress1.setError(getString(R.string.label_invalid_field));
                }
            }

            // ZIP CODE
            if (zipCodeValidation == 0) {
                if (!mapDataForm.containsKey(TAG_ZIP)) {
                    inputZip.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else if (!zipCodeOkForDelivery) {
                    inputZip.setError(getString(R.string.label_invalid_field_bad_zipcode));
                } else {
                    inputZip.setError(getString(R.string.label_invalid_field));
                }
            }

            // CITY
            if (cityValidation == 0) {
                if (!mapDataForm.containsKey(TAG_CITY)) {
                    inputCity.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    inputCity.setError(getString(R.string.label_invalid_field));
                }
            }
        }

        // The fill-everything alert appears only when a required text field was empty, not when
        // fields were merely invalid; gender and country do not affect it.
        if (!isTotallyFilled) {
            Crouton.show(getActivity(), getString(R.string.label_fill_totally), Style.ALERT);
        }

        return nbError == 0;
    }

    /**
     * Builds the request parameters from the current inputs. Address name, first and last name,
     * gender, phone, street, city and zip are added only when non-empty, and validateForm treats
     * an omitted one as missing. Type, country, default flag, complement, company and access code
     * are always present, the last three possibly as empty strings.
     */
    private Map<String, String> getPostMap() {
        Map<String, String> mapDataForm = new HashMap<String, String>();
        mapDataForm.put(TAG_ADDRESS_TYPE, "L");

        if (!TextUtils.isEmpty(inputAddressName.getText()))
            mapDataForm.put(TAG_ADDRESS_NAME, inputAddressName.getText().toString());
        if (!TextUtils.isEmpty(inputFirstName.getText()))
            mapDataForm.put(TAG_FIRSTNAME, inputFirstName.getText().toString());
        if (!TextUtils.isEmpty(inputLastName.getText()))
            mapDataForm.put(TAG_LASTNAME, inputLastName.getText().toString());
        int idRadioButtonChecked = rgCivilite.getCheckedRadioButtonId();
        // -1 means no radio button is checked; otherwise the checked button's tag is the gender
        // value sent.
        if (idRadioButtonChecked != -1) {
            RadioButton rBtn = (RadioButton) layoutRoot.findViewById(idRadioButtonChecked);
            String genderTag = (String) rBtn.getTag();
            mapDataForm.put(TAG_GENDER, genderTag);
        }
        if (!TextUtils.isEmpty(inputFixPhone.getText())) {
            mapDataForm.put(TAG_PHONE, inputFixPhone.getText().toString());
        }
        if (!TextUtils.isEmpty(inputAddress1.getText())) {
            mapDataForm.put(TAG_ADDRESS_1, inputAddress1.getText().toString());
        }
        if (!TextUtils.isEmpty(inputCity.getText())) {
            // Keeps only the text before the first opening parenthesis, without trimming, so Lyon
            // (69001) becomes Lyon followed by a space; a city without a parenthesis is sent
            // whole.
            mapDataForm.put(TAG_CITY, inputCity.getText().toString().split("\\(")[0]);
        }
        if (!TextUtils.isEmpty(inputZip.getText())) {
            mapDataForm.put(TAG_ZIP, inputZip.getText().toString());
        }
        // The country parameter is the selected State's id as a string, the same numeric id that
        // fillFormAddress reads back through Constants.getStatePosition and validateForm passes to
        // validZip.
        mapDataForm.put(TAG_COUNTRY, ((State) spinnerCountry.getSelectedItem()).id + "");
        State state = (State) spinnerCountry.getSelectedItem();
        mapDataForm.put(TAG_COUNTRY, state.id + "");

        // The default flag is the string 1 when the box is checked and 0 otherwise;
        // onResultCallbackAddress and fillFormAddress compare against that same 1.
        if (cbAddressDefault.isChecked()) {
            mapDataForm.put(TAG_DEFAULT, "1");
        } else {
            mapDataForm.put(TAG_DEFAULT, "0");
        }
        mapDataForm.put(TAG_ADDRESS_2, inputAddress2.getText().toString());
        mapDataForm.put(TAG_COMPANY, inputCompany.getText().toString());
        mapDataForm.put(TAG_ACCESS_CODE, inputAccessCode.getText().toString());
        return mapDataForm;
    }

    /**
     * The progress text is the same for creating and editing.
     */
    private int getProgressDialogTextId() {
        return R.string.load_create_address;
    }

    /**
     * Called before each save attempt, so the marks shown afterwards come only from the new
     * validation.
     */
    private void clearLabelErrorInInput() {
        textErrorGender.setVisibility(View.GONE);
        textErrorGenderExplanation.setVisibility(View.GONE);
        inputFirstName.setError(null);
        inputLastName.setError(null);
        inputAccessCode.setError(null);
        inputAddress1.setError(null);
        inputCity.setError(null);
        inputFixPhone.setError(null);
        inputZip.setError(null);
        inputCompany.setError(null);
    }

    /**
     * The host activity must be a BaseFragmentActivity, which does the keyboard hiding.
     */
    private void hideKeyboard() {
        ((BaseFragmentActivity) getActivity()).hideKeyboard();
    }

    /**
     * Only dismisses the progress dialog; no view is re-enabled here.
     */
    private void activateButtons() {
        if (progDial != null && progDial.isShowing())
            progDial.dismiss();
    }

    /**
     * Deletes by the stored address id with the account token. The response goes through
     * callbackAccountAddress, so a successful delete also ends the edit through the host.
     */
    private void deleteSecondAddress(Address address) {
        String idAddress = address.getAddress_id();
        String token = Constants.getAccountInstance().getAuthentification().getToken_id();
        callApiAccountAddressOnDELETE(token, idAddress);
    }

    /**
     * The address is captured as final, so the listener deletes the address shown when the dialog
     * opened; the dialog is dismissed before the request starts.
     */
    private DialogInterface.OnClickListener getOnClickListenerDeleteAddress(final Address address) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSecondAddress(address);
            }
        };
    }

    private void callApiAccountAddressOnDELETE(String token, String idAddress) {
        Constants.getAccountInstance().network_helper
                .deleteAddress(getActivity(), callbackAccountAddress, token, idAddress,
                        true, "Suppression de l'adresse...");
    }

    /**
     * Sends one DQE lookup and routes its answer by useCase, which is final so the anonymous
     * callback can read it. Errors are ignored, leaving the dropdowns as they were.
     */
    protected void callApiDQE(String country, String zipCode, String city, String address, String localityId, final int useCase) {

        ACLAsyncTaskCompleteCallback<ACLApiResult<DqeResult>> callback = new ACLAsyncTaskCompleteCallback<ACLApiResult<DqeResult>>() {

            @Override
            public void onResult(ACLApiResult<DqeResult> result) {

                List<Proposal> list = new ArrayList<Proposal>();
                switch(useCase) {
                    case ZIP_CASE:
                        // In the zip case the first returned city becomes currentProposal at once,
                        // so a street lookup can use its locality id even if the user picks no
                        // city; an empty list leaves currentProposal null. A missing result
                        // changes nothing.
                        if (result.getResult() == null || ((DqeResult) result.getResult()).getCity() == null)
                            break;
                        list = ((DqeResult) result.getResult()).getCity();
                        currentProposals = list;
                        currentProposal = currentProposals.size() > 0 ? currentProposals.get(0) : null;
                        populateCitySpinner(list);
                        break;
                    case ADDRESS_CASE:
                        if(result != null && result.getResult() != null
                           && ((DqeResult) result.getResult()).getAddress() != null) {
                            // The address case needs an address list. The same result's complement
                            // list then fills the complement field, and if that list is null
                            // populateComplementSpinner empties and disables the complement.
                            list = ((DqeResult) result.getResult()).getAddress();
                            populateAddressTextView(list);
                            list = ((DqeResult) result.getResult()).getComplement();
                            populateComplementSpinner(list);
                        }
                        break;
                }


            }

            @Override
            public void onError() {
            }
        };

        new DqeNetworkHelper().getDqeFind(getActivity(), callback, country, zipCode, city, address, localityId);
    }

    /**
     * Street suggestions are the values of the proposals that have a libelle. A single proposal
     * equal to the current text yields an empty list and a posted dismiss, so after the user picks
     * a street, the lookup that its new text triggers does not reopen the list. Otherwise the list
     * opens only while the street has focus. Null disables the street without clearing its text.
     */
    protected void populateAddressTextView(List<Proposal> list) {

        if (list != null) {
            ArrayList<String> libelle = new ArrayList<String>();
            if (!(list.size() == 1 && list.get(0).getValue().equals(inputAddress1.getText().toString()))) {
                for (Proposal p : list) {
                    if (p.getLibelle() != null) {
                        libelle.add(p.getValue());
                    }
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, libelle);
            inputAddress1.setAdapter(adapter);
            if (list.size() == 1 && list.get(0).getValue().equals(inputAddress1.getText().toString())) {
                // Posted to the view's queue, so the dismiss runs after the current text change
                // and the adapter swap have been handled.
                inputAddress1.post(new Runnable() {
                    @Override
                    public void run() {
                        inputAddress1.dismissDropDown();
                    }
                });
            } else if (inputAddress1.isFocused()){
                inputAddress1.showDropDown();
            }
            inputAddress1.setEnabled(true);
            inputAddress1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                    inputAddress1.dismissDropDown();
                }
            });
        } else {
            inputAddress1.setEnabled(false);
        }

    }


    /**
     * City entries show each proposal's libelle, while a picked entry writes the proposal's value
     * into the field. The single-match test compares the value with the field, so a lookup
     * returning only the city already shown yields no entries. Null empties and disables the city,
     * and once the watcher is installed that emptied text also disables the street.
     */
    protected void populateCitySpinner(List<Proposal> list) {

        if (list != null) {
            ArrayList<String> libelle = new ArrayList<String>();
            if (!(list.size() == 1 && list.get(0).getValue().equals(inputCity.getText().toString()))) {
                for (Proposal p : list) {
                    if (p.getLibelle() != null) {
                        libelle.add(p.getLibelle());
                    }
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, libelle);
            inputCity.setAdapter(adapter);
            if (list.size() == 1 && list.get(0).getValue().equals(inputCity.getText().toString())) {
                inputCity.post(new Runnable() {
                    @Override
                    public void run() {
                        inputCity.dismissDropDown();
                    }
                });
            }
            inputCity.setEnabled(true);
            inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            inputCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                    // The chosen entry is matched to its proposal by libelle, since the dropdown
                    // may be filtered. If no proposal matches, the previous currentProposal is kept.
                    String chosen = (String) inputCity.getAdapter().getItem(pos);
                    if(currentProposals != null && chosen != null) {
                        for (Proposal p : currentProposals) {
                            if (chosen.equals(p.getLibelle())) {
                                currentProposal = p;
                                break;
                            }
                        }
                    }
                    inputCity.setText(currentProposal.getValue());
                    inputCity.dismissDropDown();
                }
            });
        } else {
            inputCity.setText("");
            inputCity.setEnabled(false);
        }

    }

    /**
     * Same pattern for the complement field, with proposal values as entries. Null empties and
     * disables the complement; emptying the street or pressing the complement's clear icon leads
     * here.
     */
    protected void populateComplementSpinner(List<Proposal> list) {

        if (list != null) {
            ArrayList<String> libelle = new ArrayList<String>();
            if (!(list.size() == 1 && list.get(0).getValue().equals(inputAddress2.getText().toString()))) {
                for (Proposal p : list) {
                    if (p.getLibelle() != null) {
                        libelle.add(p.getValue());
                    }
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, libelle);
            inputAddress2.setAdapter(adapter);
            if (list.size() == 1 && list.get(0).getValue().equals(inputAddress2.getText().toString())) {
                inputAddress2.post(new Runnable() {
                    @Override
                    public void run() {
                        inputAddress2.dismissDropDown();
                    }
                });
            }
            inputAddress2.setEnabled(true);
            inputAddress2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            inputAddress2.setText("");
            inputAddress2.setEnabled(false);
        }
    }
    private void fillAddress2(String txt) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1;
            }

        };
        adapter.add(txt);
        adapter.add("Complément d'adresse");
        inputAddress2.setEnabled(true);
        inputAddress2.setAdapter(adapter);
        inputAddress2.setSelection(0);

        clear_address2.setVisibility(View.VISIBLE);
        inputAddress2.setEnabled(true);
    }

    private void fillCity(String txt) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1;
            }

        };
        adapter.add(txt);
        adapter.add("Ville");
        inputCity.setEnabled(true);
        inputCity.setAdapter(adapter);
        inputCity.setSelection(0);

        clear_city.setVisibility(View.VISIBLE);
        inputAddress1.setEnabled(true);

        inputCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(currentProposals != null && currentProposals.size() > i) {
                    currentProposal = currentProposals.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @org.androidannotations.annotations.Click
    void clear_address_name() {
        inputAddressName.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_prenom() {
        inputFirstName.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_nom() {
        inputLastName.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_company() {
        inputCompany.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_fixphone() {
        inputFixPhone.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_address1() {
        inputAddress1.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_address2() {
        populateComplementSpinner(null);
    }

    @org.androidannotations.annotations.Click
    void clear_access_code() {
        inputAccessCode.setText("");
    }

    @org.androidannotations.annotations.Click
    void clear_zip() {
        inputZip.setText("");
        resetDQE();
    }

    /**
     * Empties the street and complement dropdowns before the texts. The emptied city runs its
     * watcher, which disables the street, and the emptied street runs its own watcher, which
     * clears the complement.
     */
    @org.androidannotations.annotations.Click void clear_city() {
        populateAddressTextView(null);
        populateComplementSpinner(null);
        inputCity.setText("");
        inputAddress1.setText("");
    }

    @org.androidannotations.annotations.Click void text_rg_gender_error() {
        textErrorGenderExplanation.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity; called when the edit ends, either by cancel or by a
     * successful save or delete.
     */
    public interface Callbacks {

        public void onAddressEditedTerminated();
    }
}
