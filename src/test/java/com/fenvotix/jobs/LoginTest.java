package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.HomeFragment;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.model.account.Addresses;
import com.fenvotix.model.account.Wishlist;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.widgets.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        forgetSession();
    }

    static final int MENU_PROFILE_ID = 600, MENU_PROFILE_COORD_ID = 601, MENU_PROFILE_DELIVERY_ID = 602,
            MENU_PROFILE_PASSWORD_ID = 603, MENU_PROFILE_NEWSLETTERS_ID = 604, MENU_LOGOUT_ID = 1001, MENU_LOGIN_ID = 1002;
    static final String EMAIL = "client@shop.example", PASSWORD = "secret1";

    @Test
    public void logInFromAccountEntryOpensAccountMenu() {
        BaseFragmentActivity home = start();
        drawer(home, MENU_PROFILE_ID, -1);
        logIn(home, EMAIL, PASSWORD);

        assertNull(shown(home, IdentificationFragment.class));
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.left_drawer);
        // The drawer is asked to slide open (Robolectric draws nothing, so it never slides) on the account menu.
        assertNotNull(shown(home, HomeFragment.class));
        assertTrue(list.isGroupExpanded(group(list, MENU_PROFILE_ID)));
        List<String> entries = drawerTexts(home);
        assertTrue(entries.toString(), entries.contains("Bonjour Jean") && entries.contains("Se déconnecter"));
        assertTrue(entries.contains("Mes coordonnées"));
        List<String> lists = new ArrayList<>();
        for (Wishlist w : Constants.getAccountInstance().getWishlists().values())
            lists.add(w.getName());
        assertTrue(lists.toString(), lists.contains("Ma liste") && lists.contains("Cadeaux"));
        assertEquals(EMAIL, Constants.getAccountInstance().getCustomer().getEmail());
        // the cart is joined to the account by its own call, which may answer after the rest
        assertTrue(AppRunner.waitUntil(() -> CartUtility.CART.getHeader().getUser_id() == 100001));
    }

    @Test
    public void logInRefusesWrongPasswordAndEmptyFields() {
        BaseFragmentActivity home = start();
        drawer(home, MENU_LOGIN_ID, -1);
        IdentificationFragment login = shown(home, IdentificationFragment.class);
        View v = login.getView();

        v.findViewById(R.id.btn_login_identification).performClick();
        assertEquals("Champ obligatoire", ((EditText) v.findViewById(R.id.input_login_identification)).getError().toString());
        assertEquals("Champ obligatoire", ((EditText) v.findViewById(R.id.input_password_identification)).getError().toString());

        logIn(home, EMAIL, "wrong-password");
        TextView error = (TextView) v.findViewById(R.id.label_error_identification);
        assertTrue(AppRunner.waitUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("Identifiant ou mot de passe incorrect.", error.getText().toString());
        assertEquals("", ((EditText) v.findViewById(R.id.input_password_identification)).getText().toString());
        assertFalse(home.isUserConnected());
        assertNotNull(shown(home, IdentificationFragment.class));
    }

    @Test
    public void lostPasswordSendsMailOrSaysEmailUnknown() {
        BaseFragmentActivity home = start();
        drawer(home, MENU_LOGIN_ID, -1);
        View v = shown(home, IdentificationFragment.class).getView();
        v.findViewById(R.id.btn_mdp_oublie).performClick();
        assertEquals("Veuillez saisir votre adresse e-mail.",
                ((EditText) v.findViewById(R.id.input_login_identification)).getError().toString());

        ((TextView) v.findViewById(R.id.input_login_identification)).setText(EMAIL);
        v.findViewById(R.id.btn_mdp_oublie).performClick();
        assertTrue(crouton(home, "Un e-mail vous a été envoyé pour choisir un nouveau mot de passe."));
        assertNull(shown(home, IdentificationFragment.class));

        drawer(home, MENU_LOGIN_ID, -1);
        v = shown(home, IdentificationFragment.class).getView();
        ((TextView) v.findViewById(R.id.input_login_identification)).setText("nobody@shop.example");
        v.findViewById(R.id.btn_mdp_oublie).performClick();
        assertTrue(crouton(home, "Aucun compte n'est associé à cette adresse e-mail."));
    }

    @Test
    public void expiredSessionCountsAsLoggedOutAndResumeLogsInAgain() {
        BaseFragmentActivity home = start();
        drawer(home, MENU_LOGIN_ID, -1);
        logIn(home, EMAIL, PASSWORD);
        assertTrue(home.isUserConnected());

        // An end date not in the server's form counts as no session.
        Constants.getAccountInstance().getAuthentification().setExpiration_date("2099-01-01");
        assertFalse(home.isUserConnected());
        // Time passes beyond the session's end.
        Constants.getAccountInstance().getAuthentification().setExpiration_date("Mon, 01 Jan 2024 00:00:00 GMT");
        assertFalse(home.isUserConnected());
        drawer(home, MENU_PROFILE_ID, -1);
        IdentificationFragment login = shown(home, IdentificationFragment.class);
        assertNotNull(login);
        login.dismiss();

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertTrue(AppRunner.waitUntil(home::isUserConnected));
        assertTrue(AppRunner.waitUntil(() -> Constants.getAccountInstance().getCustomer() != null));
        assertTrue(AppRunner.waitUntil(() -> drawerTexts(home).contains("Se déconnecter")));
    }

    @Test
    public void logOutAfterConfirmationWipesSessionAndGoesHome() {
        BaseFragmentActivity home = start();
        drawer(home, MENU_LOGIN_ID, -1);
        logIn(home, EMAIL, PASSWORD);

        drawer(home, MENU_LOGOUT_ID, -1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_cancel_logout).performClick();
        assertTrue(home.isUserConnected());

        String token = Constants.getAccountInstance().getToken_id();
        drawer(home, MENU_LOGOUT_ID, -1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_confirm_logout).performClick();
        assertTrue(AppRunner.waitUntil(() -> !home.isUserConnected()));
        // The shop has closed the session too: its token is refused.
        Addresses[] refused = {null};
        Constants.getAccountInstance().network_helper.getDeliveryAddresses(home, new ACLAsyncTaskCompleteCallback<ACLApiResult<Addresses>>() {
            @Override
            public void onResult(ACLApiResult<Addresses> result) {
                refused[0] = result.getResult();
            }

            @Override
            public void onError() {
            }
        }, token, false, "");
        assertTrue(AppRunner.waitUntil(() -> refused[0] != null));
        assertEquals(401, refused[0].getStatusCode());
        assertNull(Constants.getAccountInstance().getCustomer());
        assertNull(SharedPreferencesUtility.getPw(home));
        assertNull(SharedPreferencesUtility.getAccountConnexion(home)[0]);
        assertNull(SharedPreferencesUtility.getAccountConnexion(home)[1]);
        assertNull(SharedPreferencesUtility.getAccountAuthentification(home, "sharedPref:key_account_auth"));
        assertNotNull(shown(home, HomeFragment.class));
        assertTrue(drawerTexts(home).contains("Se connecter"));
    }

    // ------------------------------------------------------------------ helpers shared by the account tests

    /** Types the log-in and password into the shown log-in dialog and taps its log-in button. */
    static void logIn(BaseFragmentActivity home, String email, String password) {
        IdentificationFragment login = shown(home, IdentificationFragment.class);
        ((TextView) login.getView().findViewById(R.id.input_login_identification)).setText(email);
        ((TextView) login.getView().findViewById(R.id.input_password_identification)).setText(password);
        login.getView().findViewById(R.id.btn_login_identification).performClick();
        AppRunner.waitUntil(() -> shown(home, IdentificationFragment.class) == null
                || login.getView().findViewById(R.id.label_error_identification).getVisibility() == View.VISIBLE);
    }

    /**
     * Starts the app. The activity's resources (appcompat's TintResources) load framework drawable
     * classes through the JVM's class loader, which under Robolectric holds android-all outside the
     * sandbox: a ProgressDialog's spinner then fails. One ProgressBar made through the sandbox
     * first leaves the spinner's drawable class in the framework's shared constructor cache.
     */
    static BaseFragmentActivity start() {
        BaseFragmentActivity home = AppRunner.start();
        new ProgressBar(RuntimeEnvironment.getApplication());
        return home;
    }

    /**
     * After each test: the next test's app starts as a new process would, without the session and
     * the Croutons this one left in the app's statics (the stored session is wiped between tests,
     * and the Croutons would wait for a looper that is reset).
     */
    static void forgetSession() {
        Constants.getAccountInstance().deconnectUser();
        Crouton.cancelAllCroutons();
    }

    /** Starts the app and logs the seeded customer in from the drawer. */
    static BaseFragmentActivity startLoggedIn() {
        BaseFragmentActivity home = start();
        drawer(home, MENU_LOGIN_ID, -1);
        logIn(home, EMAIL, PASSWORD);
        assertTrue(home.isUserConnected());
        return home;
    }

    static int group(ExpandableListView list, int groupId) {
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++)
            if (ad.getGroupId(g) == groupId)
                return g;
        throw new AssertionError("no drawer entry " + groupId);
    }

    /**
     * Clicks a drawer entry as the user does: a group, or (childId >= 0) an entry inside it. A group
     * goes to the drawer's own click handler and then opens or closes as the list does on a click,
     * without the list's scroll animation (it never ends under Robolectric's clock).
     */
    static void drawer(BaseFragmentActivity home, int groupId, int childId) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.left_drawer);
        int g = group(list, groupId);
        if (childId < 0) {
            home.selectItem(g);
            if (list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount()
                    && !list.collapseGroup(g))
                list.expandGroup(g);
        } else {
            list.expandGroup(g);
            ExpandableListAdapter ad = list.getExpandableListAdapter();
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                if (ad.getChildId(g, c) == childId)
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), childId);
        }
        AppRunner.waitUntil(() -> true);
    }

    /** Texts of the drawer's rows, header included, as the user sees them scrolling. */
    static List<String> drawerTexts(BaseFragmentActivity home) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.left_drawer);
        List<String> out = new ArrayList<>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            out.addAll(AppRunner.texts(ad.getView(i, null, list)));
        return out;
    }

    static boolean crouton(BaseFragmentActivity a, String text) {
        return AppRunner.crouton(a, text);
    }

    /** The shown fragment of the given type, or null. */
    static <T> T shown(BaseFragmentActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f != null && type.isInstance(f) && f.isAdded() && !f.isRemoving())
                return type.cast(f);
        return null;
    }
}
