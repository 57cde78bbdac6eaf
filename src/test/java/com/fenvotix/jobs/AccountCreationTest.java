/*
 * Drives the account-creation form end to end against the stub server: quick creation from the
 * profile menu, full creation reached from the cart with city and street completion, and the
 * refusal of a bad form and of an e-mail address that is already in use. Each test starts the app
 * through LoginTest and forgets the session afterwards. The helpers open the form from the log-in
 * dialog, fill the fields the two forms share (the birth date is picked in its own dialog), type
 * text one key at a time and find the cart's validate button among the list's rows.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.LoginTest.MENU_LOGIN_ID;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_ID;
import static com.fenvotix.jobs.LoginTest.drawer;
import static com.fenvotix.jobs.LoginTest.drawerTexts;
import static com.fenvotix.jobs.LoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.AccountCreationFragment;
import com.fenvotix.fragment.CartFragment;
import com.fenvotix.fragment.DateOfBirthFragment;
import com.fenvotix.fragment.ExpressAccountCreationFragment;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.model.account.Address;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.util.CartUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class AccountCreationTest {

    @After
    public void tearDown() {
        // Clears the login after each test, so the next test starts logged out whatever this one
        // did.
        LoginTest.forgetSession();
    }

    @Test
    public void expressAccountCreationLogsTheNewCustomerIn() throws Exception {
        BaseFragmentActivity home = LoginTest.start();
        // -1 picks no child entry; logged out, this leads to the log-in dialog that
        // openCreationForm waits for.
        drawer(home, MENU_PROFILE_ID, -1);
        View v = openCreationForm(home);
        // Reached from the drawer, the form must not be the AccountCreationFragment subtype, which
        // the cart path shows instead.
        assertFalse(shown(home, ExpressAccountCreationFragment.class) instanceof AccountCreationFragment);
        fillExpress(home, v, "Marie", "Martin", "marie.express@shop.example", "motdepasse", "motdepasse");
        v.findViewById(R.id.btn_creation_compte).performClick(); // no newsletter ticked

        // The form closing marks the end of the asynchronous creation.
        assertTrue(AppRunner.waitUntil(() -> shown(home, ExpressAccountCreationFragment.class) == null));
        assertTrue(home.isUserConnected());
        // The birth date picked in fillExpress is (1990, 4, 12). DatePicker months start at 0, so
        // 4 is May, which gives 19900512 in year-month-day form.
        assertEquals("19900512", Constants.getAccountInstance().getCustomer().getBirthdate());
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.left_drawer);
        // Logged in, the profile group is expected to be expanded and to greet the customer by
        // first name.
        assertTrue(list.isGroupExpanded(LoginTest.group(list, MENU_PROFILE_ID)));
        assertTrue(drawerTexts(home).contains("Bonjour Marie"));
        // The session the app makes itself lasts 4 hours.
        long end = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
                .parse(Constants.getAccountInstance().getAuthentification().getExpiration_date()).getTime();
        // 4 hours is 14,400,000 ms. The expiry parsed above must be within 120,000 ms (two
        // minutes) of now plus that amount, which leaves room for the test's own running time.
        assertTrue(Math.abs(end - System.currentTimeMillis() - 4 * 3600_000L) < 120_000L);
    }

    @Test
    public void fullAccountCreationFromCartAddsDefaultAddressAndReturnsToCart() {
        BaseFragmentActivity home = LoginTest.start();
        CartTest.add(home, "10001");
        shadowOf(home).clickMenuItem(R.id.action_cart);
        // The button only exists once the list has its footer; the cart's validity is awaited as
        // well before the click.
        assertTrue(AppRunner.waitUntil(() -> validCartButton(home) != null && CartUtility.CART.isValid()));
        validCartButton(home).performClick();
        View v = openCreationForm(home);
        // Reached from the cart, the full form's subtype is shown.
        assertTrue(shown(home, ExpressAccountCreationFragment.class) instanceof AccountCreationFragment);

        fillExpress(home, v, "Paul", "Lambert", "paul.full@shop.example", "motdepasse", "motdepasse");
        // Ticks the shop's newsletter. Its effect is checked at the end of the test on the
        // newsletter screen.
        v.findViewById(R.id.check_box_receive_news_rdc).performClick();
        // Typed key by key rather than with setText, so the app's text listeners see every
        // intermediate value.
        type((EditText) v.findViewById(R.id.input_devicephone), "0612345678");
        // Belgium is the first country; its 4-digit zip asks DQE for the cities.
        AutoCompleteTextView city = (AutoCompleteTextView) v.findViewById(R.id.input_city);
        type((EditText) v.findViewById(R.id.input_zip), "1000");
        // City suggestions arrive asynchronously after the zip code is typed, so the test polls
        // until the adapter has at least one entry.
        assertTrue(AppRunner.waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0));
        assertEquals("1000 BRUXELLES", city.getAdapter().getItem(0));
        // Calls the listener directly for position 0 instead of tapping the drop-down. The field
        // then keeps only the name: "1000 BRUXELLES" becomes "BRUXELLES".
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("BRUXELLES", city.getText().toString());
        AutoCompleteTextView street = (AutoCompleteTextView) v.findViewById(R.id.input_address1);
        type(street, "5 rue ne");
        assertTrue(AppRunner.waitUntil(() -> street.getAdapter() != null && street.getAdapter().getCount() > 0));
        assertEquals("5 RUE NEUVE", street.getAdapter().getItem(0));
        // The street suggestion is put in as text directly; only the city goes through the item
        // listener.
        street.setText((String) street.getAdapter().getItem(0));
        v.findViewById(R.id.btn_creation_compte).performClick();

        // A creation that starts from the cart ends back on the cart screen.
        assertTrue(AppRunner.waitUntil(() -> shown(home, ExpressAccountCreationFragment.class) == null
                && shown(home, CartFragment.class) != null));
        assertTrue(home.isUserConnected());
        // The default address is filled in after the login completes, so the test waits for it
        // separately.
        assertTrue(AppRunner.waitUntil(() -> Constants.getAccountInstance().getDefaultAddress() != null));
        Address def = Constants.getAccountInstance().getDefaultAddress();
        assertEquals("5 RUE NEUVE", def.getAddress1());
        assertEquals("BRUXELLES", def.getCity());
        assertEquals("24", def.getCountry());
        // The shop's offers (newsletter 4) were opted in, the partners' were not.
        drawer(home, MENU_PROFILE_ID, LoginTest.MENU_PROFILE_NEWSLETTERS_ID);
        // The newsletter screen loads its boxes asynchronously; the box is found by its label.
        assertTrue(AppRunner.waitUntil(() -> ProfileTest.newsletterBox(home, "Nos bons plans et nouveautés chaque semaine") != null));
        assertTrue(ProfileTest.newsletterBox(home, "Nos bons plans et nouveautés chaque semaine").isChecked());
        assertFalse(ProfileTest.newsletterBox(home, "Les offres sélectionnées chez nos partenaires").isChecked());
    }

    @Test
    public void creationRefusesBadFormAndTakenEmail() {
        BaseFragmentActivity home = LoginTest.start();
        // The log-in entry of the drawer leads to the same log-in dialog as the profile entry does
        // while logged out.
        drawer(home, MENU_LOGIN_ID, -1);
        View v = openCreationForm(home);
        EditText email = (EditText) v.findViewById(R.id.input_email);
        EditText password = (EditText) v.findViewById(R.id.input_password);

        // Nothing typed: every field is asked for, nothing sent.
        v.findViewById(R.id.btn_creation_compte).performClick();
        // A click on an empty form flags each field in its own way: an error text on the e-mail,
        // an error on the birth-date TextView, a visible gender error label, and a crouton
        // message.
        assertEquals("Champ obligatoire", email.getError().toString());
        assertEquals("Champ obligatoire", ((TextView) v.findViewById(R.id.date_of_birth)).getError().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.text_rg_gender_error).getVisibility());
        assertTrue(LoginTest.crouton(home, "Veuillez remplir correctement tous les champs obligatoires."));

        // Each value breaks one rule: a digit in the first name, an e-mail without the usual form,
        // and two passwords that differ. The mismatch is reported on the first password field.
        fillExpress(home, v, "J3an", "Martin", "pas-un-email", "abc", "abd");
        v.findViewById(R.id.btn_creation_compte).performClick();
        assertEquals("Champ invalide", ((EditText) v.findViewById(R.id.input_prenom)).getError().toString());
        assertEquals("Adresse e-mail invalide", email.getError().toString());
        assertEquals("Les mots de passe ne correspondent pas", password.getError().toString());
        // Local validation failed, so nothing was sent and no login happened.
        assertFalse(home.isUserConnected());

        // A valid form for an e-mail already known to the shop: the server refuses it.
        fillExpress(home, v, "Jean", "Dupont", "client@shop.example", "motdepasse", "motdepasse");
        // This form passes the local checks. The server's refusal arrives asynchronously and is
        // shown as the e-mail field's error.
        v.findViewById(R.id.btn_creation_compte).performClick();
        assertTrue(AppRunner.waitUntil(() -> email.getError() != null
                && email.getError().toString().equals("Cette adresse e-mail est déjà utilisée.")));
        assertFalse(home.isUserConnected());
        // After the refusal the form stays open for correction.
        assertNotNull(shown(home, ExpressAccountCreationFragment.class));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps "create an account" in the shown log-in dialog and returns the creation form's view. */
    static View openCreationForm(BaseFragmentActivity home) {
        // The log-in dialog must be shown before its creation button can be tapped.
        assertTrue(AppRunner.waitUntil(() -> shown(home, IdentificationFragment.class) != null));
        IdentificationFragment login = shown(home, IdentificationFragment.class);
        login.getView().findViewById(R.id.btn_creation_compte).performClick();
        assertTrue(AppRunner.waitUntil(() -> shown(home, ExpressAccountCreationFragment.class) != null
                && shown(home, ExpressAccountCreationFragment.class).getView() != null));
        // Opening the form replaces the log-in dialog.
        assertNull(shown(home, IdentificationFragment.class));
        return shown(home, ExpressAccountCreationFragment.class).getView();
    }

    /** Fills the express part; the birth date (12 May 1990) is picked in the date dialog. */
    static void fillExpress(BaseFragmentActivity home, View v, String first, String last, String email, String pw, String pw2) {
        ((RadioGroup) v.findViewById(R.id.rg_civilite)).check(R.id.br_mme);
        ((EditText) v.findViewById(R.id.input_prenom)).setText(first);
        ((EditText) v.findViewById(R.id.input_nom)).setText(last);
        ((EditText) v.findViewById(R.id.input_email)).setText(email);
        ((EditText) v.findViewById(R.id.input_password)).setText(pw);
        ((EditText) v.findViewById(R.id.input_confirm_password)).setText(pw2);
        // Clicking the date field opens a DateOfBirthFragment dialog. The field only gets its text
        // after the positive button is pressed, which is why the last step waits for text.
        v.findViewById(R.id.date_of_birth).performClick();
        assertTrue(AppRunner.waitUntil(() -> shown(home, DateOfBirthFragment.class) != null));
        DatePickerDialog picker = (DatePickerDialog) shown(home, DateOfBirthFragment.class).getDialog();
        // The month is zero-based: 4 means May.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.waitUntil(() -> ((TextView) v.findViewById(R.id.date_of_birth)).getText().length() > 0));
    }

    /** Types text one key at a time, as the keyboard does. */
    static void type(EditText field, String text) {
        // Clearing first means the typed text replaces any earlier value instead of being added to
        // it.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
            // A condition that is already true lets the app handle each key before the next one is
            // appended.
            AppRunner.waitUntil(() -> true);
        }
    }

    /** The cart screen's "validate" button, in the list's footer. */
    static View validCartButton(BaseFragmentActivity home) {
        // Returns null while the list or its adapter is missing, so callers can poll.
        ListView list = (ListView) home.findViewById(R.id.expandablelistview_cart);
        if (list == null || list.getAdapter() == null)
            return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A ListView's adapter also covers footer rows, so walking every position reaches the
            // footer. Each position's view is requested with no view to reuse and searched for the
            // button; the first match is returned.
            View b = list.getAdapter().getView(i, null, list).findViewById(R.id.btn_valid_cart);
            if (b != null)
                return b;
        }
        return null;
    }
}
