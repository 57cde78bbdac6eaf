/*
 * Exercises the drawer's contact and information entries for a logged-in user: calling customer
 * service with and without telephony, the web pages for ideas, terms and privacy, rating and
 * sharing through intents, the free-returns dialog and how the in-app web view routes its links.
 * Every test starts through OrdersTest.startLoggedIn and reaches a screen through entry, which
 * opens the group and taps an item. Intents are read back from the activity's Robolectric shadow
 * rather than launched.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.OrdersTest.croutonShows;
import static com.fenvotix.jobs.OrdersTest.drawer;
import static com.fenvotix.jobs.OrdersTest.openGroup;
import static com.fenvotix.jobs.OrdersTest.shown;
import static com.fenvotix.jobs.OrdersTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.ContactFragment;
import com.fenvotix.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ContactAndWebTest {

    /**
     * Ids given to OrdersTest's drawer helpers; entry opens MENU_CONTACT_ID for every item, so the
     * 90x information entries are reached through that same group.
     */
    static final int MENU_CONTACT_ID = 800, MENU_CONTACT_CALL_ID = 801, MENU_CONTACT_IDEAS_ID = 802,
            MENU_CONTACT_RATE_ID = 803, MENU_CONTACT_SHARE_ID = 804, MENU_INFOS_CGV_ID = 902,
            MENU_INFOS_CONFIDENTIALITY_ID = 903, MENU_INFOS_FREE_RETURN_ID = 905;

    @Test
    public void customerServiceIsCalledFromTheContactScreen() {
        BaseFragmentActivity a = startLoggedIn();
        // The telephony feature is set before the screen opens, so its check sees it.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ContactFragment contact = entry(a, MENU_CONTACT_CALL_ID, ContactFragment.class);
        assertTrue(AppRunner.texts(contact.getView()).contains(a.getString(R.string.text_contact_support)));

        contact.getView().findViewById(R.id.img_call_sav).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is the contact message followed by the support number.
        assertEquals(a.getString(R.string.contact_us_msg) + " 0199000001", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Oui"
        AppRunner.waitUntil(() -> true);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number in the title is the one dialled.
        assertEquals("tel:0199000001", call.getDataString());
    }

    @Test
    public void deviceWithoutTelephonySaysCallingIsUnavailable() {
        BaseFragmentActivity a = startLoggedIn();
        // Without telephony, tapping call shows a message and starts no activity.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        ContactFragment contact = entry(a, MENU_CONTACT_CALL_ID, ContactFragment.class);
        contact.getView().findViewById(R.id.img_call_sav).performClick();
        assertTrue(croutonShows(a, a.getString(R.string.calling_unavailable)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ideasTermsAndPrivacyOpenInTheWebPage() {
        BaseFragmentActivity a = startLoggedIn();
        assertEquals("https://feedback.example/", pageOf(entry(a, MENU_CONTACT_IDEAS_ID, WebFragment.class)));
        // The terms page URL is checked as a literal, while the privacy page is compared with the
        // value from ConstantsWeb.
        assertEquals("https://m.shop.example/Legal/legals?type=CGV&x-rdc-app=android",
                pageOf(entry(a, MENU_INFOS_CGV_ID, WebFragment.class)));
        assertEquals(ConstantsWeb.getConfidentialityUrl(), pageOf(entry(a, MENU_INFOS_CONFIDENTIALITY_ID, WebFragment.class)));
    }

    @Test
    public void rateOpensTheAppInTheStore() {
        BaseFragmentActivity a = startLoggedIn();
        // No screen is passed: this entry starts another activity instead of a fragment.
        entry(a, MENU_CONTACT_RATE_ID, null);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvotix", store.getDataString());
    }

    @Test
    public void shareSendsTheAppLinkThroughAChooser() {
        BaseFragmentActivity a = startLoggedIn();
        entry(a, MENU_CONTACT_SHARE_ID, null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent sits inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Je vous recommande cette application : https://play.google.com/store/apps/details?id=com.fenvotix",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void freeReturnsAreExplained() {
        BaseFragmentActivity a = startLoggedIn();
        entry(a, MENU_INFOS_FREE_RETURN_ID, null);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(a.getString(R.string.free_return), shadowOf(info).getTitle().toString());
        assertEquals(a.getString(R.string.free_return_message), shadowOf(info).getMessage().toString());
    }

    @Test
    public void pdfLinkOfAWebPageOpensOutsideTheAppAndOtherLinksStayInIt() {
        BaseFragmentActivity a = startLoggedIn();
        WebView web = (WebView) entry(a, MENU_INFOS_CGV_ID, WebFragment.class).getView().findViewById(R.id.webview_compontent);
        // The page's links, as the web view hands them to the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/docs/cgv.pdf"));
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://m.shop.example/docs/cgv.pdf", pdf.getDataString());

        // Other links also return true, but the app loads them in the same web view and starts no
        // activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/Legal/legals?type=HELP"));
        assertEquals("http://m.shop.example/Legal/legals?type=HELP", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Taps an entry of the contact and information group; returns the screen it opens, if one is asked for. */
    static <T> T entry(BaseFragmentActivity a, int id, Class<T> screen) {
        // Opens the group first, then taps the item; with a null screen it returns straight away,
        // otherwise it waits until that fragment is shown and fails the test if it never appears.
        openGroup(a, MENU_CONTACT_ID);
        drawer(a, MENU_CONTACT_ID, id);
        if (screen == null)
            return null;
        assertTrue(AppRunner.waitUntil(() -> shown(a, screen) != null));
        return shown(a, screen);
    }

    static String pageOf(WebFragment page) {
        // The page is read as the last URL the fragment's web view was asked to load.
        return shadowOf((WebView) page.getView().findViewById(R.id.webview_compontent)).getLastLoadedUrl();
    }
}
