/*
 * Drives the app's start-up under Robolectric against a stub server. Most tests run the whole
 * launch to the home activity with AppRunner.start(); the others build SplashActivity by hand and
 * follow the pop-up or interstitial it shows. System properties named stubserver.* are set before
 * launch to pick the bootstrap and interstitial cases, and credentials saved in shared preferences
 * decide whether a silent log-in is tried. Checks read the home fragment, the drawer adapter's
 * group labels and header count, and the cart badge. The @After method resets the properties and
 * the shared account so that each test starts logged out.
 */
package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.activities.InterstitialActivity_;
import com.fenvotix.activities.SplashActivity;
import com.fenvotix.adapters.NavExpandableDrawerAdapter;
import com.fenvotix.fragment.HomeFragment_;
import com.fenvotix.util.SharedPreferencesUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Start-up: launcher, bootstrap pop-ups, silent log-in, interstitial, then the home screen. */
@RunWith(AppTestRunner.class)
public class StartUpTest {

    /** Each start is a new process on a device: no account or switch is left from the one before. */
    @After
    public void newProcess() {
        // System properties live for the whole JVM, so a value set by one test would still be seen
        // by the next test's launch.
        System.clearProperty("stubserver.bootstrap");
        System.clearProperty("stubserver.interstitial");
        // The account returned by Constants is static shared state, so disconnecting it keeps one
        // test's log-in out of the next.
        Constants.getAccountInstance().deconnectUser();
        // Set back to true so every test starts with the same silent_auth_OK value, whatever an
        // earlier run left in it.
        Constants.silent_auth_OK = true;
    }

    @Test
    public void firstStartReachesHomeWithDrawerAndCartBadge() {
        // No credentials are stored, so the launch must reach home with the logged-out drawer.
        BaseFragmentActivity home = AppRunner.start();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment_);
        assertTrue(AppRunner.texts(home.findViewById(R.id.fragment_container)).contains("Tout le catalogue"));
        // The last group reads "Se connecter" only while nobody is logged in. The silent log-in
        // test expects "Se déconnecter" in the same place.
        assertEquals(Arrays.asList("Accueil", "Catalogue", "Listes d'envies", "Historique", "Mon compte",
                "Commandes et retours", "Contact et infos", "Se connecter"), groups(home));
        // There are no header views yet. The header with the customer's name only appears after a
        // log-in, where the next test counts 1.
        assertEquals(0, drawer(home).getHeaderViewsCount());
        // the cart the application created at start is empty: the badge shows 0 on the cart icon
        assertEquals("0", home.getCount());
        assertNotNull(home.findViewById(R.id.action_cart));
    }

    @Test
    public void storedCredentialsLogInSilently() {
        // Saving an e-mail and password before start makes the launch try a silent log-in. The
        // stub server accepts this pair, as the asserted customer e-mail shows.
        SharedPreferencesUtility.saveAccountConnexion(RuntimeEnvironment.getApplication(), "client@shop.example", "secret1");
        BaseFragmentActivity home = AppRunner.start();
        assertEquals("client@shop.example", Constants.getAccountInstance().getCustomer().getEmail());
        List<String> groups = groups(home);
        assertEquals("Se déconnecter", groups.get(groups.size() - 1));
        assertEquals(1, drawer(home).getHeaderViewsCount());
        assertEquals("Bonjour Jean", ((TextView) home.findViewById(R.id.text_full_name)).getText().toString());
        NavExpandableDrawerAdapter adapter = (NavExpandableDrawerAdapter) drawer(home).getExpandableListAdapter();
        // The wishlists are the children of the "Listes d'envies" group. That group is found by
        // its label, not by a fixed position.
        int lists = groups.indexOf("Listes d'envies");
        assertEquals("Cadeaux", adapter.getChild(lists, 0).getLabel());
        assertEquals("Ma liste", adapter.getChild(lists, 1).getLabel());
    }

    @Test
    public void refusedStoredCredentialsGoHomeLoggedOut() {
        // The same e-mail with a password the server refuses. The app must still reach home logged
        // out and drop the stored credentials, which the null at index 0 checks.
        SharedPreferencesUtility.saveAccountConnexion(RuntimeEnvironment.getApplication(), "client@shop.example", "wrong");
        BaseFragmentActivity home = AppRunner.start();
        List<String> groups = groups(home);
        assertEquals("Se connecter", groups.get(groups.size() - 1));
        assertNull(SharedPreferencesUtility.getAccountConnexion(home)[0]);
        // The auth_failed text is searched for in the whole decor view of the window, not only in
        // the fragment container.
        assertTrue(AppRunner.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.auth_failed)));
    }

    @Test
    public void blockingBootstrapPopUpQuits() {
        // In the "blocking" case the splash must stay put: no next activity is started after
        // idling, and only the neutral "Quitter" button ends it.
        System.setProperty("stubserver.bootstrap", "blocking");
        SplashActivity splash = launch();
        AlertDialog popUp = popUp();
        // Advances the app's clocks by 5000 ms, so any timer that could move past the splash has
        // had time to fire.
        AppRunner.idleFor(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Quitter", popUp.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        popUp.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(AppRunner.waitUntil(splash::isFinishing));
    }

    @Test
    public void nonBlockingBootstrapPopUpGoesOn() {
        // In the "nonblocking" case the same neutral button only dismisses the pop-up, and the
        // launch goes on to a BaseFragmentActivity.
        System.setProperty("stubserver.bootstrap", "nonblocking");
        SplashActivity splash = launch();
        popUp().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(after(splash) instanceof BaseFragmentActivity);
    }

    @Test
    public void interstitialShownWhenTheServerHasOne() {
        System.setProperty("stubserver.interstitial", "true");
        Activity inter = after(launch());
        assertTrue(inter instanceof InterstitialActivity_);
        // the image loader shows its stub image first, then the server's picture
        ImageView image = inter.findViewById(R.id.interstitial_image);
        Drawable.ConstantState stub = inter.getDrawable(R.drawable.sta_defaut_vignette_big).getConstantState();
        // Comparing constant states tells the placeholder apart from the downloaded picture. The
        // wait ends only when the drawable set differs from the stub's.
        assertTrue(AppRunner.waitUntil(() -> image.getDrawable() != null && image.getDrawable().getConstantState() != stub));
        inter.findViewById(R.id.interstitial_close).performClick();
        // Closing the interstitial must hand over to the home activity with HomeFragment_ in its
        // container.
        BaseFragmentActivity home = AppRunner.next(inter);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment_);
    }

    private static SplashActivity launch() {
        // Starts the stub server first, then builds the splash and runs it through create, start
        // and resume with setup().
        StubServer.start();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static AlertDialog popUp() {
        // Polls until a dialog has been recorded. getLatestAlertDialog keeps returning a dialog
        // after it is dismissed, so isShowing is checked as well.
        assertTrue(AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popUp.isShowing());
        return popUp;
    }

    /** Every request names the device in its user agent, also a model whose name holds two spaces. */
    @Test
    public void deviceNameWithTwoSpacesGoesInTheUserAgent() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        // The model has two spaces between its words. The expected agent fragment has single
        // spaces, so the double space must not reach the agent.
        ShadowBuild.setModel("Acme  One");
        Field agent = Constants.class.getDeclaredField("CUSTOM_USER_AGENT");
        agent.setAccessible(true);
        // Clearing the cached field by reflection makes getCustomUserAgent rebuild it from the
        // build values just set, instead of returning one built by an earlier test.
        agent.set(null, null); // built once per process
        // The agent itself is passed as the failure message, so a mismatch shows what was built.
        assertTrue(Constants.getCustomUserAgent(), Constants.getCustomUserAgent().contains("/Acme One /ANDROID/"));
    }

    /** The activity the given one goes on to, once the app's timers and calls let it. */
    private static Activity after(Activity from) {
        // A one-cell array lets the lambda hand the found activity out, since a lambda cannot
        // assign a local variable.
        Activity[] next = {null};
        AppRunner.waitUntil(() -> {
            next[0] = AppRunner.next(from);
            if (next[0] == null) {
                AppRunner.idleFor(20); // the app's timers keep pace with its calls, as on a phone
            }
            // The result of waitUntil is ignored. On timeout next[0] stays null, and the caller's
            // instanceof assertion then fails.
            return next[0] != null;
        });
        return next[0];
    }

    private static ExpandableListView drawer(BaseFragmentActivity home) {
        return (ExpandableListView) home.findViewById(R.id.left_drawer);
    }

    private static List<String> groups(BaseFragmentActivity home) {
        // Collects the drawer's group labels in adapter order, which the tests compare whole or by
        // position.
        NavExpandableDrawerAdapter adapter = (NavExpandableDrawerAdapter) drawer(home).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            out.add(adapter.getGroup(i).getLabel());
        }
        return out;
    }
}
