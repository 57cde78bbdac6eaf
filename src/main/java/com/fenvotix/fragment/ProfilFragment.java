/*
 * Shows the signed-in user's profile in the inherited account form for editing and, once an update
 * is saved, works out whether a default address still has to be created. On create it switches the
 * form to edit mode and builds the load callback. Once the views are bound it reads the from-cart
 * flag and fetches the account with the stored token and user id. The reply is stored in the
 * shared account and copied into the form. When the parent's save reports back, the account is
 * fetched again through a second callback. That callback either finishes, creates the default
 * address, or, in the cart flow with the address-type box unchecked, opens a dialog whose fields
 * are collected into a map, validated and handed to createDefaultAddress2.
 */
package com.fenvotix.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.fenvotix.adapters.StateArrayAdapter;
import com.fenvotix.model.State;
import com.fenvotix.model.account.Account;
import com.fenvotix.model.account.Customer;
import com.fenvotix.util.ALog;
import com.fenvotix.util.FormValidator;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_create_account_express_fragment)
public class ProfilFragment extends AccountCreationFragment {
    // EXTRA
    private final static String FROM_CART = "FROM_CART";
    /**
     * Keys of the address map that getPostMap builds, validateForm2 checks and
     * createDefaultAddress2 receives.
     */
    private final static String TAG_ADDRESS_TYPE = "address_type";
    private final static String TAG_DEFAULT = "default";
    private final static String TAG_FIRSTNAME = "firstname";
    private final static String TAG_LASTNAME = "lastname";
    private final static String TAG_ADDRESS_1 = "address1";
    private final static String TAG_ADDRESS_2 = "address2";
    private final static String TAG_CITY = "city";
    private final static String TAG_ZIP = "zip";
    private final static String TAG_COUNTRY = "country";
    private final static String TAG_PHONE = "phone";
    private final static String TAG_COMPANY = "company";
    private final static String TAG_ACCESS_CODE = "access_code";
    private final static String TAG_GENDER = "gender";
    private final static String TAG_ADDRESS_NAME = "address_name";
    // LOCAL
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackLoadAccount;
    /**
     * Assigned just before the delivery-address dialog is shown; both dialog buttons dismiss
     * through this field, so it must be set before show(), and opening a second dialog replaces
     * the reference.
     */
    private AlertDialog dialogNewAddress;
    /**
     * Static, so it is shared by every instance and holds the fromCart value read by the most
     * recent init().
     */
    public static boolean currentFromCart = false;
    @ViewById(R.id.intro_receive_news_rdc)
    TextView txtIntro;
    /**
     * Made visible only in the cart flow; its checked state decides in callbackPatchAccount
     * whether the default address is created directly or the delivery-address dialog opens.
     */
    @ViewById
    CheckedTextView cb_address_type;

    public static ProfilFragment newInstance(boolean fromCart) {
        ProfilFragment fragment = new ProfilFragment_();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean(FROM_CART, fromCart);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // editAccount switches the inherited form to editing an existing account; it and the load
        // callback are both in place before the parent's onCreate runs.
        editAccount = true;
        initCallbackApi();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        return result;
    }

    /**
     * Runs after view binding, so txtIntro and cb_address_type are non-null here; fromCart is read
     * from the arguments before initView uses it to decide the checkbox's visibility.
     */
    @AfterViews
    @Override
    void init() {
        super.init();
        fromCart = getArguments().getBoolean(FROM_CART);
        currentFromCart = fromCart;
        initView();
        populateView();
    }

    private void initView() {
        // The intro text is always hidden on this screen; the address-type box keeps its layout
        // visibility unless the screen is reached from the cart.
        txtIntro.setVisibility(View.GONE);
        if (fromCart) {
            cb_address_type.setVisibility(View.VISIBLE);
        }
    }

    private void populateView() {
        String token, user_id;
        // Without authentication no request is made and the load callback never fires.
        if (Constants.getAccountInstance().getAuthentification() != null) {
            token = Constants.getAccountInstance().getAuthentification().getToken_id();
            user_id = Constants.getAccountInstance().getAuthentification().getUser_id();
            Constants.getAccountInstance().network_helper.getAccount(getActivity(), callbackLoadAccount, token,
                    user_id, true, getString(R.string.loading));
        }
    }

    private void initCallbackApi() {
        // protectCallback wraps the callback together with this fragment; onError is empty, so a
        // failed load leaves the form unfilled and shows no message.
        callbackLoadAccount = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {

            public void onResult(ACLApiResult<Customer> result) {
                onAccountLoaded(result.getResult());
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * A non-empty customer replaces the shared account's customer before the form is filled. An
     * empty one stops here, with an alert only when its status code is -1. A null customer skips
     * both branches, and the form is filled from the account already held.
     */
    private void onAccountLoaded(Customer resultAccountCustomerCallApi) {
        if (resultAccountCustomerCallApi != null) {
            if (resultAccountCustomerCallApi.isEmptyObject()) {
                //On a une réponse mais rien dedans
                ALog.d("onAccountLoaded KO");
                if (resultAccountCustomerCallApi.getStatusCode() == -1) {
                    Crouton.show(getActivity(), R.string.profilupdatefailed, Style.ALERT);
                }
                return;
            } else {
                ALog.d("onAccountLoaded OK");
                ALog.d(resultAccountCustomerCallApi.toString());
                Constants.getAccountInstance().setCustomer(resultAccountCustomerCallApi);
            }
        }

        Account profil = Constants.getAccountInstance();
        populateViewProfil(profil);
    }

    /**
     * Called by the parent after its account update. It ignores the returned customer and fetches
     * the account again, so callbackPatchAccount works from the server's current state.
     * Authentication must be set: unlike populateView, this path has no null check.
     */
    @Override
    protected void onResultCallApiAccountCustomer(Customer result) {
        Constants.getAccountInstance().network_helper.getAccount(getActivity(), callbackPatchAccount
                , Constants.getAccountInstance().getAuthentification().getToken_id()
                , Constants.getAccountInstance().getAuthentification().getUser_id()
                , true, getString(R.string.loading));
    }

    /**
     * Decides the next step after the re-fetch. Only a non-null customer with status code 1 counts
     * as success and is stored. Example: cart flow, profile incomplete, box unchecked gives
     * progress dialog stopped and the delivery-address dialog opened.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackPatchAccount = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {

        public void onResult(ACLApiResult<Customer> resultBase) {
            Customer result = resultBase.getResult();
            if (result != null && result.getStatusCode() == 1) {
                Constants.getAccountInstance().setCustomer(result);
                //Test si la suite logique est de re-créer une adresse ou pas
                if (!ChooseShipperFragment.isProfileIncomplete()
                        && Constants.getAccountInstance().getDefaultAddress() != null) {
                    // Profile complete and a default address present means nothing is left to
                    // create, so the buttons are re-enabled and success is reported.
                    activateButtons();
                    activityCallback.onAccountUpdatedTerminated(true, fromCart);
                } else {
                    // Outside the cart flow the default address is always created from the
                    // reloaded customer.
                    if (!fromCart) {
                        createDefaultAddress(result);
                    } else {
                        // In the cart flow a checked box creates the default address as outside
                        // the cart. Unchecked, the progress dialog is stopped first because the
                        // user must now fill the new-address dialog.
                        if (cb_address_type.isChecked()) {
                            createDefaultAddress(result);
                        } else {
                            //Dialog nouvelle adresse
                            stopProgressDialog();
                            showDialogCreateDeliveryAddress(result);
                        }
                    }
                }
            } else {
                // A null customer or any status other than 1 is handled like onError: buttons back
                // on and failure reported with the current fromCart.
                activateButtons();
                activityCallback.onAccountUpdatedTerminated(false, fromCart);
            }
        }

        @Override
        public void onError() {
            activateButtons();
            activityCallback.onAccountUpdatedTerminated(false, fromCart);
        }

    });

    /**
     * Maps a two-letter country code to a fixed spinner index: BE to 0, FR to 1, LU to 2, anything
     * else to -1. The indices only match when the state array lists those countries first, in that
     * order.
     */
    private int getCountryPositionFromName(String name) {
        int position = -1;
        if (name.equals("BE")) {
            position = 0;
        } else if (name.equals("FR")) {
            position = 1;
        } else if (name.equals("LU")) {
            position = 2;
        }
        return position;
    }

    private void showDialogCreateDeliveryAddress(final Customer customer) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final View viewAddress = getActivity().getLayoutInflater().inflate(R.layout.view_new_address, null);
        Button btnValidateAddress = (Button) viewAddress.findViewById(R.id.btn_creation_compte);
        StateArrayAdapter spinnerArrayAdapter = new StateArrayAdapter(getActivity(),
                R.layout.view_text_spinner, Constants.countryStateArrayInstance);
        ((Spinner) viewAddress.findViewById(R.id.spinner_state)).setAdapter(spinnerArrayAdapter);
        // Uses the device locale's country; an unmatched code such as DE gives -1, which Math.max
        // turns into position 0.
        String countryName = getResources().getConfiguration().locale.getCountry();
        ((Spinner) viewAddress.findViewById(R.id.spinner_state)).setSelection(Math.max(0, getCountryPositionFromName(countryName)));
        ((CheckedTextView) viewAddress.findViewById(R.id.cb_address_type)).setVisibility(View.GONE);
        // The dialog's own address-type box is hidden just above. This button collects the fields,
        // and only a fully valid form creates the address and closes the dialog; an invalid one
        // stays open with its field errors shown.
        btnValidateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //on valide le formulaire
                ALog.d("Click");
                HashMap<String, String> mapDataForm = getPostMap(viewAddress);
                if (mapDataForm != null) {
                    //Validation du formulaire
                    if (validateForm2(viewAddress, mapDataForm)) {
                        createDefaultAddress2(customer, mapDataForm);
                        dialogNewAddress.dismiss();
                    }
                }

            }

        });
        alert.setView(viewAddress);

        dialogNewAddress = alert.create();
        // ADJUST_RESIZE resizes the dialog window when the keyboard opens, so the lower fields and
        // the buttons stay reachable.
        dialogNewAddress.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Button cancel = (Button) viewAddress.findViewById(R.id.btn_cancel_creation_compte);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNewAddress.dismiss();
            }
        });

        dialogNewAddress.show();
    }

    /**
     * Checks the map from getPostMap, adding one to nbError per bad field and recording a 0/1 code
     * for each. It then marks the dialog's fields: a missing key, meaning the field was left
     * blank, gets label_error and triggers the fill-all alert, while a present but rejected value
     * gets label_invalid_field. Returns true only when nbError is 0.
     */
    private boolean validateForm2(View v, Map<String, String> mapDataForm) {
        boolean isTotallyFilled = true;
        int nbError = 0;
        int gender, validAddressName, firstNameValidationResultCode, address1ValidationResultCode, lastNameValidationResultCode, validPhone
                , zipCodeValidationResultCode, cityValidationResultCode;
        gender = 0;
        boolean zipCodeOkForDelivery = true;
        // On valide les champs
        if (!mapDataForm.containsKey(TAG_ADDRESS_NAME) || (mapDataForm.get(TAG_ADDRESS_NAME) == null) || (mapDataForm.get(TAG_ADDRESS_NAME).equals(""))) {
            validAddressName = 0;
            nbError++;
        } else {
            validAddressName = 1;
        }
        if (!mapDataForm.containsKey(TAG_GENDER)) {
            gender = 0;
            nbError++;
        } else {
            gender = 1;
        }
        if (!mapDataForm.containsKey(TAG_FIRSTNAME)) {
            firstNameValidationResultCode = 0;
            nbError++;
        } else if (mapDataForm.get(TAG_FIRSTNAME).isEmpty()) {
            firstNameValidationResultCode = 0;
            nbError++;
        } else if (!FormValidator.validName(mapDataForm.get(TAG_FIRSTNAME))) {
            firstNameValidationResultCode = 0;
            nbError++;
        } else {
            firstNameValidationResultCode = 1;
        }
        if (!mapDataForm.containsKey(TAG_LASTNAME)) {
            lastNameValidationResultCode = 0;
            nbError++;
        } else if (mapDataForm.get(TAG_LASTNAME).isEmpty()) {
            lastNameValidationResultCode = 0;
            nbError++;
        } else if (!FormValidator.validName(mapDataForm
                .get(TAG_LASTNAME))) {
            lastNameValidationResultCode = 0;
            nbError++;
        } else {
            lastNameValidationResultCode = 1;
        }
        // A phone is accepted when it matches either the fixed or the mobile pattern.
        if (!mapDataForm.containsKey(TAG_PHONE) || (mapDataForm.get(TAG_PHONE).equals(""))) {
            validPhone = 0;
            nbError++;
        } else {
            if (FormValidator.validFixPhone(mapDataForm.get(TAG_PHONE))
                    || FormValidator.validMobilePhone(mapDataForm.get(TAG_PHONE))) {
                validPhone = 1;
            } else {
                validPhone = 0;
                nbError++;
            }
        }
        if (!mapDataForm.containsKey(TAG_ADDRESS_1)) {
            address1ValidationResultCode = 0;
            nbError++;
        } else if (mapDataForm.get(TAG_ADDRESS_1).isEmpty()) {
            address1ValidationResultCode = 0;
            nbError++;
        } else {
            address1ValidationResultCode = 1;
        }
        if (!mapDataForm.containsKey(TAG_CITY)) {
            cityValidationResultCode = 0;
            nbError++;
        } else if (mapDataForm.get(TAG_CITY).isEmpty()) {
            cityValidationResultCode = 0;
            nbError++;
        } else {
            cityValidationResultCode = 1;
        }
        if (!mapDataForm.containsKey(TAG_ZIP)) {
            zipCodeValidationResultCode = 0;
            nbError++;
        } else if (mapDataForm.get(TAG_ZIP).isEmpty()) {
            zipCodeValidationResultCode = 0;
            nbError++;
        } else if (!FormValidator
                .validZip(mapDataForm.get(TAG_ZIP), Integer.valueOf(mapDataForm.get(TAG_COUNTRY)))) {
            zipCodeValidationResultCode = 0;
            nbError++;
        } else {
            //On valide pas le zip si le zip commence par 97
            if (((mapDataForm.get(TAG_ZIP)).substring(0, 2)).equals("97")) {
                zipCodeValidationResultCode = 0;
                nbError++;
                zipCodeOkForDelivery = false;
            } else {
                zipCodeValidationResultCode = 1;
            }
        }
        // Country has no field to mark; a missing key only counts toward nbError.
        if (!mapDataForm.containsKey(TAG_COUNTRY)) {
            nbError++;
        }
        // Affichage des erreurs
        if (nbError > 0) {
            // Gender has no text field, so its error is an icon; a missing gender does not clear
            // isTotallyFilled.
            if (gender == 0) {
                ((ImageView) v.findViewById(R.id.text_rg_gender_error))
                        .setVisibility(View.VISIBLE);
            }
            if (validAddressName == 0) {
                if (!mapDataForm.containsKey(TAG_ADDRESS_NAME)) {
                    ((EditText) v.findViewById(R.id.input_address_name))
                            .setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    ((EditText) v.findViewById(R.id.input_address_name))
                            .setError(getString(R.string.label_invalid_field));
                }
            }
            if (firstNameValidationResultCode == 0) {
                if (!mapDataForm.containsKey(TAG_FIRSTNAME)) {
                    ((EditText) v.findViewById(R.id.input_prenom))
                            .setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    ((EditText) v.findViewById(R.id.input_prenom))
                            .setError(getString(R.string.label_invalid_field));
                }
            }
            if (lastNameValidationResultCode == 0) {
                if (!mapDataForm.containsKey(TAG_LASTNAME)) {
                    ((EditText) v.findViewById(R.id.input_nom))
                            .setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    ((EditText) v.findViewById(R.id.input_nom))
                            .setError(getString(R.string.label_invalid_field));
                }
            }
            if (validPhone == 0) {
                if (!mapDataForm.containsKey(TAG_PHONE)) {
                    ((EditText) v.findViewById(R.id.input_fixphone))
                            .setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    ((EditText) v.findViewById(R.id.input_fixphone))
                            .setError(getString(R.string.label_invalid_field));
                }
            }
            if (address1ValidationResultCode == 0) {
                if (!mapDataForm.containsKey(TAG_ADDRESS_1)) {
                    ((EditText) v.findViewById(R.id.input_address1))
                            .setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    ((EditText) v.findViewById(R.id.input_address1))
                            .setError(getString(R.string.label_invalid_field));
                }
            }
            if (zipCodeValidationResultCode == 0) {
                if (!mapDataForm.containsKey(TAG_ZIP)) {
                    ((EditText) v.findViewById(R.id.input_zip))
                            .setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    if (!zipCodeOkForDelivery) {
                        ((EditText) v.findViewById(R.id.input_zip))
                                .setError(getString(R.string.label_invalid_field_bad_zipcode));
                    } else {
                        ((EditText) v.findViewById(R.id.input_zip))
                                .setError(getString(R.string.label_invalid_field));
                    }
                }

            }
            if (cityValidationResultCode == 0) {
                if (!mapDataForm.containsKey(TAG_CITY)) {
                    ((EditText) v.findViewById(R.id.input_city)).setError(getString(R.string.label_error));
                    isTotallyFilled = false;
                } else {
                    ((EditText) v.findViewById(R.id.input_city))
                            .setError(getString(R.string.label_invalid_field));
                }
            }
        }
        // The alert shows only when at least one field was left blank, not when values were merely
        // invalid.
        if (!isTotallyFilled) {
            Crouton.show(getActivity(), getString(R.string.label_fill_totally), Style.ALERT);
        }
        // The field errors set above stay on the views until the user edits them or a later
        // validation replaces them.
        return (nbError == 0);
    }

    /**
     * Text fields are stored only when non-empty, so a missing key means blank. Address type "L",
     * default "1", the country id, address2, company and access code are always stored, the last
     * three possibly as empty strings. The returned map is never null, so the caller's null check
     * always passes.
     */
    private HashMap<String, String> getPostMap(View v) {
        HashMap<String, String> mapDataForm = new HashMap<String, String>();
        mapDataForm.put(TAG_ADDRESS_TYPE, "L");
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_address_name)).getText())) {
            mapDataForm.put(TAG_ADDRESS_NAME,
                    ((EditText) v.findViewById(R.id.input_address_name)).getText().toString());
        }
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_prenom)).getText())) {
            mapDataForm.put(TAG_FIRSTNAME, ((EditText) v.findViewById(R.id.input_prenom)).getText().toString());
        }
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_nom)).getText())) {
            mapDataForm.put(TAG_LASTNAME, ((EditText) v.findViewById(R.id.input_nom)).getText().toString());
        }
        int idRadioButtonChecked = ((RadioGroup) v.findViewById(R.id.rg_civilite)).getCheckedRadioButtonId();
        if (idRadioButtonChecked != -1) {
            // The checked button is looked up under layout_root, and its view tag, not its label,
            // becomes the gender value.
            RadioButton rBtn = (RadioButton) ((LinearLayout) v.findViewById(R.id.layout_root)).findViewById(idRadioButtonChecked);
            String genderTag = (String) (rBtn).getTag();
            mapDataForm.put(TAG_GENDER, genderTag);
        }
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_fixphone)).getText())
                ) {
            mapDataForm.put(TAG_PHONE, ((EditText) v.findViewById(R.id.input_fixphone)).getText().toString());
        }
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_address1)).getText())) {
            mapDataForm.put(TAG_ADDRESS_1, ((EditText) v.findViewById(R.id.input_address1)).getText().toString());
        }
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_city)).getText())) {
            mapDataForm.put(TAG_CITY, ((EditText) v.findViewById(R.id.input_city)).getText().toString());
        }
        if (!TextUtils.isEmpty(((EditText) v.findViewById(R.id.input_zip)).getText())) {
            mapDataForm.put(TAG_ZIP, ((EditText) v.findViewById(R.id.input_zip)).getText().toString());
        }
        // The selected State's id is stored as text; the same value is written again two lines
        // below.
        mapDataForm.put(TAG_COUNTRY, ((State) ((Spinner) v.findViewById(R.id.spinner_state)).getSelectedItem()).id + "");
        State state;
        state = (State) ((Spinner) v.findViewById(R.id.spinner_state)).getSelectedItem();
        mapDataForm.put(TAG_COUNTRY, state.id + "");
        mapDataForm.put(TAG_DEFAULT, "1");
        mapDataForm.put(TAG_ADDRESS_2, ((EditText) v.findViewById(R.id.input_address2)).getText().toString());
        mapDataForm.put(TAG_COMPANY,
                ((EditText) v.findViewById(R.id.input_compagny)).getText().toString());

        mapDataForm.put(TAG_ACCESS_CODE,
                ((EditText) v.findViewById(R.id.input_access_code)).getText().toString());
        return mapDataForm;
    }

    /**
     * Resource id supplied to the parent as the progress dialog text.
     */
    @Override
    protected int getProgressDialogTextId() {
        return R.string.load_update_facturation_address;
    }

    /**
     * A CheckedTextView does not change its checked state on click by itself, so the click handler
     * toggles it.
     */
    @Click
    void cb_address_type() {
        cb_address_type.toggle();
    }

    /**
     * Title resource id supplied to the parent.
     */
    @Override
    protected int getTitleTextId() {
        return R.string.title_coordonnees;
    }
}
