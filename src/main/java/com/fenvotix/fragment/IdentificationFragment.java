/*
 * Shows a title-less login dialog that signs a user in with an email and password, sends a
 * lost-password request, or hands off to account creation. Clicks copy the field text into log and
 * pw, validate them through isValid(int), then start an asynchronous request whose callback
 * updates the dialog. A successful sign-in stores the credentials and token, then starts customer,
 * wishlist, address and cart requests in parallel; each callback marks its key in asyncResults as
 * done. When no key is still null, the activity refreshes the basket count, loads its destination
 * and the dialog closes. On dismissal the target fragment receives codeResult, which becomes 200
 * only after a successful sign-in.
 */
package com.fenvotix.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTask;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.api.AccountLostPasswordAPICall;
import com.fenvotix.interfaces.ValidForm;
import com.fenvotix.model.account.AccountWishlist;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.Customer;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.util.ALog;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.util.XitiHelper;
import com.fenvotix.widgets.Crouton;
import com.evriza.capptain.android.sdk.CapptainAgent;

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
import org.apache.http.message.BasicNameValuePair;

/**
 * Fragment to connect an user or create account
 */
@EFragment(R.layout.screen_identification_fragment)
public class IdentificationFragment extends DialogFragment implements ValidForm{

    /**
     * Email input; its text is copied into log only when a button is clicked, not as the user
     * types.
     */
    @ViewById(R.id.input_login_identification)
    EditText login;

    /**
     * Password input; its text is copied into pw on a login click.
     */
    @ViewById(R.id.input_password_identification)
    EditText  mdp;

    /**
     * The three buttons below all share the listener, which forwards to onClickButton and
     * dispatches on view id.
     */
    @ViewById(R.id.btn_mdp_oublie)
    Button lostPassword;

    @ViewById(R.id.btn_login_identification)
    Button identification;

    @ViewById(R.id.btn_creation_compte)
    Button createAccount;

    /**
     * Error label, made visible by displayLabelErrorConnexion and emptied and hidden by
     * hideErrorLabelConnexion.
     */
    @ViewById(R.id.label_error_identification)
    TextView textError;
    @ViewById
    ImageView clear_email, clear_password;

    /**
     * Snapshot of the submitted credentials; both are saved to preferences and then reset to null
     * once authentication succeeds.
     */
    private String log=null, pw=null;

    /**
     * Keys of asyncResults, one per request started after sign-in; CART_HEADER_PATCH covers the
     * request that attaches the cart to the user.
     */
    private static final String CART_HEADER = "CART_HEADER";
    private static final String CART_HEADER_PATCH = "CART_HEADER_PATCH";
    private static final String WISHLIST = "WISHLIST";
    private static final String CUSTOMER = "CUSTOMER";
    private static final String ADDRESS = "ADDRESS";
    /**
     * Modes for the create-account button: EXPRESS and NORMAL pick its label, and the mode is
     * passed on to the activity.
     */
    public final static int EXPRESS=0,NORMAL=1;
    /**
     * Static, so every instance reads the same mode; it must be set before the views are built,
     * because initButton reads it once.
     */
    public static int type = EXPRESS;
    public static int sub_mode;
    /**
     * Cart item count recorded just before the cart is attached to the user; -1 means no count was
     * recorded.
     */
    public static int nbProductsBeforePatch=-1,nbProductsAfterPatch=-1;

    /**
     * Result code given to the target fragment in onDismiss: -1 unless authentication succeeded,
     * then 200.
     */
    private int codeResult = -1;

    //Map of async callbacks results
    private Map<String, Boolean> asyncResults = new HashMap<String, Boolean>();

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IdentificationFragment.this.onClickButton(view);
        }
    };

    /**
     * Assigned in initCallbacks, so it stays null until the views are injected.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>> callbackAuthentification;

    /**
     * Handles cart creation. A missing cart or an error marks both cart keys done, since no attach
     * request will follow; otherwise CART_HEADER_PATCH stays pending until callbackPatchCartHeader
     * answers.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>> callbackHeader = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {
        @Override
        public void onResult(ACLApiResult<Cart> result) {
            asyncResults.put(CART_HEADER, true);
            if (result == null || result.getResult() == null) {
                asyncResults.put(CART_HEADER_PATCH, true);
                launchDestinationIfCompleted();
                return;
            }
            CartUtility.setCartHeader(result.getResult().getHeader());
            // The numeric id is stored as text, e.g. 42 becomes "42", so a later attachCart finds
            // a saved id and skips creation.
            String cart_id = Integer.toString(result.getResult().getHeader().getId());
            SharedPreferencesUtility.setCartId(IdentificationFragment.this.getActivity(), cart_id);
            CartUtility.attachCartToUser(IdentificationFragment.this.getActivity(), callbackPatchCartHeader);
        }

        @Override
        public void onError() {
            // Both cart keys are marked on error, or launchDestinationIfCompleted would wait
            // forever for a patch that never starts.
            asyncResults.put(CART_HEADER, true);
            asyncResults.put(CART_HEADER_PATCH, true);
            launchDestinationIfCompleted();
        }
    });

    /**
     * Wishlists are stored and the drawer refreshed only when the response's status code is 1; the
     * key is marked either way.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>> callbackWishlistGetList  = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<AccountWishlist>>() {
        @Override
        public void onResult(ACLApiResult<AccountWishlist> result) {
            asyncResults.put(WISHLIST, true);
            AccountWishlist accWishlist = result != null ? (AccountWishlist) result.getResult() : null;
            if(accWishlist != null && accWishlist.getStatusCode() == 1) {
                Constants.getAccountInstance().setWishlists(accWishlist.getLists());
                ((BaseFragmentActivity) getActivity()).setAccountDrawerItems();
            }
            launchDestinationIfCompleted();
        }

        @Override
        public void onError() {
            asyncResults.put(WISHLIST, true);
            launchDestinationIfCompleted();
        }
    });

    /**
     * Completes the cart chain; the returned value is not read, and success and error both just
     * mark the key.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackPatchCartHeader = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
        @Override
        public void onResult(ACLApiResult<Integer> result) {
            asyncResults.put(CART_HEADER_PATCH, true);
            launchDestinationIfCompleted();
        }

        @Override
        public void onError() {
            asyncResults.put(CART_HEADER_PATCH, true);
            launchDestinationIfCompleted();
        }
    });

    /**
     * The customer is stored and the drawer refreshed only while the fragment is visible; the key
     * is marked in every case so the wait can end.
     */
    final ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callbackAccount = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {
        @Override
        public void onResult(ACLApiResult<Customer> result) {
            asyncResults.put(CUSTOMER, true);
            if (result != null &&  isVisible() && result.getResult() != null) {
                Constants.getAccountInstance().setCustomer(result.getResult());
                ((BaseFragmentActivity) getActivity()).setAccountDrawerItems();
            }
            launchDestinationIfCompleted();
        }

        @Override
        public void onError() {
            asyncResults.put(CUSTOMER, true);
            launchDestinationIfCompleted();
        }
    });

    /** The account's addresses, as the silent log-in of SplashActivity loads them. */
    final ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>> callbackAddresses = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {
        @Override
        public void onResult(ACLApiResult<Addresses> result) {
            // Addresses are stored only when the response's status code is 1.
            asyncResults.put(ADDRESS, true);
            if (result != null && result.getResult() != null && result.getResult().getStatusCode() == 1)
                Constants.getAccountInstance().setAddresses(result.getResult().getAddresses());
            launchDestinationIfCompleted();
        }

        @Override
        public void onError() {
            asyncResults.put(ADDRESS, true);
            launchDestinationIfCompleted();
        }
    });

    /**
     * Also runs after a create-account click or a lost-password reply, in which case the target
     * fragment receives -1.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // This will call the targetFragment and give him the result code
        if(getTargetFragment() != null)
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(), codeResult, null);
        }
        super.onDismiss(dialog);
    }

    /**
     * Views are configured before listeners are bound, and the callbacks exist before any click
     * can start a request.
     */
    @AfterViews
    void init(){
        initView();
        bindClickListener();
        initCallbacks();
        XitiHelper.setPage("CONNECT::CCT-HOME");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog, so the dialog has no
        // title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        return super.onCreateDialog(savedInstanceState);
    }

    private void bindClickListener(){
        identification.setOnClickListener(listener);
        lostPassword.setOnClickListener(listener);
        createAccount.setOnClickListener(listener);
    }

    private void initView(){
        initButton();
        initInputText();
    }

    private void initCallbacks(){
        callbackAuthentification = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Authentification>>() {
            @Override
            public void onResult(ACLApiResult<Authentification> authentificationACLApiResult) {
                onResultAuthentification(authentificationACLApiResult);
            }

            @Override
            public void onError() {
                displayLabelErrorConnexion();
            }
        });

        // A result of 200 gives the confirmation message, any other code gives the
        // unregistered-email message, and a null result or an error gives the generic failure
        // message.
        callbackLostPassword = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
            @Override
            public void onResult(ACLApiResult<Integer> result) {

                if(result.getResult() != null){
                    if(result.getResult()==200){
                        displayLayoutLostPassword(getString(R.string.label_send_lost_password_request_ok));
                    }else{
                        displayLayoutLostPassword(getString(R.string.label_error_email_not_registered));
                    }
                }else{
                    displayLayoutLostPassword(getString(R.string.label_send_lost_password_request_ko));
                }

            }

            @Override
            public void onError() {
                displayLayoutLostPassword(getString(R.string.label_send_lost_password_request_ko));
            }
        });
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isValid(int idAction) {
        boolean validate = false;
        switch (idAction){
            case R.id.btn_login_identification:
                if(Utils.isValidEmail(log) && !log.equals("") && pw != null && !pw.equals(""))
                    validate = true;
                break;
            case R.id.btn_mdp_oublie:
                if(Utils.isValidEmail(log))
                    validate = true;
                break;
        }
        return validate;
    }

    /**
     * Returns early when the fragment has no activity or it is finishing, before the views are
     * touched.
     */
    public void hideErrorLabelConnexion() {
        if(getActivity() == null || getActivity().isFinishing())
            return;
        textError.setText("");
        if(textError.getVisibility() == View.VISIBLE)
            textError.setVisibility(View.GONE);
    }

    /**
     * The keyboard is hidden first, then the click is dispatched by view id.
     */
    private void onClickButton(View v){
        ((BaseFragmentActivity) getActivity()).hideKeyboard();
        boolean validate;
        switch (v.getId()) {
            case R.id.btn_login_identification:
                hideErrorLabelConnexion();
                login.setError(null);
                mdp.setError(null);
                // Null values become "" so the isEmpty checks further down can run.
                if(log==null)
                    log = "";
                if(pw==null)
                    pw = "";
                if(login.getText() != null && !login.getText().equals("") && (log == null || !log.equals(login.getText())))
                    log = login.getText().toString();
                else if(login.getText() == null)
                    log = "";
                if(mdp.getText() != null && !mdp.getText().equals("") && (pw == null || !pw.equals(mdp.getText())))
                    pw = mdp.getText().toString();
                else if(mdp.getText() == null)
                    log = "";

                // With both fields empty, each field gets an inline error; otherwise the shared
                // label is shown, e.g. a valid email with an empty password.
                validate = isValid(v.getId());
                if (validate)
                    connectUser();
                else {
                    if (log.isEmpty() && pw.isEmpty()) {
                        login.setError(getString(R.string.label_error));
                        mdp.setError(getString(R.string.label_error));
                    } else {
                        displayLabelErrorConnexion();
                    }
                }
                break;
            case R.id.btn_mdp_oublie:
                hideErrorLabelConnexion();
                login.setError(null);
                if(log==null)
                    log = "";
                // Only a non-empty field replaces log, so an empty field keeps the previous value.
                if(login.getText() != null &&!login.getText().toString().isEmpty() && !log.equals(login.getText()))
                    log = login.getText().toString();
                validate = isValid(v.getId());
                if(validate)
                    sendRequestUserLostPassword();
                else{
                    // An empty email gets the email-needed message and a malformed one gets the
                    // invalid-login message.
                    if(log.isEmpty()){
                        login.setError(getString(R.string.label_error_email_needed));
                    }else if(!Utils.isValidEmail(log)){
                        login.setError(getString(R.string.label_invalid_login));
                    }
                }
                break;
            case R.id.btn_creation_compte:
                // The dialog closes after handing off, with codeResult still -1.
                showCreateAccount(type);
                dismiss();
                break;
        }
    }

    /**
     * Only EXPRESS records an analytics page before the activity opens the create-account screen.
     */
    private void showCreateAccount(int type)
    {
        BaseFragmentActivity activity = (BaseFragmentActivity)getActivity();
        switch (type)
        {
            case EXPRESS:
                XitiHelper.setPage("CONNECT::CCT-REGISTERFORM::CCT-REGISTERFORM-EXPRESS");
                break;
        }
        activity.openCreateAccount(type);
    }

    private void sendRequestUserLostPassword(){
        try{
            // The request sends log; the task shows a progress dialog, and its outcome reaches
            // callbackLostPassword.
            AccountLostPasswordAPICall acApiCall = new AccountLostPasswordAPICall(getActivity(), 0, log);
            ACLAsyncTask<ACLApiResult<Integer>> acAPIAsyncTask = new ACLAsyncTask<ACLApiResult<Integer>>(getActivity());
            acAPIAsyncTask.setCallback(callbackLostPassword);
            acAPIAsyncTask.showProgressDialog(true);
            acAPIAsyncTask.setProgressText(getString(R.string.label_load_lost_password));
            acAPIAsyncTask.execute(acApiCall);

        }
        catch(final Throwable t){
            throw t;
        }
    }

    private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>> callbackLostPassword;

    private void displayLayoutLostPassword(String typeLabelToDisplay){
        Style style;
        // The style is chosen by comparing the message with the confirmation string: the
        // confirmation gets CONFIRM and every other message gets ALERT. The message shows inside
        // layout_connexion, and the dialog closes whatever the outcome.
        if(typeLabelToDisplay.equals(getString(R.string.label_send_lost_password_request_ok))){
            style = Style.CONFIRM;
        }else{
            style = Style.ALERT;
        }
        Crouton.show(getActivity(), typeLabelToDisplay, style, R.id.layout_connexion);
        dismiss();
    }

    private void displayLabelErrorConnexion(){
        // Only the visibility is changed here; hideErrorLabelConnexion reverses it.
        textError.setText(getString(R.string.label_error_connexion));
        if (textError.getVisibility() == View.GONE)
            textError.setVisibility(View.VISIBLE);
    }

    private void initButton(){
        // A type other than EXPRESS or NORMAL leaves the button's layout text unchanged.
        switch (type){
            case EXPRESS:
                createAccount.setText(getString(R.string.text_btn_create_express_account));
                break;
            case NORMAL:
                createAccount.setText(getString(R.string.text_btn_create_account));
                break;
        }
    }

    private void initInputText(){
        // The Next action hides the keyboard and reopens it on the password field; returning false
        // leaves the default handling in place.
        login.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        login.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView t, int actionId, KeyEvent event) {
                ((BaseFragmentActivity)getActivity()).hideKeyboard();
                ((BaseFragmentActivity)getActivity()).showKeyboard(mdp);
                return false;
            }
        });

        login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clear_email.setVisibility(View.INVISIBLE);
                else
                    clear_email.setVisibility(View.VISIBLE);
            }
        });

        mdp.setTypeface(Typeface.SANS_SERIF);
        // The Go action on the password field runs the same path as tapping the login button.
        mdp.setImeOptions(EditorInfo.IME_ACTION_GO);
        mdp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView t, int actionId, KeyEvent event) {
                onClickButton(getView().findViewById(R.id.btn_login_identification));
                return false;
            }
        });

        mdp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    clear_password.setVisibility(View.INVISIBLE);
                else
                    clear_password.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onResultAuthentification(ACLApiResult<Authentification> authentificationACLApiResult){
        // Success requires a non-null, non-empty authentication object; anything else clears the
        // password and shows the error label.
        if(authentificationACLApiResult.getResult() != null && !authentificationACLApiResult.getResult().isEmptyObject()){
            Bundle appInfo = new Bundle(1);
            appInfo.putBoolean("Utilisateur_identifie", true);
            CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);
            ALog.d("" + authentificationACLApiResult.getResult().toString());
            Constants.getAccountInstance().setPreferences(null);
            // The credentials are saved before log and pw are nulled; reversing these steps would
            // store nulls.
            SharedPreferencesUtility.savePw(getActivity(), pw);
            SharedPreferencesUtility.saveAccountConnexion(getActivity(), log, pw);
            pw = null;
            log = null;
            Constants.getAccountInstance().setAuthentification(authentificationACLApiResult.getResult());
            SharedPreferencesUtility.saveAccountAuthentification(getActivity(), "sharedPref:key_account_auth", authentificationACLApiResult.getResult());
            // Set now, so the target fragment receives 200 whenever the dialog is dismissed after
            // this point.
            codeResult = 200;
            // All five keys are set to pending before any request starts; otherwise the first
            // callback to return would find the others absent and end the wait early.
            asyncResults.put(WISHLIST, null);
            asyncResults.put(CUSTOMER, null);
            asyncResults.put(ADDRESS, null);
            asyncResults.put(CART_HEADER_PATCH, null);
            asyncResults.put(CART_HEADER, null);

            //Get user info
            Constants.getAccountInstance().network_helper.getAccount(getActivity(), callbackAccount, Constants.getAccountInstance().getAuthentification().getToken_id(), Constants.getAccountInstance().getAuthentification().getUser_id(), true, getString(R.string.loading));
            Constants.getAccountInstance().network_helper.getWishlists(getActivity(), callbackWishlistGetList, Constants.getAccountInstance().getAuthentification().getToken_id(), true, getString(R.string.loading));
            Constants.getAccountInstance().network_helper.getAddresses(getActivity(), callbackAddresses, Constants.getAccountInstance().getAuthentification().getToken_id(), true, getString(R.string.loading));
            // The count is read before attachCart, so it reflects the cart as it was before the
            // patch.
            if(CartUtility.CART!=null && CartUtility.CART.getDetails()!=null)
                nbProductsBeforePatch = CartUtility.CART.getDetails().getCount();
            attachCart();
        }else{
            mdp.setText("");
            displayLabelErrorConnexion();
        }
    }

    /**
     * Returns false when any key is null, that is, when any request is still pending.
     */
    private boolean areAsyncTasksCompleted() {
        // Start by supposing all the asyncs are completed
        boolean completed = true;
        for (String asyncName : asyncResults.keySet()) {
            if (asyncResults.get(asyncName) == null)
                completed = false;
        }
        return completed;
    }

    private void launchDestinationIfCompleted() {
        // Each callback calls this, but only the last one to finish passes the check and triggers
        // the basket update, navigation and dismissal.
        if (areAsyncTasksCompleted()) {
            ((BaseFragmentActivity)getActivity()).updateBasketCountValue();
            ((BaseFragmentActivity) getActivity()).loadDestination();
            dismiss();
        }
    }

    private void attachCart() {
        // Without a saved cart id, a cart is created first and callbackHeader attaches it; with
        // one, CART_HEADER is marked done at once and only the attach runs.
        String cart_id = SharedPreferencesUtility.getCartId(getActivity());
        if (cart_id == null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("channel_id", getString(R.string.channel_id)));
            params.add(new BasicNameValuePair("insert_channel_id", getString(R.string.channel_id)));
            params.add(new BasicNameValuePair("cart_type", "normal"));
            // The cart is created with an empty user_id; it is tied to the user afterwards by
            // attachCartToUser.
            params.add(new BasicNameValuePair("user_id", ""));

            CartUtility.CART.network_helper.createCart(getActivity(), callbackHeader, params, false, null);
        } else {
            asyncResults.put(CART_HEADER, true);
            CartUtility.attachCartToUser(getActivity(), callbackPatchCartHeader);
        }
    }

    private void connectUser(){
        if(Constants.getAccountInstance() != null){
            // Sends the stored log and pw with a progress message; nothing is sent if no account
            // instance exists.
            Constants.getAccountInstance().network_helper.authenticate(getActivity(), callbackAuthentification, log, pw, true, getString(R.string.label_load_connexion));
        }
    }

    @Click
    void clear_email(){
        // Emptying the field also hides this icon, because the TextWatcher sees a length of 0.
        login.setText("");
    }

    @Click
    void clear_password(){
        mdp.setText("");
    }
}
