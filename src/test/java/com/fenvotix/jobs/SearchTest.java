/*
 * Robolectric tests of the search features: typing with autocomplete, search history, an account's
 * saved searches, grid and list results, voice and barcode input, scanned QR links, deep links,
 * and the empty, unknown and failing cases. Tests start the app with AppRunner and then type into
 * the action bar's search field, fire its search action, inject activity results or call
 * loadWebUri. They poll with AppRunner.waitUntil and check counts, offers and texts through
 * HomeTest's helpers. rows() flattens the expandable autocomplete list into strings, with "#"
 * marking a group header, and tap() maps a group and child back to a flat position. The
 * RecordingWebView shadow keeps the last WebView that loaded a URL, so QR tests can play the web
 * page's part.
 */
package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.activities.SplashActivity;
import com.fenvotix.fragment.HomeFragment_;
import com.fenvotix.fragment.SearchFragment;
import com.fenvotix.fragment.SearchResultFragment;
import com.fenvotix.util.SharedPreferencesUtility;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Keyword search, autocomplete, history, saved searches, results, voice, scan and deep links. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    @After
    public void logOut() {
        // Disconnecting here keeps a login made by one test, such as the saved-search test, from
        // reaching the next one.
        Constants.getAccountInstance().deconnectUser();
    }

    @Test
    public void autocompleteOffersKeywordsCategoriesAndBrands() {
        BaseFragmentActivity home = AppRunner.start();
        type(home, "son");
        // The brands group is the last one to be built, so its header means the whole list is
        // present.
        assertTrue(AppRunner.waitUntil(() -> rows(home).contains("#Marques")));
        List<String> rows = rows(home);
        // Headers carry a "#" prefix. Here the keywords group holds "son" and "sonora", followed
        // by the categories header.
        assertEquals(Arrays.asList("#Mots-clés", "son", "sonora", "#Catégories", "Home cinéma"), rows.subList(0, 5));
        assertEquals(Arrays.asList("#Marques", "Sonora"), rows.subList(rows.size() - 2, rows.size()));
        // Taps the first entry of the group at index 2. The search it starts finds the two
        // products, including the Sonora headset.
        tap(home, 2, 0);
        assertTrue(HomeTest.results(home, "2  produits"));
        assertTrue(HomeTest.shown(home).contains("Casque audio sans fil Sonora"));
    }

    @Test
    public void resultsInGridAndListOpenTheOffer() {
        BaseFragmentActivity home = AppRunner.start();
        type(home, "e");
        // Fires the keyboard's search action, as pressing the search key would.
        home.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(HomeTest.results(home, "15  produits"));
        GridView grid = (GridView) home.findViewById(R.id.gridView2);
        ListView list = (ListView) home.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The adapter already counts all 15 offers, although only the first page of 14 has been
        // received.
        assertEquals(15, grid.getAdapter().getCount());
        // pages hold 14: the last offer comes with the second, asked for as the grid scrolls down to it
        grid.setSelection(14);
        // Without this idle, getView(14) could run before the grid has asked for the second page.
        AppRunner.idleFor(100); // the frame that lays the grid out again
        // The view for position 14 is built on demand and rechecked until it shows the last offer.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(grid.getAdapter().getView(14, null, grid)).contains("Haltères Zenia 2 x 5 kg")));
        // The toggle hides the grid and shows the list with the same results.
        home.findViewById(R.id.button_type_view).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(AppRunner.texts(list.getAdapter().getView(0, null, list)).contains("ou en 3 fois 166€33"));
        // Position 2 of the list is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(HomeTest.offer(home, "Téléviseur LED Lumina 65 pouces 4K"));
    }

    @Test
    public void historyRepeatsAPastSearch() {
        BaseFragmentActivity home = AppRunner.start();
        type(home, "baskets");
        home.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(HomeTest.results(home, "2  produits"));
        home.loadHome();
        focusSearch(home);
        // Back on the home screen, focusing the search field lists the recent searches instead of
        // suggestions.
        assertTrue(AppRunner.waitUntil(() -> rows(home).equals(Arrays.asList("#Recherches récentes", "baskets"))));
        tap(home, 0, 0);
        assertTrue(HomeTest.results(home, "2  produits"));
        assertTrue(HomeTest.shown(home).contains("Baskets Runa blanches pointure 43"));
    }

    @Test
    public void savedSearchOfTheAccountOpensItsResults() {
        // Credentials stored before start let the app open with that account. The account's saved
        // search then appears as the only entry.
        SharedPreferencesUtility.saveAccountConnexion(RuntimeEnvironment.getApplication(), "client@shop.example", "secret1");
        BaseFragmentActivity home = AppRunner.start();
        focusSearch(home);
        // the saved searches group has no title
        assertTrue(AppRunner.waitUntil(() -> rows(home).equals(Arrays.asList("#", "Téléviseurs Lumina"))));
        tap(home, 0, 0);
        assertTrue(HomeTest.results(home, "3  produits"));
        assertTrue(HomeTest.shown(home).contains("Téléviseur LED Lumina 55 pouces 4K argent"));
    }

    @Test
    public void voiceSearchFillsTheFieldAndSearches() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "Recognizer";
        // Registers a fake recognizer activity so the package manager resolves the speech intent
        // when the speak button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.img_btn_speak).performClick();
        // Robolectric records the activity started for a result instead of launching it. The test
        // answers that intent itself at receiveResult.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent spoken = new Intent();
        spoken.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("baskets")));
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, spoken);
        // The recognized text only fills the field and opens the search screen; the search is
        // fired separately below.
        assertTrue(AppRunner.waitUntil(() -> HomeTest.current(home) instanceof SearchFragment && HomeTest.current(home).isResumed()));
        assertEquals("baskets", home.getSearchEdit().getText().toString());
        home.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(HomeTest.results(home, "2  produits"));
    }

    @Test
    public void scannedBarcodeSearchesItsProduct() {
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.img_btn_qrscan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.fenvotix.SCAN", scan.getAction());
        Intent code = new Intent();
        // The scanner's result is passed back as the SCAN_RESULT extra, just as a scanning app
        // would return it.
        code.putExtra("SCAN_RESULT", "3700000000127");
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, code);
        assertTrue(HomeTest.results(home, "1  produit"));
        assertTrue(HomeTest.shown(home).contains("Baskets Runa blanches pointure 42"));
    }

    /** A QR code holding a link: the app follows its redirects, then its web view hands the mobile link on. */
    @Test
    @Config(shadows = RecordingWebView.class)
    public void scannedQrCodeOpensItsLink() {
        BaseFragmentActivity home = scanLink("http://qr.shop.example/fiche-produit/NEX-X5-B");
        assertNull(RecordingWebView.last); // the redirects are followed off the main thread
        assertTrue(AppRunner.waitUntil(() -> RecordingWebView.last != null));
        WebView web = RecordingWebView.last;
        // After the redirects, the page loaded is the mobile-detect address, with the link's path
        // passed in the uri parameter.
        assertEquals("http://www.shop.example/mobile-detect/?uri=fiche-produit/NEX-X5-B", shadowOf(web).getLastLoadedUrl());
        // the mobile-detect page sends the browser on to the mobile site
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/fiche-produit/NEX-X5-B?uri=fiche-produit/NEX-X5-B");
        assertTrue(HomeTest.offer(home, "Smartphone Nexa X5 64 Go bleu"));
    }

    /** A link to another site is refused, even when its address names the shop. */
    @Test
    @Config(shadows = RecordingWebView.class)
    public void scannedQrCodeToAnotherSiteIsRefused() {
        BaseFragmentActivity home = scanLink("http://other.example/page?from=www.shop.example");
        assertTrue(AppRunner.crouton(home, home.getString(R.string.loading_link_error)));
        // No web view was asked to load anything.
        assertNull(RecordingWebView.last);
        // Clears pending croutons so none is still on screen during a following test.
        Crouton.cancelAllCroutons();
    }

    /** Scans a QR code holding the given link; no web view has loaded a page yet. */
    private static BaseFragmentActivity scanLink(String link) {
        // last is static, so it is reset before each scan; otherwise a web view from an earlier
        // test would satisfy the checks.
        RecordingWebView.last = null;
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.img_btn_qrscan).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent code = new Intent();
        code.putExtra("SCAN_RESULT", link);
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, code);
        return home;
    }

    @Test
    public void deepLinksOpenOfferSelectionAndSearch() {
        // The app's own scheme with a product path opens that offer straight away.
        BaseFragmentActivity home = startWith("m-commerce.rdc://fiche-produit/NEX-X5-B");
        assertTrue(HomeTest.offer(home, "Smartphone Nexa X5 64 Go bleu"));
        home.loadWebUri("http://m.shop.example/selection/12");
        // A selection link and a search-result link of the mobile site open the matching result
        // lists.
        assertTrue(HomeTest.results(home, "5  produits"));
        home.loadWebUri("http://m.shop.example/resultat-recherche?search[s]=baskets");
        assertTrue(HomeTest.results(home, "2  produits"));
        assertTrue(HomeTest.shown(home).contains("Baskets Runa blanches pointure 42"));
    }

    @Test
    public void linkToTheMobileSiteRootStaysOnHome() {
        BaseFragmentActivity home = AppRunner.start();
        home.loadWebUri("http://m.shop.example/");
        AppRunner.idleFor(100);
        // After a short idle the home fragment is still current: the site root opens nothing else.
        assertTrue(HomeTest.current(home) instanceof HomeFragment_);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void emptySearchFieldAsksForKeywords() {
        BaseFragmentActivity home = AppRunner.start();
        focusSearch(home);
        home.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty field still opens the results screen, which shows the no-product message with
        // the grid hidden.
        assertTrue(AppRunner.waitUntil(() -> HomeTest.current(home) instanceof SearchResultFragment
                && HomeTest.shown(home).contains("Aucun produit ne correspond à votre recherche.")));
        assertEquals(View.GONE, home.findViewById(R.id.gridView2).getVisibility());
    }

    @Test
    public void wordWithoutSuggestionDoesNotSearch() {
        BaseFragmentActivity home = AppRunner.start();
        type(home, "zzzz");
        // With no suggestion for the word, the no-result text replaces the autocomplete list.
        assertTrue(AppRunner.waitUntil(() -> home.findViewById(R.id.text_no_result).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, home.findViewById(R.id.autocompleteListView).getVisibility());
        home.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRunner.idleFor(100);
        // The search action then leaves the search screen in place.
        assertTrue(HomeTest.current(home) instanceof SearchFragment);
    }

    @Test
    public void searchWithoutResultSaysSo() {
        BaseFragmentActivity home = AppRunner.start();
        home.loadWebUri("http://m.shop.example/resultat-recherche?search[s]=zzzz");
        // The count label reads "0 produit" in the singular, and a crouton says there is no
        // result.
        assertTrue(HomeTest.results(home, "0 produit"));
        assertTrue(HomeTest.crouton(home, "Aucun résultat"));
    }

    @Test
    public void serverErrorLeavesResultsLoading() {
        BaseFragmentActivity home = AppRunner.start();
        home.loadWebUri("http://m.shop.example/selection/999"); // the server answers 404
        assertTrue(AppRunner.waitUntil(() -> HomeTest.current(home) instanceof SearchResultFragment && HomeTest.current(home).isResumed()));
        // Leaves time for the failing request to finish before checking the state it leaves
        // behind.
        AppRunner.idleFor(1000);
        assertTrue(AppRunner.waitUntil(() -> !BaseFragmentActivity.progressBarVisible()));
        // The progress bar goes away, yet the loading text stays. The grid is empty and no "no
        // result" text is shown.
        assertTrue(HomeTest.shown(home).contains("Chargement…"));
        assertEquals(0, ((GridView) home.findViewById(R.id.gridView2)).getAdapter().getCount());
        assertFalse(AppRunner.texts(home.getWindow().getDecorView()).contains("Aucun résultat"));
    }

    // ------------------------------------------------------------------ helpers

    /** Records the web views that load a page, so a test can play the page's part. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so tests can read it without reaching the shadow instance. Each newly loaded URL
         * replaces it.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // Records the real WebView before delegating, so the shadow still keeps track of the
            // loaded URL.
            last = real;
            super.loadUrl(url);
        }
    }

    /** Taps the action bar's search field, which opens the search screen. */
    static void focusSearch(BaseFragmentActivity a) {
        a.getSearchEdit().requestFocus();
        // The search screen counts as open only once its fragment is current and resumed.
        assertTrue(AppRunner.waitUntil(() -> HomeTest.current(a) instanceof SearchFragment && HomeTest.current(a).isResumed()));
    }

    /** Types in the search field and lets the autocomplete's 500 ms pause pass. */
    static void type(BaseFragmentActivity a, String text) {
        focusSearch(a);
        a.getSearchEdit().setText(text);
        // 600 ms is just above the autocomplete's 500 ms pause, so the suggestion request has been
        // made when this returns.
        AppRunner.idleFor(600);
    }

    /** Rows of the autocomplete / history list: "#" + group title, then its entries. */
    static List<String> rows(BaseFragmentActivity a) {
        List<String> out = new ArrayList<>();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.autocompleteListView);
        // An empty list is returned while the list or its adapter is missing, so callers can keep
        // polling.
        if (list == null || list.getExpandableListAdapter() == null)
            return out;
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // A group header becomes "#" followed by its texts joined with "|". A group without a
            // title therefore gives just "#".
            out.add("#" + String.join("|", AppRunner.texts(ad.getGroupView(g, true, null, list))));
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                out.add(String.join("|", AppRunner.texts(ad.getChildView(g, c, false, null, list))));
        }
        return out;
    }

    /** Taps an entry of the autocomplete / history list. */
    static void tap(BaseFragmentActivity a, int group, int child) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.autocompleteListView);
        // Converts the group and child to the flat position, which counts group headers. For
        // example, group 0 child 0 is flat position 1 when that group is expanded.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The child index is passed as the item id.
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, child);
    }

    /** Opens a link of the app's scheme, as Android starts the launcher activity for it. */
    private static BaseFragmentActivity startWith(String uri) {
        // Starts the app with a VIEW intent for the URI, as Android does when such a link is
        // opened.
        return AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
