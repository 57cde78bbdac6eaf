/*
 * Password-change screen with three fields for the current, new and confirmation passwords, each
 * with a clear icon that the text watchers show once the field holds text and hide when it
 * empties. Tapping the submit button clears old error marks, hides the keyboard and runs
 * modifyPassword. That method copies the non-empty fields into mapDataForm, checks the current
 * password's digest against the stored one and checks the new pair. It then either marks the
 * failing fields and shows an alert, or sends a map holding only "password" to updateAccount. The
 * reply reaches onResultCallback through callback, and on status 1 the new password is saved, the
 * fields are emptied and the screen goes back after one second.
 */
package com.fenvotix.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Customer;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.screen_new_password_fragment)
public class ModifPasswordFragment extends Fragment {


    @ViewById
    ImageView clear_oldpassword;

    @ViewById
    ImageView clear_newpassword;

    @ViewById
    ImageView clear_renewpassword;

    @ViewById(R.id.input_oldpassword)
    EditText oldPassword;

    @ViewById(R.id.input_newpassword)
    EditText newPassword;

    @ViewById(R.id.input_renewpassword)
    EditText renewPassword;

    @ViewById(R.id.btn_creation_compte)
    Button valid;

    @ViewById(R.id.btn_cancel_creation_compte)
    Button cancel;

    /**
     * Bound to the creating thread's looper; used only to delay leaving the screen after a
     * successful change.
     */
    private Handler handler = new Handler();
    /**
     * Reused across submissions: cleared rather than recreated, and it holds a key only for fields
     * whose text is non-empty.
     */
    private HashMap<String, String> mapDataForm = null;
    /**
     * Latest progress dialog, dismissed before a new one is shown so an earlier dialog is not left
     * on screen.
     */
    private ProgressDialog progDial = null;

    @AfterViews
    void init() {

        oldPassword.setTypeface(Typeface.SANS_SERIF);
        newPassword.setTypeface(Typeface.SANS_SERIF);
        renewPassword.setTypeface(Typeface.SANS_SERIF);

        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only toggles the clear icon; unlike the other two fields, newline characters are
                // not removed here.
                if (s.length() == 0) {
                    clear_oldpassword.setVisibility(View.INVISIBLE);
                } else {
                    clear_oldpassword.setVisibility(View.VISIBLE);
                }
            }
        });

        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //exclude \n char in password field
                for (int i = s.length() - 1; i >= 0; i--) {
                    // Walking from the end means a removal never shifts characters still to be
                    // visited, e.g. "a\n\nb" loses index 2 then index 1 and becomes "ab". The
                    // replace call re-enters this watcher, whose second pass finds no newline and
                    // stops.
                    char c = s.charAt(i);
                    if (c == '\n') {
                        s.replace(i, i + 1, "");
                    }

                }

                // Checked after stripping, so a field that held only "\n" ends up empty and its
                // icon is hidden.
                if (s.length() == 0) {
                    clear_newpassword.setVisibility(View.INVISIBLE);
                } else {
                    clear_newpassword.setVisibility(View.VISIBLE);
                }
            }
        });


        renewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                //exclude \n char in password field
                for (int i = s.length() - 1; i >= 0; i--) {
                    // Same newline stripping as the new-password field, so the two values compare
                    // without stray line breaks.
                    char c = s.charAt(i);
                    if (c == '\n') {
                        s.replace(i, i + 1, "");
                    }

                }

                if (s.length() == 0) {
                    clear_renewpassword.setVisibility(View.INVISIBLE);
                } else {
                    clear_renewpassword.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Bound by name to the btn_creation_compte view, the submit button; errors are cleared first
     * so only this run's problems stay marked.
     */
    @Click
    void btn_creation_compte() {
        clearLabelErrorInputProfil();
        hideKeyBoard();
        modifyPassword();
    }

    /**
     * Delegates to the host's back handling; the cast requires the host activity to be a
     * BaseFragmentActivity.
     */
    @Click
    void btn_cancel_creation_compte() {
        ((BaseFragmentActivity) getActivity()).onBackPressed();
    }


    private void clearLabelErrorInputProfil() {
        oldPassword.setError(null);
        newPassword.setError(null);
        renewPassword.setError(null);
    }

    private void hideKeyBoard() {
        ((BaseFragmentActivity) getActivity()).hideKeyboard();
    }


    /**
     * Prepare le form data a envoyer
     */
    private void prepareData() {
        // Empty fields are left out, so later checks detect empty input with containsKey; text
        // holding only spaces still counts as filled.
        if (mapDataForm != null) {
            mapDataForm.clear();
        } else {
            mapDataForm = new HashMap<String, String>();
        }

        if (!oldPassword.getText().toString().equals(""))
            mapDataForm.put("old", oldPassword.getText().toString());

        if (!newPassword.getText().toString().equals(""))
            mapDataForm.put("new", newPassword.getText().toString());

        if (!renewPassword.getText().toString().equals(""))
            mapDataForm.put("renew", renewPassword.getText().toString());
    }

    /**
     * dismiss the progress dialog
     */
    private void dissmissProgressDialog() {
        // Can be called whether or not a dialog exists or is still showing.
        if (progDial != null && progDial.isShowing())
            progDial.dismiss();
    }


    private void modifyPassword() {

        dissmissProgressDialog();
        // Covers local validation only; both branches below dismiss it before showing an alert or
        // starting the request.
        progDial = ProgressDialog.show(getActivity(), "", "Préparation de la mise à jour du profil...");

        prepareData();
        if (mapDataForm != null) {

            // nbError decides between reporting and sending, while validOld and validNew record
            // which side passed so that only the failing fields get messages.
            int nbError = 0;
            int validOld = 0;
            if (mapDataForm.containsKey("old")) {

                // The stored value is compared with Utils.getMessageDigest of the typed text; a
                // null stored value counts as a mismatch.
                String oldPwTmp = SharedPreferencesUtility.getPw(getActivity());
                String tmpOldPassword = Utils.getMessageDigest(mapDataForm.get("old"));
                if (oldPwTmp != null && tmpOldPassword.equals(oldPwTmp)) {
                    validOld = 1;
                } else {
                    nbError++;
                }
            } else {
                // ancien mot de passe vide
                nbError++;
            }

            int validNew = 0;
            if (mapDataForm.containsKey("new") && mapDataForm.containsKey("renew")) {
                if (!mapDataForm.get("new").equals("") && !mapDataForm.get("renew").equals("")) {

                    // The confirmation must equal the new password, and
                    // FormValidator.validPassword must also accept it.
                    if (mapDataForm.get("renew").equals(mapDataForm.get("new")) && FormValidator.validPassword(mapDataForm.get("new"))) {
                        validNew = 1;
                    } else {
                        nbError++;
                    }

                } else {
                    nbError++;
                }
            } else {
                nbError++;
            }

            // Reporting re-derives each failure's reason from mapDataForm rather than storing it
            // during the checks above.
            if (nbError > 0) {
                if (validOld == 0) {
                    if (!mapDataForm.containsKey("old")) {
                        oldPassword.setError(getString(R.string.label_error));
                    } else {
                        // The digest is recomputed; when nothing is stored the old field gets no
                        // message even though it counted as an error.
                        String oldPwTmp = SharedPreferencesUtility.getPw(getActivity());
                        String tmpOldPassword = Utils.getMessageDigest(mapDataForm.get("old"));
                        if (oldPwTmp != null && !tmpOldPassword.equals(oldPwTmp)) {
                            oldPassword.setError(getString(R.string.label_invalid_password));
                        }
                    }
                }
                if (validNew == 0) {
                    // A missing new password marks the new field and also the confirmation when
                    // that is missing too. A mismatch is tested before validity, so new "abc" with
                    // confirmation "abd" shows only the confirm message.
                    if (!mapDataForm.containsKey("new")) {
                        newPassword.setError(getString(R.string.label_error));
                        if (!mapDataForm.containsKey("renew")) {
                            renewPassword.setError(getString(R.string.label_error));
                        }
                    } else {
                        if (!mapDataForm.containsKey("renew")) {
                            renewPassword.setError(getString(R.string.label_error));
                        } else {
                            if (!mapDataForm.get("renew").equals(mapDataForm.get("new"))) {
                                newPassword.setError(getString(R.string.label_invalid_password_confirm));
                            } else {
                                if (!FormValidator.validPassword(mapDataForm.get("new"))) {
                                    newPassword.setError(getString(R.string.label_invalid_password_length));
                                }
                            }

                        }
                    }
                }
                dissmissProgressDialog();
                Crouton.show(getActivity(), R.string.error_modif_password, Style.ALERT, R.id.layout_new_password);
            } else {

                // Success path: the map is reduced from {old, new, renew} to {password} before
                // being converted to name/value pairs and sent with the user id and token.
                String userId = Constants.getAccountInstance().getAuthentification().getUser_id();
                String token = Constants.getAccountInstance().getAuthentification().getToken_id();
                mapDataForm.put("password", mapDataForm.get("new"));
                mapDataForm.remove("new");
                mapDataForm.remove("old");
                mapDataForm.remove("renew");

                // The local dialog is closed before the request; updateAccount is given its own
                // message text.
                dissmissProgressDialog();
                Constants.getAccountInstance().network_helper.updateAccount(getActivity(), callback, token, userId, Utils.hashmapToListNameValuePair(mapDataForm), true, "Modification de mode de passe en cours...");
            }


        } else {
            // data invalides
            dissmissProgressDialog();
            Crouton.show(getActivity(), R.string.error_modif_password, Style.ALERT, R.id.layout_new_password);
        }
    }

    /**
     * Wrapped with CheckFragmentACLCallback.protectCallback for this fragment; results are
     * forwarded to onResultCallback with the Customer payload.
     */
    private ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>> callback = CheckFragmentACLCallback.protectCallback(this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {

        @Override
        public void onResult(ACLApiResult<Customer> result) {
            onResultCallback(result.getResult());
        }

        @Override
        public void onError() {
        }
    });

    /**
     * A null result shows the failure alert. A non-empty Customer shows nothing. Otherwise status
     * -1 means failure and 1 means success. Status 400 with the password-type reason marks the new
     * field, and any other code shows nothing.
     */
    private void onResultCallback(Customer result) {
        if (result != null) {
            if (result.isEmptyObject()) {
                if (result.getStatusCode() == -1) {
                    Crouton.show(getActivity(), getString(R.string.label_password_reset_failed), Style.ALERT, R.id.layout_new_password);
                } else {
                    if (result.getStatusCode() == 1) {
                        // Reads the new password from the field before the fields are emptied
                        // below; the order is required.
                        SharedPreferencesUtility.savePw(getActivity(), newPassword.getText().toString());
                        // Keeps the first entry of the stored account connection and pairs it with
                        // the new password.
                        SharedPreferencesUtility.saveAccountConnexion(getActivity(), SharedPreferencesUtility.getAccountConnexion(getActivity())[0], newPassword.getText().toString());
                        oldPassword.setText("");
                        newPassword.setText("");
                        renewPassword.setText("");
                        Crouton.show(getActivity(), getString(R.string.label_password_reset_success), Style.CONFIRM, R.id.layout_new_password);
                        // Waits 1000 ms so the confirmation can be seen; the activity is rechecked
                        // because the fragment may be detached by then.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
                                if (activity != null) {
                                    activity.onBackPressed();
                                }
                            }
                        }, 1000);
                    } else {
                        if (result.getStatusCode() == 400) {
                            if (result.getReasonPhrase().contains("Invalid type for parameter password, mandatory string expected")) {
                                newPassword.setError(getString(R.string.label_invalid_password));
                            }
                        }
                    }
                }
            }
        } else {
            Crouton.show(getActivity(), getString(R.string.label_password_reset_failed), Style.ALERT, R.id.layout_new_password);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Emptying the text fires the field's watcher, which hides this icon.
     */
    @Click
    void clear_oldpassword(){
        oldPassword.setText("");
    }

    @Click
    void clear_newpassword(){
        newPassword.setText("");
    }

    @Click
    void clear_renewpassword(){
        renewPassword.setText("");
    }

}
