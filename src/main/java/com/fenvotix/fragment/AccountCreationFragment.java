/*
 * Collects and edits a customer's account details, extending the express creation form with
 * phones, company, access code, country and a postal address. Address entry is chained: a complete
 * zip starts a city lookup, a city enables the first address line, and each edit of that line asks
 * DqeNetworkHelper for street and complement suggestions. The watchers, the country spinner and
 * resetDQE share the current country position, the city proposals and three one-shot init flags
 * that keep profile loading from starting lookups. After the account call succeeds, a default
 * address may be posted, and the activity callback is then told the outcome.
 */
package com.fenvotix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.adapters.StateArrayAdapter;
import com.fenvotix.model.State;
import com.fenvotix.model.account.Account;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.dqe.DqeResult;
import com.fenvotix.model.dqe.Proposal;
import com.fenvotix.util.DqeNetworkHelper;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.Utils;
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

@EFragment(R.layout.screen_create_account_express_fragment)
public class AccountCreationFragment extends ExpressAccountCreationFragment {
    /**
     * Keys of the form maps posted to the account and address services; getPostAccountMap,
     * validateForm and createDefaultAddress read and write the same keys, so renaming one changes
     * what is sent and what is checked.
     */
    private static final String TAG_GENDER = "gender";
    private static final String TAG_FIRSTNAME = "firstname";
    private static final String TAG_LASTNAME = "lastname";
    private static final String TAG_BIRTHDATE = "birthdate";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_COMPANY = "company";
    private static final String TAG_ADDRESS_1 = "address1";
    private static final String TAG_ADDRESS_2 = "address2";
    private static final String TAG_ACCESS_CODE = "access_code";
    private static final String TAG_CITY = "city";
    private static final String TAG_ZIP = "zip";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_MOBILE_PHONE = "mobile_phone";
    private static final String TAG_ADDRESS_TYPE = "address_type";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_DEFAULT = "default";

    /**
     * Tells the lookup callback built in callApiDQE which part of the answer to use: ZIP_CASE
     * reads the city list, ADDRESS_CASE the street and complement lists.
     */
    private static final int ZIP_CASE = 0;
    private static final int ADDRESS_CASE = 1;

    @ViewById(R.id.input_access_code)
    EditText inputAccessCode;
    @ViewById(R.id.input_address1)
    AutoCompleteTextView inputAddress1;
    @ViewById(R.id.input_address2)
    AutoCompleteTextView inputAddress2;
    @ViewById(R.id.input_devicephone)
    EditText inputDevicePhone;
    @ViewById(R.id.input_fixphone)
    EditText inputFixPhone;
    @ViewById(R.id.input_zip)
    EditText inputZip;
    @ViewById(R.id.input_compagny)
    EditText inputCompany;
    @ViewById(R.id.txt_num_client)
    TextView txt_num_client;

    /**
     * Set to the hosting activity in init and passed to the add-address request, so that request
     * must not run before init.
     */
    private Context context;
    protected Customer customer;

    /**
     * The three flags each swallow exactly one callback: isDuringInit1 the address1 text change
     * and isDuringInit2 the zip change made by populateViewProfil, and isDuringInit3
     * the first country selection. Each flag is cleared by the callback it suppresses. Until all three are cleared,
     * resetDQE does nothing.
     */
    private boolean isDuringInit1;
    private boolean isDuringInit2;
    private boolean isDuringInit3;
    /**
     * Spinner position of the country last accepted. The zip watcher reads it to choose the
     * expected zip length, and the country listener compares it with a new position to ignore
     * reselecting the same entry.
     */
    private int currentCountryPosition;
    /**
     * City proposals from the latest zip lookup. currentProposal is one of them, and its locality
     * id narrows every street lookup sent from the address1 watcher.
     */
    private List<Proposal> currentProposals;
    private Proposal currentProposal;

    /**
     * Listener supplied by the host; onDismiss forwards to it only after the fragment's own
     * dismissal handling has run.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    @ViewById
    ImageView clear_address1;

    @ViewById
    ImageView clear_address2;

    @ViewById
    ImageView clear_access_code;

    @ViewById
    ImageView clear_company;

    @ViewById
    ImageView clear_zip;

    @ViewById
    ImageView clear_fixphone;

    @ViewById
    ImageView clear_devicephone;

    @ViewById
    ImageView clear_city;

    @ViewById(R.id.input_city)
    AutoCompleteTextView inputCity;

    @ViewById(R.id.spinner_state)
    Spinner spinnerCountry;

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public static AccountCreationFragment newInstance() {
        AccountCreationFragment_ fragment = new AccountCreationFragment_();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The stub holds the additional account fields; inflating it here puts them into the
        // hierarchy before the view bindings and init look them up.
        ViewStub stub = (ViewStub) v.findViewById(R.id.additional_account_infos);
        stub.inflate();

        return v;
    }

    @Override
    @AfterViews
    void init() {
        // The country flag is raised and the fields disabled before the listeners are attached. The
        // setText calls made while loading a profile then hit the one-shot guards instead of
        // starting lookups.
        super.init();
        this.isDuringInit1 = false;
        this.isDuringInit2 = false;
        this.isDuringInit3 = true;
        this.context = getActivity();

        // setDefaultCountry fills currentCountryPosition, which initView then applies again once
        // the spinner has its adapter.
        setDefaultCountry();
        // These null calls empty and disable the complement, street and city fields. They run
        // before initEditListeners, so their setText calls reach no watcher.
        populateComplementSpinner(null);
        populateAddressTextView(null);
        populateCitySpinner(null);
        initView();
        initEditListeners();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Positions 0 to 2 of this adapter are read as BE, FR and LU by getCountryFromPosition and
     * getCountryPositionFromName, so the order of Constants.countryStateArrayInstance must match
     * them.
     */
    private void initView() {

        StateArrayAdapter spinnerArrayAdapter = new StateArrayAdapter(getActivity(),
                R.layout.view_text_spinner, Constants.countryStateArrayInstance);


        spinnerCountry.setAdapter(spinnerArrayAdapter);
        spinnerCountry.setSelection(currentCountryPosition);
    }

    /**
     * Attaches every watcher and listener. The phone, complement and access code watchers only
     * switch their clear icons between INVISIBLE for empty text and VISIBLE otherwise.
     */
    private void initEditListeners() {
        inputFixPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clear_fixphone.setVisibility(View.INVISIBLE);
                else
                    clear_fixphone.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        inputDevicePhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clear_devicephone.setVisibility(View.INVISIBLE);
                else
                    clear_devicephone.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        inputAddress1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!isDuringInit1) {
                    if (s.length() == 0) {
                        clear_address1.setVisibility(View.INVISIBLE);
                        inputAddress2.setEnabled(false);
                        populateComplementSpinner(null);
                    } else {
                        clear_address1.setVisibility(View.VISIBLE);
                        inputAddress2.setEnabled(true);
                        // Every edited character sends a new lookup with the selected country
                        // code, the zip, the city text, the typed street and the locality id of
                        // currentProposal, or null when no city proposal exists. For example, with
                        // position 1 selected, zip "75001" and street "Rue", the request carries
                        // "FRA", "75001", the city and "Rue".
                        callApiDQE(getCountryFromPosition(spinnerCountry.getSelectedItemPosition()),
                                inputZip.getText() != null ? inputZip.getText().toString() : null,
                                inputCity.getText() != null ? inputCity.getText().toString() : null,
                                inputAddress1.getText() != null ? inputAddress1.getText().toString() : null,
                                currentProposal != null ? currentProposal.getLocalityId() : null,
                                ADDRESS_CASE);
                    }

                } else {
                    isDuringInit1 = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        inputAddress2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clear_address2.setVisibility(View.INVISIBLE);
                else
                    clear_address2.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Focus alone opens the suggestion list, so proposals from the last lookup appear without
        // typing.
        inputAddress2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    inputAddress2.showDropDown();
                else inputAddress2.dismissDropDown();
            }
        });

        inputCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    inputCity.showDropDown();
                else inputCity.dismissDropDown();
            }
        });

        inputCity.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any city edit drops the street suggestions, and populateAddressTextView(null)
                // disables address1. It is enabled again just below when the city still has text,
                // so a street can only be typed after a city.
                populateAddressTextView(null);
                if (s.length() == 0) {
                    clear_city.setVisibility(View.INVISIBLE);
                    inputAddress1.setEnabled(false);
                } else {
                    inputAddress1.setEnabled(true);
                    clear_city.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        inputCompany.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // While the company field is hidden, its clear icon stays GONE whatever the text.
                if (inputCompany.getVisibility() == View.GONE)
                    clear_company.setVisibility(View.GONE);
                else if (s.length() == 0)
                    clear_company.setVisibility(View.INVISIBLE);
                else
                    clear_company.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        inputAccessCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clear_access_code.setVisibility(View.INVISIBLE);
                else
                    clear_access_code.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        inputZip.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!isDuringInit2) {
                    if (s.length() == 0) {
                        clear_zip.setVisibility(View.INVISIBLE);
                    } else {
                        clear_zip.setVisibility(View.VISIBLE);
                        // A lookup starts only at the full zip length for the tracked country:
                        // five characters for FR, four for BE or LU. With FR, "7500" resets the
                        // dependent fields, and "75001" sends a ZIP_CASE request carrying only the
                        // country and the zip.
                        if ((s.length() == 5
                                && currentCountryPosition == getCountryPositionFromName("FR")
                        ) ||
                                (s.length() == 4 && (currentCountryPosition == getCountryPositionFromName("BE")
                                        || currentCountryPosition == getCountryPositionFromName("LU")))) {
                            callApiDQE(getCountryFromPosition(spinnerCountry.getSelectedItemPosition()),
                                    inputZip.getText() != null ? inputZip.getText().toString() : null,
                                    null,
                                    null,
                                    null,
                                    ZIP_CASE);
                        } else {
                            // Any other length, such as a fifth character under BE, clears city
                            // and street through resetDQE. That reset does nothing while any init
                            // flag is still set.
                            resetDQE();
                        }
                    }
                } else {
                    isDuringInit2 = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!isDuringInit3) {
                    // Reselecting the current entry changes nothing. A real change clears city and
                    // street and empties the zip, whose watcher then only hides its clear icon.
                    if (currentCountryPosition != position) {
                        currentCountryPosition = position;
                        resetDQE();
                        inputZip.setText("");
                    }
                } else {
                    // The initial setSelection from initView is delivered here later, after the
                    // listener is attached. That first call only clears the flag, so the initial
                    // selection never resets the zip or the suggestions.
                    isDuringInit3 = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Populates the view with the values of the given profile
     */
    @Override
    public void populateViewProfil(Account profil) {
        super.populateViewProfil(profil);

        txt_num_client.setVisibility(View.VISIBLE);
        txt_num_client.setText("Numéro de client : " + profil.getUser_id());

        inputFixPhone.setText(profil.getPhone());
        inputDevicePhone.setText(profil.getMobile_phone());

        inputAccessCode.setText(profil.getAccess_code());
        // The flag must be set on the line just before this setText. Any other setText on address1
        // in between would consume it, and the saved street would then start a lookup.
        isDuringInit1 = true;
        inputAddress1.setText(profil.getAddress1());

        if (profil.getAddress2() != null)
            inputAddress2.setText(profil.getAddress2());

        // This setText has no guard, so the city watcher runs: it drops the street suggestions and
        // leaves address1 enabled only when the saved city is not empty.
        if (profil.getCity() != null)
            inputCity.setText(profil.getCity());

        inputCompany.setText(profil.getCompagny());
        isDuringInit2 = true;
        inputZip.setText(profil.getZip());


        // The stored country must be a numeric id. It is mapped to its spinner position through
        // Constants.getStatePosition. Without a country, position 1 (France) is selected. The
        // position is kept before the selection, so the profile's own country resets nothing.
        if (profil.getCountry() != null && !profil.getCountry().equals(""))
            currentCountryPosition = Constants.getStatePosition(Integer.valueOf(profil.getCountry()));
        else
            currentCountryPosition = 1;
        spinnerCountry.setSelection(currentCountryPosition);

        // The birth date arrives in the service format and is shown in readable form;
        // getPostAccountMap converts it back before posting.
        dateOfBirth.setText(Utils.convertDateWsToHumanReadable(profil.getBirthdate()));

    }

    /**
     * Gives address2 a single selectable entry, txt, and adds the second string only as hint text.
     * It also enables the field and shows its clear icon.
     */
    private void fillAddress2(String txt) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1))
                            .setHint(getItem(getCount()));
                }

                return v;
            }

            @Override
            public int getCount() {
                // Reporting one item fewer than were added hides the last string. With txt and the
                // hint added, the list offers only txt, and index 1, the hint's index, is the row
                // getView blanks and fills with the hint.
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

    /**
     * Uses the same single-entry adapter for the city and also enables address1. Selecting row i
     * makes proposal i current when currentProposals has that index.
     */
    private void fillCity(String txt) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1))
                            .setHint(getItem(getCount()));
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
                if (currentProposals != null && currentProposals.size() > i) {
                    currentProposal = currentProposals.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /******* RESULT CALLBACK *******/

    @Override
    protected void onResultCallApiAccountCustomer(Customer result) {
        // Status code 1 counts as success, and the returned customer replaces the cached one. When
        // isProfileIncomplete is false and a default address already exists, the flow ends here.
        // Otherwise a default address is built from the customer and posted, and the add-address
        // callbacks report the outcome.
        super.onResultCallApiAccountCustomer(result);
        if (result != null && result.getStatusCode() == 1) {
            // when update account, we'll now have infos in instance

            Constants.getAccountInstance().setCustomer(result);

            if (!ChooseShipperFragment.isProfileIncomplete() && Constants.getAccountInstance().getDefaultAddress() != null) {
                activateButtons();
                activityCallback.onAccountUpdatedTerminated(true, fromCart);
            } else {
                createDefaultAddress(result);
            }

        } else {
            activateButtons();
            activityCallback.onAccountUpdatedTerminated(false, fromCart);
        }
    }

    @Override
    protected void onResultCallbackApiAccountNewletters(Integer result) {
    }

    /**
     * Builds the address only from the customer's own fields. The phone falls back to the mobile
     * number when it is null or empty, so phone "" with mobile "0600000000" posts that mobile
     * under both keys. The address type and default flag are fixed values.
     */
    protected void createDefaultAddress(Customer customer) {
        // add address to customer
        HashMap<String, String> mapFormAddress = new HashMap<String, String>();
        mapFormAddress.put(TAG_GENDER, customer.getGender());
        mapFormAddress.put(TAG_FIRSTNAME, customer.getFirstname());
        mapFormAddress.put(TAG_LASTNAME, customer.getLastname());
        mapFormAddress.put(TAG_EMAIL, customer.getEmail());
        mapFormAddress.put(TAG_COMPANY, customer.getCompany());
        mapFormAddress.put(TAG_ADDRESS_1, customer.getAddress1());
        mapFormAddress.put(TAG_ADDRESS_2, customer.getAddress2());
        mapFormAddress.put(TAG_ACCESS_CODE, customer.getAccess_code());
        mapFormAddress.put(TAG_CITY, customer.getCity());
        mapFormAddress.put(TAG_ZIP, customer.getZip());
        mapFormAddress.put(TAG_MOBILE_PHONE, customer.getMobile_phone());
        mapFormAddress.put(TAG_PHONE, customer.getPhone() != null && !customer.getPhone().equals("") ? customer.getPhone() : customer.getMobile_phone());
        mapFormAddress.put(TAG_ADDRESS_TYPE, "L");
        mapFormAddress.put(TAG_COUNTRY, customer.getCountry());
        mapFormAddress.put(TAG_DEFAULT, "1");

        List<NameValuePair> values = Utils.hashmapToListNameValuePair(mapFormAddress);
        callApiAccountAddressOnPOST(customer.getToken_id(), values);
    }


    /**
     * Posts a map built by the caller unchanged, with the same token source and callback as
     * createDefaultAddress.
     */
    protected void createDefaultAddress2(Customer customer, HashMap<String, String> mapFormAddress) {
        List<NameValuePair> values = Utils.hashmapToListNameValuePair(mapFormAddress);
        callApiAccountAddressOnPOST(customer.getToken_id(), values);
    }

    /**
     * After an address is added, the account's address list is fetched again in the background and
     * onAddAddressResult reports success at once, without waiting for that fetch. A failed add
     * re-enables the buttons and reports failure.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Address>> callbackAccountAddress =
            CheckFragmentACLCallback
                    .protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Address>>() {
                        @Override
                        public void onResult(ACLApiResult<Address> result) {
                            Constants.getAccountInstance().network_helper.getAddresses(AccountCreationFragment.this.getActivity()
                                    , callbackGetAddresses
                                    , Constants.getAccountInstance().getAuthentification().getToken_id()
                                    , false
                                    , ""
                            );

                            onAddAddressResult();
                        }

                        @Override
                        public void onError() {
                            activateButtons();
                            activityCallback.onAccountUpdatedTerminated(false, fromCart);
                        }
                    });

    /**
     * Stores the fetched addresses on the shared account instance. Errors are ignored, so the
     * cached list then stays as it was.
     */
    final ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callbackGetAddresses = new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {
        @Override
        public void onResult(ACLApiResult<Addresses> result) {

            if (result != null) {
                Constants.getAccountInstance().setAddresses(result.getResult().getAddresses());
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * In edit mode, success is reported as an account update with the cart flag forced to true;
     * otherwise it is reported as a completed creation.
     */
    protected void onAddAddressResult() {
        activateButtons();
        if (editAccount) {
            activityCallback.onAccountUpdatedTerminated(true, true);
        } else {
            activityCallback.onAccountCreationTerminated(true);
        }
    }

    /**
     * Calling Web Service for adding address of the customer
     *
     * @param token
     * @param params
     */
    private void callApiAccountAddressOnPOST(String token, List<NameValuePair> params) {
        Constants.getAccountInstance().network_helper.addAddress(
                context,
                callbackAccountAddress,
                token,
                params,
                true,
                getString(R.string.add_address));
    }

    /**
     * Builds the form values posted for account creation/edition
     *
     * @return
     */
    @Override
    protected Map<String, String> getPostAccountMap() {
        // The fields validateForm checks for presence (mobile, street, city, zip, birth date) are
        // added only when not empty, so a missing key means never filled. Country, company,
        // complement, access code and fixed phone are always put, possibly as empty strings.
        Map<String, String> mapDataForm = super.getPostAccountMap();
        if (!TextUtils.isEmpty(inputDevicePhone.getText())) {
            mapDataForm.put(TAG_MOBILE_PHONE, inputDevicePhone.getText().toString());
        }

        if (!TextUtils.isEmpty(inputAddress1.getText())) {
            mapDataForm.put(TAG_ADDRESS_1, inputAddress1.getText().toString());
        }

        if (!TextUtils.isEmpty(inputCity.getText())) {
            mapDataForm.put(TAG_CITY, inputCity.getText().toString());
        }

        if (!TextUtils.isEmpty(inputZip.getText())) {
            mapDataForm.put(TAG_ZIP, inputZip.getText().toString());
        }

        if (!TextUtils.isEmpty(dateOfBirth.getText())) {
            mapDataForm.put(TAG_BIRTHDATE, Utils.convertHumanReadableToDateWs(dateOfBirth.getText().toString()));
        }

        // The selected State's id is sent as text; validateForm parses it back to an integer for
        // the zip check.
        mapDataForm.put(TAG_COUNTRY, ((State) spinnerCountry.getSelectedItem()).id + "");
        mapDataForm.put(TAG_COMPANY, inputCompany.getText().toString());
        mapDataForm.put(TAG_ADDRESS_2, inputAddress2.getText().toString());
        mapDataForm.put(TAG_ACCESS_CODE, inputAccessCode.getText().toString());
        mapDataForm.put(TAG_PHONE, inputFixPhone.getText().toString());

        return mapDataForm;
    }

    /**
     * set all TextView in error label constraints to null
     */
    @Override
    protected void clearLabelErrorInInput() {
        // Clears the messages this class's validateForm may set, after the parent clears its own.
        super.clearLabelErrorInInput();
        inputAccessCode.setError(null);
        inputAddress1.setError(null);
        inputDevicePhone.setError(null);
        inputFixPhone.setError(null);
        inputZip.setError(null);
        inputCompany.setError(null);
    }

    /**
     * check if account form is valid
     *
     * @param mapDataForm
     * @return
     */
    @Override
    protected boolean validateForm(Map<String, String> mapDataForm) {
        // Each check adds to nbError and records which field failed, and messages are set only
        // afterwards. Because getPostAccountMap leaves out empty required fields, an absent key
        // gets label_error and marks the form not totally filled, while a present but rejected
        // value gets label_invalid_field.
        boolean mobilePhoneValidation = true;
        boolean fixPhoneValidation = true;
        boolean address1Validation = true;
        boolean birthDateValidation = true;
        boolean zipCodeValidation = true;
        boolean zipCodeOkForDelivery = true;
        int nbError = 0;
        boolean isTotallyFilled = true;

        //MOBILE PHONE
        if (mapDataForm.containsKey(TAG_MOBILE_PHONE)) {
            if (mapDataForm.get(TAG_MOBILE_PHONE).isEmpty()) {
                mobilePhoneValidation = false;
                nbError++;
            } else if (!FormValidator.validMobilePhone(mapDataForm.get(TAG_MOBILE_PHONE))) {
                mobilePhoneValidation = false;
                nbError++;
            }
        } else {
            mobilePhoneValidation = false;
            nbError++;
        }

        // FIX PHONE
        if (mapDataForm.containsKey(TAG_PHONE)) {
            // An empty fixed phone is accepted; only a non-empty one goes through
            // FormValidator.validFixPhone.
            if (mapDataForm.get(TAG_PHONE).isEmpty()) {
                fixPhoneValidation = true;
            } else {
                if (!FormValidator.validFixPhone(mapDataForm.get(TAG_PHONE))) {
                    fixPhoneValidation = false;
                    nbError++;
                }
            }
        } else {
            fixPhoneValidation = false;
            nbError++;
        }

        // ADRESS1
        if (mapDataForm.containsKey(TAG_ADDRESS_1)) {
            if (mapDataForm.get(TAG_ADDRESS_1).isEmpty()) {
                address1Validation = false;
                nbError++;
            }
        } else {
            address1Validation = false;
            nbError++;
        }
        if (mapDataForm.containsKey(TAG_CITY)) {
            if (mapDataForm.get(TAG_CITY).isEmpty()) {
                nbError++;
            }
        } else {
            nbError++;
        }

        // BIRTHDATE
        if (mapDataForm.containsKey(TAG_BIRTHDATE)) {
            if (mapDataForm.get(TAG_BIRTHDATE).isEmpty()) {
                birthDateValidation = false;
                nbError++;
            }
        } else {
            birthDateValidation = false;
            nbError++;
        }

        // ZIPCODE
        if (mapDataForm.containsKey(TAG_ZIP)) {
            if (mapDataForm.get(TAG_ZIP).isEmpty()) {
                zipCodeValidation = false;
                nbError++;
            } else {
                // The zip is first checked against the numeric country id. A value that passes but
                // starts with "97" is still rejected: "97100" sets zipCodeOkForDelivery to false
                // and shows label_invalid_field_bad_zipcode.
                if (!FormValidator.validZip(mapDataForm.get(TAG_ZIP), Integer.valueOf(mapDataForm.get(TAG_COUNTRY)))) {
                    zipCodeValidation = false;
                    nbError++;
                } else if (mapDataForm.get(TAG_ZIP).substring(0, 2).equals("97")) {
                    zipCodeValidation = false;
                    zipCodeOkForDelivery = false;
                    nbError++;
                }
            }
        } else {
            zipCodeValidation = false;
            nbError++;
        }

        // COUNTRY
        if (!mapDataForm.containsKey(TAG_COUNTRY)) {
            nbError++;
        }

        if (nbError > 0) {
            if (!mobilePhoneValidation) {
                if (!mapDataForm.containsKey(TAG_MOBILE_PHONE)) {
                    isTotallyFilled = false;
                    inputDevicePhone.setError(getString(R.string.label_error));
                } else {
                    inputDevicePhone.setError(getString(R.string.label_invalid_field));
                }
            }

            if (!fixPhoneValidation) {
                if (mapDataForm.containsKey(TAG_PHONE))
                    inputFixPhone.setError(getString(R.string.label_invalid_field));

            }

            if (!address1Validation) {
                if (!mapDataForm.containsKey(TAG_ADDRESS_1)) {
                    isTotallyFilled = false;
                    inputAddress1.setError(getString(R.string.label_error));
                } else {
                    inputAddress1.setError(getString(R.string.label_invalid_field));
                }
            }


            if (!zipCodeValidation) {
                if (!mapDataForm.containsKey(TAG_ZIP)) {
                    isTotallyFilled = false;
                    inputZip.setError(getString(R.string.label_error));
                } else if (!zipCodeOkForDelivery) {
                    inputZip.setError(getString(R.string.label_invalid_field_bad_zipcode));
                } else {
                    inputZip.setError(getString(R.string.label_invalid_field));
                }
            }

            if (!birthDateValidation) {
                if (!mapDataForm.containsKey(TAG_BIRTHDATE)) {
                    dateOfBirth.setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    dateOfBirth.setError(getString(R.string.label_invalid_field));
                }
            }

        }

        // The alert appears only when the express form requires every field and a required key was
        // absent.
        if (getExpressTotallyFilled() && !isTotallyFilled){
            Crouton.show(getActivity(),getString(R.string.label_fill_totally),Style.ALERT);
        }
        // The parent's validateForm runs first, so its fields get their messages as well. The form
        // passes only if that check passes and nbError here is zero.
        return super.validateForm(mapDataForm) && nbError == 0;
    }

    /**
     * Lists the value of each proposal that has a non-null label, unless the single proposal
     * already equals the typed street. In that case the adapter is empty and the dropdown is
     * closed by a posted runnable, which runs after the current event. A null list only disables
     * the street field.
     */
    protected void populateAddressTextView(List<Proposal> list) {
        if (list != null) {
            ArrayList<String> libelle = new ArrayList<String>();
            if (list.size() != 1 || !list.get(0).getValue().equals(inputAddress1.getText().toString())) {
                for (Proposal p : list) {
                    if (p.getLibelle() != null)
                        libelle.add(p.getValue());
                }
            }

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, libelle);
            inputAddress1.setAdapter(adapter);

            if (list.size() == 1 && list.get(0).getValue().equals(inputAddress1.getText().toString())) {
                inputAddress1.post(new Runnable() {
                    @Override
                    public void run() {
                        inputAddress1.dismissDropDown();
                    }
                });
            } else if (inputAddress1.isFocused()) {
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
     * Follows the same pattern for cities but lists labels, not values; a picked label is matched
     * back to its proposal, whose value becomes the city text. A null list empties and disables
     * the city field, and that empty text runs the city watcher, which disables address1.
     */
    protected void populateCitySpinner(List<Proposal> list) {
        if (list != null) {
            ArrayList<String> libelle = new ArrayList<String>();
            if (list.size() != 1 || !list.get(0).getValue().equals(inputCity.getText().toString())) {
                for (Proposal p : list) {
                    if (p.getLibelle() != null)
                        libelle.add(p.getLibelle());
                }
            }

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, libelle);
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
            // With keyboard suggestions off, the lookup list is the only source of suggestions in
            // this field.
            inputCity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            inputCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                    // currentProposal keeps its previous value when no proposal carries the
                    // clicked label. Its value then becomes the city text, which restarts the
                    // address reset through the city watcher.
                    Object label = inputCity.getAdapter().getItem(pos);
                    if (currentProposals != null && label != null) {
                        for (Proposal p : currentProposals) {
                            if (label.equals(p.getLibelle())) {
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
     * Complement suggestions follow the same rule as populateAddressTextView but never reopen the
     * dropdown. A null list empties and disables address2.
     */
    protected void populateComplementSpinner(List<Proposal> list) {
        if (list != null) {
            ArrayList<String> libelle = new ArrayList<String>();
            if (list.size() != 1 || !list.get(0).getValue().equals(inputAddress2.getText().toString())) {
                for (Proposal p : list) {
                    if (p.getLibelle() != null)
                        libelle.add(p.getValue());
                }
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, libelle);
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

    /**
     * Each call uses a new DqeNetworkHelper and its own callback, which captures useCase. A null
     * answer or a missing list leaves the fields and proposals unchanged, and errors are ignored.
     * ZIP_CASE makes the first city proposal current before listing cities; ADDRESS_CASE refreshes
     * the street and complement lists from one answer.
     */
    protected void callApiDQE(String country, String zipCode, String city, String address, String localityId, final int useCase) {
        ACLAsyncTaskCompleteCallback<ACLApiResult<DqeResult>> callback = new ACLAsyncTaskCompleteCallback<ACLApiResult<DqeResult>>() {

            @Override
            public void onResult(ACLApiResult<DqeResult> result) {
                List<Proposal> list = new ArrayList<Proposal>();
                switch (useCase) {
                    case ZIP_CASE:
                        if (result == null || result.getResult() == null || result.getResult().getCity() == null)
                            break;
                        list = result.getResult().getCity();
                        currentProposals = list;
                        // An empty city list keeps the previous currentProposal.
                        if (currentProposals.size() > 0)
                            currentProposal = currentProposals.get(0);
                        populateCitySpinner(list);
                        break;
                    case ADDRESS_CASE:
                        if (result == null || result.getResult() == null || result.getResult().getAddress() == null)
                            break;
                        list = result.getResult().getAddress();
                        populateAddressTextView(list);
                        list = result.getResult().getComplement();
                        populateComplementSpinner(list);
                        break;
                }
            }

            @Override
            public void onError() {
            }
        };

        DqeNetworkHelper networkHelper = new DqeNetworkHelper();
        networkHelper.getDqeFind(getActivity(), callback, country, zipCode, city, address, localityId);
    }

    /**
     * Clears the suggestions and texts of city, street and complement, and is skipped while any
     * init flag is set. The empty street text runs the address1 watcher, which disables address2
     * again.
     */
    private void resetDQE() {
        if (!isDuringInit1 && !isDuringInit2 && !isDuringInit3) {
            populateCitySpinner(null);
            populateAddressTextView(null);
            populateComplementSpinner(null);
            inputCity.setText("");
            inputAddress1.setText("");
        }
    }

    /**
     * Maps spinner positions to the country codes sent to the lookup; any other position gives an
     * empty string.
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
     * Uses the device locale's country. For "LU" both the spinner and currentCountryPosition take
     * position 2, while an unlisted country leaves currentCountryPosition at 0.
     */
    private void setDefaultCountry() {
        String countryName = getResources().getConfiguration().locale.getCountry();
        spinnerCountry.setSelection(getCountryPositionFromName(countryName));
        currentCountryPosition = getCountryPositionFromName(countryName) != -1 ? getCountryPositionFromName(countryName) : 0;
    }

    /**
     * Inverse of getCountryFromPosition for two-letter names, giving -1 when unknown. The zip
     * watcher calls it to find the FR, BE and LU positions.
     */
    private int getCountryPositionFromName(String name) {
        return name.equals("BE") ? 0 : name.equals("FR") ? 1 : name.equals("LU") ? 2 : -1;
    }

    @Click
    void clear_devicephone() {
        inputDevicePhone.setText("");
    }

    @Click
    void clear_fixphone() {
        inputFixPhone.setText("");
    }

    @Click
    void clear_address1() {
        // The empty text also goes through the address1 watcher, which disables address2.
        inputAddress1.setText("");
        populateComplementSpinner(null);
    }

    @Click
    void clear_address2() {
        // populateComplementSpinner(null) both empties and disables address2, so no separate
        // setText is needed.
        populateComplementSpinner(null);
    }

    @Click
    void clear_access_code() {
        inputAccessCode.setText("");
    }

    @Click
    void clear_zip() {
        // The zip watcher only hides the icon for empty text, so resetDQE is called here to clear
        // city and street.
        inputZip.setText("");
        resetDQE();
    }

    @Click
    void clear_city() {
        // Suggestions are dropped before the texts are emptied. The city setText runs the city
        // watcher, which disables address1, and the street setText runs the address1 watcher,
        // which disables address2.
        populateAddressTextView(null);
        populateComplementSpinner(null);
        inputCity.setText("");
        inputAddress1.setText("");
    }
}
