/*
 * Robolectric tests, run under AppTestRunner, that drive the profile screens through the
 * navigation drawer: editing the customer's details, changing the password, and switching
 * newsletter subscriptions. Each test gets an activity from LoginTest's start helpers and opens a
 * drawer entry. It then polls with AppRunner.waitUntil until the expected fragment, field value or
 * crouton appears, and only then asserts. LoginTest.forgetSession runs after every test. The
 * helpers at the end read fields of the shown ProfilFragment, fill and submit the password form,
 * create a customer through the account's network helper, log out through the confirmation dialog
 * and find newsletter check boxes by their label.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.LoginTest.MENU_LOGIN_ID;
import static com.fenvotix.jobs.LoginTest.MENU_LOGOUT_ID;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_COORD_ID;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_ID;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_NEWSLETTERS_ID;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_PASSWORD_ID;
import static com.fenvotix.jobs.LoginTest.drawer;
import static com.fenvotix.jobs.LoginTest.drawerTexts;
import static com.fenvotix.jobs.LoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.ModifPasswordFragment;
import com.fenvotix.fragment.NewslettersFragment;
import com.fenvotix.fragment.ProfilFragment;
import com.fenvotix.model.account.Customer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ProfileTest {

    @After
    public void tearDown() {
        LoginTest.forgetSession();
    }

    @Test
    public void editMyDetails() {
        BaseFragmentActivity home = LoginTest.startLoggedIn();
        drawer(home, MENU_PROFILE_ID, MENU_PROFILE_COORD_ID);
        // The fragment can be on screen before its fields are filled, so the wait covers both. The
        // && keeps field() from running while no ProfilFragment is shown, where getView() would be
        // reached on null.
        assertTrue(AppRunner.waitUntil(() -> shown(home, ProfilFragment.class) != null
                && "Jean".equals(field(home, R.id.input_prenom).getText().toString())));
        assertEquals("Dupont", field(home, R.id.input_nom).getText().toString());
        assertEquals("0600000000", field(home, R.id.input_devicephone).getText().toString());

        field(home, R.id.input_prenom).setText("Jeannot");
        // The save button carries the id btn_creation_compte. Clicking it sends the edited
        // details.
        shown(home, ProfilFragment.class).getView().findViewById(R.id.btn_creation_compte).performClick();

        // A successful save is seen as the profile fragment leaving the screen. The following
        // checks then confirm that the change reached the shared account instance and the drawer
        // greeting.
        assertTrue(AppRunner.waitUntil(() -> shown(home, ProfilFragment.class) == null));
        assertEquals("Jeannot", Constants.getAccountInstance().getCustomer().getFirstname());
        assertTrue(drawerTexts(home).contains("Bonjour Jeannot"));
        // The account had a default delivery address: saving added none.
        AddressTest.openAddresses(home);
        // Two rows are still listed, the first being the existing "Maison" address.
        assertEquals(2, AddressTest.rows(home).size());
        assertTrue(AddressTest.rows(home).get(0).startsWith("Maison"));
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        // A customer of its own: the other tests log the seeded one in with its password.
        BaseFragmentActivity home = LoginTest.start();
        String email = "luc.password@shop.example", password = "ancien1";
        createCustomer(home, email, password);
        drawer(home, MENU_LOGIN_ID, -1);
        LoginTest.logIn(home, email, password);
        // The new customer can log in with the password it was created with, before anything is
        // changed.
        assertTrue(home.isUserConnected());
        drawer(home, MENU_PROFILE_ID, MENU_PROFILE_PASSWORD_ID);
        assertNotNull(shown(home, ModifPasswordFragment.class));
        View v = shown(home, ModifPasswordFragment.class).getView();

        // A wrong old password is refused here, with nothing sent.
        fill(v, "notmine", "nouveau1", "nouveau1");
        // The check is made on the old-password field, which carries the error text.
        assertEquals("Mot de passe invalide", ((EditText) v.findViewById(R.id.input_oldpassword)).getError().toString());
        // New password too short, and the two new ones different.
        fill(v, password, "court", "court");
        // "court" has 5 characters, one under the 6 the message asks for.
        assertEquals("Le mot de passe doit contenir au moins 6 caractères",
                ((EditText) v.findViewById(R.id.input_newpassword)).getError().toString());
        fill(v, password, "nouveau1", "nouveau2");
        // The mismatch error is put on the first new-password field, not on the confirmation
        // field.
        assertEquals("Les mots de passe ne correspondent pas", ((EditText) v.findViewById(R.id.input_newpassword)).getError().toString());

        fill(v, password, "nouveau1", "nouveau1");
        // Back pressed as soon as the change is taken, before the screen's own back press a second later.
        assertTrue(AppRunner.waitUntil(() -> "nouveau1".equals(SharedPreferencesUtility.getAccountConnexion(home)[1])));
        home.onBackPressed();
        assertTrue(LoginTest.crouton(home, "Votre mot de passe a été modifié."));
        // 1.5 s covers the screen's own delayed back press, so the fragment is expected to be gone
        // afterwards.
        AppRunner.idleFor(1500);
        assertNull(shown(home, ModifPasswordFragment.class));
        // The next silent log-in sends the new password.
        assertEquals("nouveau1", SharedPreferencesUtility.getAccountConnexion(home)[1]);

        // The shop now takes the new password only.
        logOut(home);
        drawer(home, MENU_LOGIN_ID, -1);
        // The old password no longer works, so the user stays disconnected.
        LoginTest.logIn(home, email, password);
        assertFalse(home.isUserConnected());
        LoginTest.logIn(home, email, "nouveau1");
        assertTrue(home.isUserConnected());
    }

    @Test
    public void newslettersListAndSubscribe() {
        BaseFragmentActivity home = LoginTest.startLoggedIn();
        drawer(home, MENU_PROFILE_ID, MENU_PROFILE_NEWSLETTERS_ID);
        String partners = "Les offres sélectionnées chez nos partenaires", flash = "Une alerte à chaque nouvelle vente flash";
        // The check boxes are built only once the list has loaded, so the test waits for one of
        // them before reading any state.
        assertTrue(AppRunner.waitUntil(() -> newsletterBox(home, partners) != null));
        assertNotNull(newsletterBox(home, "Nos bons plans et nouveautés chaque semaine"));
        assertFalse(newsletterBox(home, partners).isChecked());
        assertTrue(newsletterBox(home, flash).isChecked());

        // Each click sends a change on its own. Waiting for the confirmation crouton before the
        // next click keeps the two updates from overlapping.
        newsletterBox(home, partners).performClick();
        assertTrue(LoginTest.crouton(home, "Vos abonnements ont été mis à jour."));
        newsletterBox(home, flash).performClick();
        assertTrue(LoginTest.crouton(home, "Vos abonnements ont été mis à jour."));

        // What the shop now holds, as a new visit of the screen shows it.
        drawer(home, MENU_PROFILE_ID, MENU_PROFILE_NEWSLETTERS_ID);
        assertTrue(AppRunner.waitUntil(() -> newsletterBox(home, partners) != null));
        assertTrue(newsletterBox(home, partners).isChecked());
        assertFalse(newsletterBox(home, flash).isChecked());
    }

    // ------------------------------------------------------------------ helpers

    static EditText field(BaseFragmentActivity home, int id) {
        // This assumes a ProfilFragment is shown; otherwise getView() is reached on null and
        // throws.
        return (EditText) shown(home, ProfilFragment.class).getView().findViewById(id);
    }

    /** Types the old and the new password twice, and taps the button. */
    static void fill(View v, String old, String pw, String pw2) {
        ((EditText) v.findViewById(R.id.input_oldpassword)).setText(old);
        ((EditText) v.findViewById(R.id.input_newpassword)).setText(pw);
        ((EditText) v.findViewById(R.id.input_renewpassword)).setText(pw2);
        v.findViewById(R.id.btn_creation_compte).performClick();
        AppRunner.waitUntil(() -> true);
    }

    /** Has the shop create a customer, as account creation does. */
    static void createCustomer(BaseFragmentActivity home, String email, String password) {
        // The same name/value form that account creation sends. The birth date is written as
        // yyyyMMdd.
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("gender", "M"));
        form.add(new BasicNameValuePair("firstname", "Luc"));
        form.add(new BasicNameValuePair("lastname", "Petit"));
        form.add(new BasicNameValuePair("email", email));
        form.add(new BasicNameValuePair("password", password));
        form.add(new BasicNameValuePair("birthdate", "19851010"));
        // A one-element array lets the anonymous callback write a flag that the enclosing method
        // can read, because captured locals must be effectively final.
        boolean[] done = {false};
        Constants.getAccountInstance().network_helper.createAccount(home, new ACLAsyncTaskCompleteCallback<ACLApiResult<Customer>>() {
            @Override
            public void onResult(ACLApiResult<Customer> result) {
                // Only a non-null result with status code 1 counts as success. onError leaves the
                // flag false, so the wait at the end fails the test.
                done[0] = result.getResult() != null && result.getResult().getStatusCode() == 1;
            }

            @Override
            public void onError() {
            }
        }, form);
        assertTrue(AppRunner.waitUntil(() -> done[0]));
    }

    static void logOut(BaseFragmentActivity home) {
        drawer(home, MENU_LOGOUT_ID, -1);
        // Logging out asks for confirmation in a dialog, and the confirm button of the latest
        // dialog is clicked.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm_logout).performClick();
        assertTrue(AppRunner.waitUntil(() -> !home.isUserConnected()));
    }

    /** The newsletter check box with that text on the shown newsletters screen, or null. */
    static CheckBox newsletterBox(BaseFragmentActivity home, String text) {
        NewslettersFragment f = shown(home, NewslettersFragment.class);
        // Returns null both when the newsletters screen is not shown and when its view is not
        // built yet, so callers can poll on it.
        if (f == null || f.getView() == null)
            return null;
        ViewGroup boxes = (ViewGroup) f.getView().findViewById(R.id.checkbox_container);
        // The search is linear over the container's children, each cast to CheckBox. With
        // duplicate labels the first match wins.
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (text.equals(((CheckBox) boxes.getChildAt(i)).getText().toString()))
                return (CheckBox) boxes.getChildAt(i);
        return null;
    }
}
