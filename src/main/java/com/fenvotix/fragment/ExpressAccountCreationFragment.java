/*
 * Shows a form, used as a dialog, that creates an account or, in edit mode, updates one, and
 * reports the outcome to the hosting activity through Callbacks. A tap on the create button runs
 * postNewAccount, which builds a field map with getPostAccountMap, checks it with validateForm,
 * then sends a POST or PATCH whose asynchronous reply arrives in onResultCallApiAccountCustomer.
 * After a successful creation the returned customer and a four-hour auth record are stored, then
 * one request is sent per checked opt-in box and counted in pendingNewsletterRequests. The
 * activity is told once the last reply is in. progDial is shown when a submission starts and
 * activateButtons dismisses it on the paths that end an attempt.
 */
package com.fenvotix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.android.acl.api.CheckFragmentACLCallback;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.model.account.Account;
import com.fenvotix.model.account.Authentification;
import com.fenvotix.model.account.Customer;
import com.fenvotix.util.FormValidator;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.widgets.Crouton;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;

@EFragment(R.layout.screen_create_account_express_fragment)
public class ExpressAccountCreationFragment extends DialogFragment {
	/**
	 * Passed back unchanged in onAccountUpdatedTerminated and read nowhere else here; it stays
	 * false unless a caller or subclass sets it.
	 */
	protected boolean	fromCart	= false;
	
	/**
	 * Contract the hosting activity must implement; onAttach casts the activity to it, so an
	 * activity that does not implement it fails with a ClassCastException on attach.
	 */
	public static interface Callbacks {
		/**
		 * Called with false when the user cancels in creation mode, and with true once the
		 * newsletter step has finished.
		 */
		public void	onAccountCreationTerminated(boolean success);
		
		/**
		 * Called with false on cancel in edit mode or when the PATCH request reports an error.
		 */
		public void	onAccountUpdatedTerminated(boolean success, boolean fromCart);
	}
	
	/**
	 * Root used to find the checked radio button and the shared error label by id.
	 */
	@ViewById(R.id.layout_create_express_account)
	LinearLayout		layoutRoot;
	
	@ViewById(R.id.rg_civilite)
	RadioGroup			radioGroupCivilite;
	
	/**
	 * Made visible when no gender is chosen; tapping it reveals textErrorGenderExplanation.
	 */
	@ViewById(R.id.text_rg_gender_error)
	ImageView			textErrorGender;
	
	@ViewById(R.id.text_error_gender_explanation)
	TextView			textErrorGenderExplanation;
	
	/**
	 * Declared as TextView but cast to Checkable in initUI, so the layout must use a checkable
	 * view for this id and for the news box below.
	 */
	@ViewById(R.id.check_box_receive_partner_offer)
	TextView			checkBoxPartner;
	
	@ViewById(R.id.check_box_receive_news_rdc)
	TextView			checkBoxNews;
	
	@ViewById(R.id.input_prenom)
	EditText			inputFirstName;
	
	@ViewById(R.id.input_nom)
	EditText			inputLastName;
	
	@ViewById(R.id.input_email)
	EditText			inputEmail;
	
	@ViewById(R.id.input_password)
	EditText			inputPassword;
	
	@ViewById(R.id.input_confirm_password)
	EditText			inputRePassword;
	
	@ViewById(R.id.date_of_birth)
	TextView			dateOfBirth;
	
	@ViewById(R.id.btn_creation_compte)
	Button				btnExpressAccount;
	
	@ViewById(R.id.btn_cancel_creation_compte)
	Button				btnCancelNewAccount;
	
	/**
	 * Tap targets that empty the matching input; initEditListeners shows each one only while its
	 * field holds text.
	 */
	@ViewById
	ImageView			clear_prenom;
	
	@ViewById
	ImageView			clear_nom;
	
	@ViewById
	ImageView			clear_email;
	
	@ViewById
	ImageView			clear_password;
	
	@ViewById
	ImageView			clear_confirm_password;
	
	@ViewById(R.id.title)
	TextView			titleView;
	
	/**
	 * Formats the auth expiry written by updateAuth; Locale.US keeps day and month names in
	 * English whatever the device language.
	 */
	private static final SimpleDateFormat	format				= new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	
	// variables communes
	protected Callbacks						activityCallback	= sDummyCallbacks;
	
	// Informations sur le mode edition du compte
	protected boolean						editAccount;
	
	public static ExpressAccountCreationFragment newInstance() {
		ExpressAccountCreationFragment f = new ExpressAccountCreationFragment_();
		return f;
	}
	
	/**
	 * No-op target used before attach and after detach, so results that arrive while no activity
	 * is attached are dropped instead of reaching a stale activity.
	 */
	private static Callbacks	sDummyCallbacks		= new Callbacks() {
														@Override
														public void	onAccountCreationTerminated(boolean success) {
														}
														
														@Override
														public void	onAccountUpdatedTerminated(boolean success, boolean fromCart) {
														}
													};
							
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called when this fragment is first attached to its activity. linking
	 * activity and fragment via interface
	 * 
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activityCallback = (Callbacks) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		activityCallback = sDummyCallbacks;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.screen_create_account_express_fragment, container, false);
		
		return v;
		
	}
	
	/**
	 * Order matters: initUI assigns cbOptinNewsOffer and cbOptinPartnerOffer, which the checkbox
	 * click handlers and sendOptinNewslettersIfChecked dereference, and initCallbacks must run
	 * before any request is sent. activateButtons here only dismisses a progress dialog if one is
	 * still showing.
	 */
	@AfterViews
	void init() {
		
		initUI();
		
		initCallbacks();
		
		activateButtons();
		
		initEditListeners();
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle sis) {
		Dialog d = super.onCreateDialog(sis);
		
		// Empecher la fermeture de la popup par l'utilisateur
		d.setCancelable(false);
		
		return d;
	}
	
	/**
	 * Optional extra listener set by setOnDismissListener and forwarded from onDismiss; null means
	 * none.
	 */
	private DialogInterface.OnDismissListener	onDismissListener;
	
	@Override
	public void onStart() {
		// Casts the host to ActionBarActivity, so the host must be one, and shows its action bar
		// with the fixed creation title, whatever getTitleTextId returns.
		super.onStart();
		
		((ActionBarActivity) getActivity()).getSupportActionBar().show();
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_creation_compte);
	}
	
	/**
	 * Title resource shown in titleView by initUI; protected so a subclass can return another
	 * string.
	 */
	protected int getTitleTextId() {
		return R.string.title_creation_compte;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		onDismissListener = listener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
	
	/**
	 * Adds one watcher per text field; after each edit the matching clear icon becomes VISIBLE
	 * when the field holds text and INVISIBLE, keeping its layout space, when it is empty.
	 */
	private void initEditListeners() {
				
		inputFirstName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clear_prenom.setVisibility(View.INVISIBLE);
				} else {
					clear_prenom.setVisibility(View.VISIBLE);
				}
				
			}
		});
				
		inputLastName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clear_nom.setVisibility(View.INVISIBLE);
				} else {
					clear_nom.setVisibility(View.VISIBLE);
				}
				
			}
		});
				
		inputEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clear_email.setVisibility(View.INVISIBLE);
				} else {
					clear_email.setVisibility(View.VISIBLE);
				}
				
			}
		});
				
		inputPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clear_password.setVisibility(View.INVISIBLE);
				} else {
					clear_password.setVisibility(View.VISIBLE);
				}
				
			}
		});
				
		inputRePassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clear_confirm_password.setVisibility(View.INVISIBLE);
				} else {
					clear_confirm_password.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	
	/**
	 * Binds the checkbox views to the Checkable fields. In edit mode it hides the password inputs
	 * and the opt-in boxes and unchecks both boxes, so sendOptinNewslettersIfChecked sends no
	 * newsletter request after an edit.
	 */
	private void initUI() {
		titleView.setText(getTitleTextId());
		cbOptinNewsOffer = (Checkable) checkBoxNews;
		cbOptinPartnerOffer = (Checkable) checkBoxPartner;
		
		inputPassword.setTypeface(Typeface.SANS_SERIF);
		inputRePassword.setTypeface(Typeface.SANS_SERIF);
			
		// This runs only once, when the views are bound, so editAccount must already be set by
		// then for these views to be hidden.
		if (editAccount) {
			inputPassword.setVisibility(View.GONE);
			inputRePassword.setVisibility(View.GONE);
			clear_password.setVisibility(View.GONE);
			clear_confirm_password.setVisibility(View.GONE);
			((View) cbOptinNewsOffer).setVisibility(View.GONE);
			((View) cbOptinPartnerOffer).setVisibility(View.GONE);
			cbOptinNewsOffer.setChecked(false);
			cbOptinPartnerOffer.setChecked(false);
		}
		
	}
	
	/**
	 * Tapping the view toggles its checked state; that state is read only when the newsletter
	 * requests are sent.
	 */
	@Click
	void check_box_receive_partner_offer() {
		cbOptinPartnerOffer.toggle();
	}
	
	@Click
	void check_box_receive_news_rdc() {
		cbOptinNewsOffer.toggle();
	}
	
	/**
	 * Resets the error indications before validating so messages from an earlier attempt do not
	 * linger; clearErrorLabel then hideErrorLabel leaves the shared label empty and GONE, which
	 * showErrorLabel needs before it will write anything.
	 */
	@Click
	void btn_creation_compte() {
		hideKeyboard();
		clearErrorLabel();
		hideErrorLabel();
		clearLabelErrorInInput();
		postNewAccount();
	}
	
	/**
	 * Cancel reports failure through the callback that matches the mode; this method does not
	 * dismiss the fragment itself.
	 */
	@Click
	void btn_cancel_creation_compte() {
		hideKeyboard();
		if (editAccount) {
			activityCallback.onAccountUpdatedTerminated(false, fromCart);
		} else {
			activityCallback.onAccountCreationTerminated(false);
		}
	}
	
	/**
	 * Opens the picker on today's date, or on the date parsed from the field when it already holds
	 * one.
	 */
	@Click(R.id.date_of_birth)
	protected void dateOfBirth() {
		
		Calendar cal = Calendar.getInstance();
		
		if (!dateOfBirth.getText().toString().isEmpty()) {
			cal = Utils.convertStringToCal(dateOfBirth.getText().toString());
		}
		
		DialogFragment dlg = DateOfBirthFragment.newInstance(cal);
		dlg.show(getActivity().getSupportFragmentManager(), "datePicker");
	}
	
	/**
	 * Stores the chosen date as displayed text; getPostAccountMap converts this text for the
	 * request and dateOfBirth() parses it to reopen the picker, so it must be in the format both
	 * Utils methods accept.
	 */
	public void setDateOfBirth(String date) {
		dateOfBirth.setText(date);
	}
	
	/**
	 * Any exception is swallowed, including a ClassCastException when the host is not a
	 * BaseFragmentActivity, so a failed keyboard hide does not stop submission or cancel.
	 */
	private void hideKeyboard() {
		// Masquer le clavier
		try {
			((BaseFragmentActivity) getActivity()).hideKeyboard();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Set in initCallbacks; the create and edit callbacks both send results to
	 * onResultCallApiAccountCustomer and differ only in how they handle errors.
	 */
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>	callbackCreateAccount;
	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>		callbackAccountNewsletters;
	
	private Checkable												cbOptinNewsOffer, cbOptinPartnerOffer;
	
	private ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>	callbackEditAccount;
	
	/**
	 * Each callback is passed to CheckFragmentACLCallback.protectCallback together with this
	 * fragment. On a transport error the create path shows the generic failure label, the
	 * newsletter path counts the failed request as finished, and the edit path dismisses the
	 * progress dialog and reports a failed update.
	 */
	private void initCallbacks() {
		callbackCreateAccount = CheckFragmentACLCallback.protectCallback(ExpressAccountCreationFragment.this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {
		
			@Override
			public void onResult(ACLApiResult<Customer> result) {
				onResultCallApiAccountCustomer(result.getResult());
			}
			
			@Override
			public void onError() {
				failToCreateAccount();
			}
		});
		
		callbackAccountNewsletters = CheckFragmentACLCallback.protectCallback(ExpressAccountCreationFragment.this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Integer>>() {
		
			@Override
			public void onResult(ACLApiResult<Integer> result) {
				onResultCallbackApiAccountNewletters(result.getResult());
			}
			
			@Override
			public void onError() {
				// A failed opt-in request is counted as done, so the countdown still reaches zero
				// and creation is still reported as successful.
				onResultCallbackApiAccountNewletters(null);
			}
		});
		
		callbackEditAccount = CheckFragmentACLCallback.protectCallback(ExpressAccountCreationFragment.this, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {
		
			@Override
			public void onResult(ACLApiResult<Customer> result) {
				onResultCallApiAccountCustomer(result.getResult());				
			}
			
			@Override
			public void onError() {
				activateButtons();
				activityCallback.onAccountUpdatedTerminated(false, fromCart);
			}
		});
	}
	
	/**
	 * Each reply decrements the countdown and only the last one goes on. With both boxes checked
	 * it starts at 2: the first reply leaves 1 and returns, the second leaves 0 and finishes. When
	 * the count is already 0, as on the direct call when no box is checked, the short-circuit
	 * skips the decrement and it finishes at once without going negative.
	 */
	protected void onResultCallbackApiAccountNewletters(Integer result) {
		if (pendingNewsletterRequests > 0 && --pendingNewsletterRequests > 0) {
			return;
		}
		activateButtons();
		activityCallback.onAccountCreationTerminated(true);
	}
	
	/**
	 * Builds the auth record from the customer's token, email and user id, stores it in shared
	 * preferences and in the global account, then saves the login and password captured by
	 * validateForm. Expiry is now plus 4 × 60 × 60 × 1000 = 14,400,000 ms, formatted with format.
	 */
	private void updateAuth(Customer customer) {
		// save info authentification
		Authentification auth = new Authentification();
		auth.setToken_id(customer.getToken_id());
		auth.setEmail(customer.getEmail());
		auth.setUser_id(customer.getUser_id());
		// expiration 4h apres
		Date d = new Date();
		long expirationTime = d.getTime() + (1000 * 60 * 60 * 4);
		auth.setExpiration_date(format.format(new Date(expirationTime)));
		SharedPreferencesUtility.saveAccountAuthentification(getActivity(), "sharedPref:key_account_auth", auth);
		Constants.getAccountInstance().setAuthentification(auth);
		
		SharedPreferencesUtility.saveAccountConnexion(getActivity(), login, pwd);
		SharedPreferencesUtility.savePw(getActivity(), pwd);
	}
	
	/**
	 * Methode qui connecte l'utilisateur / enregistre ses préférences newsletter
	 * @param customer
	 */
	private void connectUserAndSendNewsletterInfos(Customer customer) {
		// Only a non-empty customer is stored and logged in; the current preferences are cleared
		// first so that none from an earlier account are kept.
		if (!customer.isEmptyObject()) {
			// nettoyer les preferences courantes
			Constants.getAccountInstance().setPreferences(null);
			// recuperer les info du compte et mettre à jour le compte
			Constants.getAccountInstance().setCustomer(customer);
			// recuperer l'auth et mettre à jour l'authentification
			updateAuth(customer);
			
			// Creation is reported to the activity only after the opt-in step, which runs even
			// when no box is checked.
			String token = customer.getToken_id();
			sendOptinNewslettersIfChecked(token);
		}
	}
	
	/**
	 * Methode qui envoi les éventuelles newsletters
	 * @param token
	 */
	private void sendOptinNewslettersIfChecked(String token) {
		// checker les optins newsletters
		pendingNewsletterRequests = (cbOptinNewsOffer.isChecked() ? 1 : 0) + (cbOptinPartnerOffer.isChecked() ? 1 : 0);
		// The count is set before any request goes out, so an early reply never meets a zero
		// count. One PATCH is sent per checked box, each with value 1, and with neither box
		// checked the completion handler is called directly.
		if (cbOptinNewsOffer.isChecked()) {
			callApiAccountNewslettersOnPatch(token, 4, 1);
		}
		
		if (cbOptinPartnerOffer.isChecked()) {
			callApiAccountNewslettersOnPatch(token, 0, 1);
		}	
		
		if (!cbOptinNewsOffer.isChecked() && !cbOptinPartnerOffer.isChecked()) {
			onResultCallbackApiAccountNewletters(null);
		}
	}
	
	/**
	 * Sends the opt-in id and value as decimal strings along with the user's token; replies go to
	 * callbackAccountNewsletters.
	 */
	private void callApiAccountNewslettersOnPatch(String token, int idOptin, int valueOptin) {
		
		Constants.getAccountInstance().network_helper.modifyNewsletter(getActivity(), callbackAccountNewsletters, token, Integer.toString(idOptin), Integer.toString(valueOptin), true, "");
	}
	
	/**
	 * Captured by validateForm only when the email, or the password pair, passes its check, and
	 * saved by updateAuth after a successful creation.
	 */
	private String	login, pwd;
	
	private int		pendingNewsletterRequests;
	
	/**
	 * Handles the create and edit replies. A null result, status -1, or a non-empty result whose
	 * status is not 1 shows the generic failure. Status 1 logs the customer in, always for a
	 * non-empty result and for an empty one only outside edit mode. Status 400 maps the server's
	 * reason phrase onto field errors.
	 */
	protected void onResultCallApiAccountCustomer(Customer result) {
		if (result != null) {
			if (result.isEmptyObject()) {
				if (result.getStatusCode() == -1) {
					failToCreateAccount();
				} else if (result.getStatusCode() == 1) {
					if (!editAccount) {
						connectUserAndSendNewsletterInfos(result);
					}
				} else if (result.getStatusCode() == 400) {
					// Erreur provenant du serveur
					String reasonPhrase = result.getReasonPhrase();
					// Each phrase is checked on its own, so several can match; an invalid-email
					// error set on inputEmail is then replaced by the email-exists message below.
					if (reasonPhrase.contains("Invalid type for parameter email, mandatory email expected")) {
						inputEmail.setError(getActivity().getString(R.string.label_invalid_login));
					}
					if (reasonPhrase.contains("Invalid type for parameter password, mandatory string expected")) {
						inputRePassword.setError(getActivity().getString(R.string.label_invalid_password));
					}
					if (reasonPhrase.contains("Email already exists")) {
						inputEmail.setError(getActivity().getString(R.string.label_error_email_exists));
					}
					// Dismisses the progress dialog so the user can correct the flagged fields.
					activateButtons();
				}
			} else if (result.getStatusCode() == 1) {
				// Ajout du client ok
				connectUserAndSendNewsletterInfos(result);
			} else {
				failToCreateAccount();
			}
		} else {
			failToCreateAccount();
		}		
	}
	
	/**
	 * When the label is hidden, as btn_creation_compte leaves it, this ends with the label showing
	 * an empty line followed by the failure message.
	 */
	private void failToCreateAccount() {
		clearErrorLabel();
		showErrorLabel(getString(R.string.express_account_creation_ko));
		activateButtons();
	}
	
	/**
	 * Collects only the fields that hold text, keyed by the TAG_ constants, so validateForm treats
	 * a missing key as an empty field. Both password keys are added when either input has text, so
	 * a single filled input still reaches the pair check. Gender is the tag of the checked radio
	 * button and is left out when none is checked (id -1).
	 */
	protected Map<String, String> getPostAccountMap() {
		
		Map<String, String> mapDataForm = new HashMap<String, String>();
		
		// Prenom
		if (!TextUtils.isEmpty(inputFirstName.getText())) {
			mapDataForm.put(TAG_FIRSTNAME, inputFirstName.getText().toString());
		}
		
		// Nom de famille
		if (!TextUtils.isEmpty(inputLastName.getText())) {
			mapDataForm.put(TAG_LASTNAME, inputLastName.getText().toString());
		}
		
		// E-mail
		if (!TextUtils.isEmpty(inputEmail.getText())) {
			mapDataForm.put(TAG_EMAIL, inputEmail.getText().toString());
		}
		
		// Password
		if (!inputPassword.getText().toString().isEmpty() || !inputRePassword.getText().toString().isEmpty()) {
			mapDataForm.put(TAG_NEW_PASSWORD, inputPassword.getText().toString());
			mapDataForm.put(TAG_RENEW_PASSWORD, inputRePassword.getText().toString());
		}
		
		// Gender
		int idRadioButtonChecked = radioGroupCivilite.getCheckedRadioButtonId();
		if (idRadioButtonChecked != -1) {
			RadioButton rBtn = (RadioButton) layoutRoot.findViewById(idRadioButtonChecked);
			String genderTag = (String) rBtn.getTag();
			mapDataForm.put(TAG_GENDER, genderTag);
		}
		
		// Birthdate
		if (!TextUtils.isEmpty(dateOfBirth.getText())) {
			// The displayed date is converted to the web-service format before it is sent.
			mapDataForm.put(TAG_BIRTHDATE, Utils.convertHumanReadableToDateWs(dateOfBirth.getText().toString()));
		}
		
		return mapDataForm;
	}
	
	private ProgressDialog	progDial;
	
	/**
	 * Any dialog still showing is dismissed first so progDial refers to the only one open. The
	 * progress dialog opens before validation, so a failed validation has to dismiss it, which
	 * activateButtons does.
	 */
	private void postNewAccount() {
		if (progDial != null && progDial.isShowing()) {
			progDial.dismiss();
		}
		
		progDial = ProgressDialog.show(getActivity(), "", getString(getProgressDialogTextId()));
		
		// Validate data
		Map<String, String> mapDataForm = getPostAccountMap();
		
		if (mapDataForm != null && validateForm(mapDataForm)) {
			// Post account
			sendPatchOrPostAccountRequest(mapDataForm);
		} else {
			// Alert error
			activateButtons();
		}
	}
	
	protected int getProgressDialogTextId() {
		return R.string.express_load_account_creation;
	}
	
	/**
	 * Savoir si les formulaires express ont tout été saisie dans la validation
	 * Se mettre à jour à l'éxécution de la validation du formulaire express
	 * (validateForm)
	 */
	private boolean	isTotallyFilled = false;
	
	/**
	 * Counts failing fields in nbError and returns true only when the count ends at 0; the
	 * per-field flags then decide which error to show on each input. A field counts once, whether
	 * it is missing, empty or invalid. The local isTotallyFilled hides the field of the same name,
	 * turns false when a required field was left empty, and is copied to the field at the end,
	 * where a false value also shows an alert.
	 */
	protected boolean validateForm(Map<String, String> mapDataForm) {
		
		boolean isGenderOk = false;
		boolean isFirstNameOk = false;
		boolean isLastNameOk = false;
		boolean isRePasswordOk = false;
		boolean isEmailOk = false;
		boolean isBirthDateOk = false;
		
		boolean isTotallyFilled = true;
		
		int nbError = 0;
				
		if (mapDataForm.containsKey(TAG_GENDER)) {
			isGenderOk = true;
		} else {
			nbError++;
		}
		
		if (mapDataForm.containsKey(TAG_FIRSTNAME)) {
			if (mapDataForm.get(TAG_FIRSTNAME).isEmpty()) {
				nbError++;
			} else if (FormValidator.validName(mapDataForm.get(TAG_FIRSTNAME))) {
				isFirstNameOk = true;
			} else {
				nbError++;				
			}
		} else {
			nbError++;
		}
		
		if (mapDataForm.containsKey(TAG_LASTNAME)) {
			if (mapDataForm.get(TAG_LASTNAME).isEmpty()) {
				nbError++;
			} else if (FormValidator.validName(mapDataForm.get(TAG_LASTNAME))) {
				isLastNameOk = true;
			} else {
				nbError++;
			}
		} else {
			nbError++;
		}
		
		if (mapDataForm.containsKey(TAG_EMAIL)) {
			if (mapDataForm.get(TAG_EMAIL).isEmpty()) {
				nbError++;
			} else if (Utils.isValidEmail(mapDataForm.get(TAG_EMAIL))) {
				isEmailOk = true;
				// Pour l'enregistrement future des login / pass
				login = mapDataForm.get(TAG_EMAIL);
			} else {
				nbError++;
			}
		} else {
			nbError++;
		}
		
		// Both keys are present together or not at all, since getPostAccountMap adds them as a
		// pair; one filled and one empty input counts a single error.
		if (mapDataForm.containsKey(TAG_NEW_PASSWORD) && mapDataForm.containsKey(TAG_RENEW_PASSWORD)) {
			// password soit corrects
			if (!mapDataForm.get(TAG_NEW_PASSWORD).isEmpty() && !mapDataForm.get(TAG_RENEW_PASSWORD).isEmpty()) {
				if (!mapDataForm.get(TAG_RENEW_PASSWORD).equals(mapDataForm.get(TAG_NEW_PASSWORD))) {
					nbError++;
				} else if (FormValidator.validPassword(mapDataForm.get(TAG_NEW_PASSWORD))) {
					isRePasswordOk = true;
					// Pour l'enregistrement future des login / pass
					pwd = mapDataForm.get(TAG_NEW_PASSWORD);
				} else {
					nbError++;
				}
			} else {
				nbError++;
			}
		}
				
		// A missing password pair always counts an error here and the edit-mode block below takes
		// it back. Example: an edit with both hidden password inputs empty adds 1 here and removes
		// 1 below, net 0, while a creation keeps the 1.
		if (!mapDataForm.containsKey(TAG_NEW_PASSWORD)) {
			nbError++;
		}
		if (mapDataForm.containsKey(TAG_BIRTHDATE)) {
			if (mapDataForm.get(TAG_BIRTHDATE).isEmpty()) {
				nbError++;
			} else {
				isBirthDateOk = true;
			}
		} else {
			nbError++;
		}
		
		if (editAccount) {
			if (!mapDataForm.containsKey(TAG_NEW_PASSWORD)) {
				// Ce champs n' a pas besoins d'être complet, ce n'est donc pas
				// une erreur
				isRePasswordOk = false;
				nbError--;
			}
		}
		
		/*
		 * Affichage des erreurs sur les composants
		 */
		if (nbError > 0) {
			if (!isGenderOk) {
				textErrorGender.setVisibility(View.VISIBLE);
			}
			if (!isEmailOk) {
				if (inputEmail.getText().toString().isEmpty()) {
					isTotallyFilled = false;
					inputEmail.setError(getString(R.string.label_error));
				} else {
					inputEmail.setError(getString(R.string.label_invalid_login));
				}
			}
			if (!isFirstNameOk) {
				if (!mapDataForm.containsKey(TAG_FIRSTNAME)) {
					isTotallyFilled = false;
					inputFirstName.setError(getString(R.string.label_error));
				} else {
					inputFirstName.setError(getString(R.string.label_invalid_field));
				}
			}
			if (!isLastNameOk) {
				if (!mapDataForm.containsKey(TAG_LASTNAME)) {
					isTotallyFilled = false;
					inputLastName.setError(getString(R.string.label_error));
				} else {
					inputLastName.setError(getString(R.string.label_invalid_field));
				}
			}
			if (!isRePasswordOk) {
				if (mapDataForm.get(TAG_NEW_PASSWORD) != null && mapDataForm.get(TAG_RENEW_PASSWORD) != null) {
					// Length messages use 6 as the minimum, and when the two entries also differ
					// the mismatch message set next replaces them on both fields. Example: abc and
					// abd first get the length error, then both get the confirm error.
					if (mapDataForm.get(TAG_NEW_PASSWORD).length() < 6) {
						inputPassword.setError(getString(R.string.label_invalid_password_length));
					}
					if (mapDataForm.get(TAG_RENEW_PASSWORD).length() < 6) {
						inputRePassword.setError(getString(R.string.label_invalid_password_length));
					}
					if (!mapDataForm.get(TAG_NEW_PASSWORD).equals(mapDataForm.get(TAG_RENEW_PASSWORD))) {
						inputPassword.setError(getString(R.string.label_invalid_password_confirm));
						inputRePassword.setError(getString(R.string.label_invalid_password_confirm));
					}
				} else {
					isTotallyFilled = false;
					inputPassword.setError(getString(R.string.label_error));
					inputRePassword.setError(getString(R.string.label_error));
				}
			}
			
			if (!isBirthDateOk) {
				if (!mapDataForm.containsKey(TAG_BIRTHDATE)) {
					dateOfBirth.setError(getString(R.string.label_error));
					isTotallyFilled = false;
				} else {
					dateOfBirth.setError(getString(R.string.label_invalid_field));
				}
			}
		}
		
		this.isTotallyFilled = isTotallyFilled;
		if (!isTotallyFilled) {
			Crouton.show(getActivity(), getString(R.string.label_fill_totally), Style.ALERT);
		}
		
		return nbError == 0;
	}
	
	/**
	 * Result of the last validateForm call; false until validateForm first runs.
	 */
	protected boolean getExpressTotallyFilled() {
		return isTotallyFilled;
	}
	
	/**
	 * Populer la vue d'avec les informations profil
	 * 
	 * @param profil
	 */
	public void populateViewProfil(Account profil) {
		// The form is filled only when a profile with a gender is given. A gender other than m,
		// mme or mlle (any case) leaves the radio group unchanged, and the names and email are
		// also filled only inside this check.
		if (profil != null && profil.getGender() != null) {
			if (profil.getGender().equalsIgnoreCase("m")) {
				radioGroupCivilite.check(R.id.br_m);
				
			} else if (profil.getGender().equalsIgnoreCase("mme") || profil.getGender().equalsIgnoreCase("mlle")) {
				radioGroupCivilite.check(R.id.br_mme);
				
			}
			
			// prenom
			if (profil.getFirstname() != null)
				inputFirstName.setText(profil.getFirstname());
			
			// nom
			if (profil.getLastname() != null)
				inputLastName.setText(profil.getLastname());
			
			// email
			if (profil.getEmail() != null)
				inputEmail.setText(profil.getEmail());
		}
	}
	
	/**
	 * Send PATCH or POST ACCOUNT request
	 * 
	 * @param mapDataForm
	 */
	private void sendPatchOrPostAccountRequest(Map<String, String> mapDataForm) {
		
		// Si pas en mode edition alors à rajouter le parametre password,
		// requise par la requete POST
		if (!editAccount) {
			// In creation mode the confirmed password is copied under the password key; the
			// newpassword and renewpassword keys are then removed in both modes. Example: a
			// creation with newpassword=secret123 sends password=secret123, while an edit sends no
			// password key.
			mapDataForm.put(TAG_PASSWORD, mapDataForm.get(TAG_NEW_PASSWORD));
		}
		
		mapDataForm.remove(TAG_NEW_PASSWORD);
		mapDataForm.remove(TAG_RENEW_PASSWORD);
		
		List<NameValuePair> params = Utils.hashmapToListNameValuePair(mapDataForm);
		
		if (editAccount) {
			// Patch Account
			callApiAccountCustomerOnPATCH(params);
		} else {
			// Post Account
			callApiAccountCustomerOnPOST(params);
		}
	}
	
	/**
	 * Hides the gender error icon and its explanation and clears the errors on the five text
	 * inputs.
	 */
	protected void clearLabelErrorInInput() {
		textErrorGender.setVisibility(View.GONE);
		textErrorGenderExplanation.setVisibility(View.GONE);
		inputEmail.setError(null);
		inputFirstName.setError(null);
		inputLastName.setError(null);
		inputPassword.setError(null);
		inputRePassword.setError(null);
	}
	
	/**
	 * Reads the token and user id from the global account's stored authentification, so a
	 * logged-in account must exist before an edit is submitted.
	 */
	private void callApiAccountCustomerOnPATCH(List<NameValuePair> params) {
		String token = Constants.getAccountInstance().getAuthentification().getToken_id();
		String user_id = Constants.getAccountInstance().getAuthentification().getUser_id();
		
		Constants.getAccountInstance().network_helper.updateAccount(getActivity(), callbackEditAccount, token, user_id, params, true, getString(R.string.account_info_update));
	}
	
	/**
	 * Sends the parameters with no token; the reply arrives in callbackCreateAccount.
	 */
	protected void callApiAccountCustomerOnPOST(List<NameValuePair> params) {
		Constants.getAccountInstance().network_helper.createAccount(getActivity(), callbackCreateAccount, params);
	}
	
	/**
	 * Writes only while the label is GONE: it becomes visible and the message is appended after a
	 * newline to its current text. While the label is already visible, further messages are
	 * ignored.
	 */
	private void showErrorLabel(String message) {
		
		if (layoutRoot.findViewById(R.id.text_error_label).getVisibility() == View.GONE) {
			layoutRoot.findViewById(R.id.text_error_label).setVisibility(View.VISIBLE);
			String text = (String) ((TextView) layoutRoot.findViewById(R.id.text_error_label)).getText();
			((TextView) layoutRoot.findViewById(R.id.text_error_label)).setText(text + "\n" + message);
		}
	}
	
	private void clearErrorLabel() {
		((TextView) layoutRoot.findViewById(R.id.text_error_label)).setText("");
	}
	
	/**
	 * Hides the label and empties its text, so the next showErrorLabel starts from an empty label.
	 */
	private void hideErrorLabel() {
		if (layoutRoot.findViewById(R.id.text_error_label).getVisibility() == View.VISIBLE) {
			layoutRoot.findViewById(R.id.text_error_label).setVisibility(View.GONE);
			((TextView) layoutRoot.findViewById(R.id.text_error_label)).setText("");
		}
	}
	
	/**
	 * Ends the busy state by dismissing progDial if it is showing, and does nothing when no dialog
	 * is open.
	 */
	protected void activateButtons() {
		if (progDial != null && progDial.isShowing()) {
			progDial.dismiss();
		}
	}
	
	protected void stopProgressDialog() {
		if (progDial != null && progDial.isShowing()) {
			progDial.dismiss();
		}	
	}
	
	private void deactivateButtons() {
				
		btnCancelNewAccount.setOnClickListener(null);
		btnExpressAccount.setOnClickListener(null);
	}
	
	/**
	 * Keys of the form map and, after sendPatchOrPostAccountRequest, the request parameter names;
	 * password is added only for creation, and newpassword and renewpassword are removed before
	 * the request is built.
	 */
	private static final String	TAG_EMAIL			= "email";
	
	private static final String	TAG_GENDER			= "gender";
	
	private static final String	TAG_PASSWORD		= "password";
	
	private static final String	TAG_BIRTHDATE		= "birthdate";
	
	private static final String	TAG_FIRSTNAME		= "firstname";
	
	private static final String	TAG_LASTNAME		= "lastname";
	
	private static final String	TAG_NEW_PASSWORD	= "newpassword";
	
	private static final String	TAG_RENEW_PASSWORD	= "renewpassword";
	
	/**
	 * The gender error icon is tappable and reveals the longer explanation; clearLabelErrorInInput
	 * hides both again.
	 */
	@Click
	void text_rg_gender_error() {
		textErrorGenderExplanation.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Emptying the text fires the watcher added in initEditListeners, which hides this icon again.
	 */
	@Click
	void clear_prenom() {
		inputFirstName.setText("");
	}
	
	@Click
	void clear_nom() {
		inputLastName.setText("");
	}
	
	@Click
	void clear_email() {
		inputEmail.setText("");
	}
	
	@Click
	void clear_password() {
		inputPassword.setText("");
	}
	
	@Click
	void clear_confirm_password() {
		inputRePassword.setText("");
	}
}
