/*
 * Robolectric tests that start the app on the home screen and check what home loads and where each
 * of its entries leads. Every test waits with `AppRunner.waitUntil` polling for a condition, taps
 * a view, and then reads the fragment held in `fragment_container` and the texts it shows. The
 * account singleton from `Constants` and the offer history are static and outlive a test. For that
 * reason, history is cleared before each test, and after each test the user is logged out and the
 * banner data is dropped. The helpers `results`, `offer` and `webPage` identify the reached screen
 * by its fragment type, not only by its texts. `banner` pages a ViewPager to one deal. `customise`
 * opens the personalising list.
 */
package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.AnicosImagePagerAdapter;
import com.fenvotix.fragment.CatalogFragment_;
import com.fenvotix.fragment.HomeFragment_;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.fragment.OfferFragment;
import com.fenvotix.fragment.PreferencesFragment;
import com.fenvotix.fragment.SearchResultFragment;
import com.fenvotix.fragment.WebFragment;
import com.fenvotix.model.account.SearchCategory;
import com.fenvotix.util.OfferHistoryUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home: preferences, sales block, deal banners, recently viewed strip, tiles; personalising home. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /** Each test starts as a fresh install: no offer seen, nobody logged in. */
    @Before
    public void freshInstall() {
        // The history may not exist yet on the first run, hence the null check; clearing it keeps
        // the recently viewed strip empty at the start.
        if (OfferHistoryUtils.getOfferHistory() != null)
            OfferHistoryUtils.getOfferHistory().clear();
    }

    @After
    public void logOut() {
        Constants.getAccountInstance().deconnectUser();
        // Dropping the deal data as well makes the next test load the banners afresh.
        Constants.getAccountInstance().setAnicos(null);
    }

    @Test
    public void homeLoadsPreferencesSalesBlockAndTopSales() {
        BaseFragmentActivity home = AppRunner.start();
        Gallery strip = (Gallery) home.findViewById(R.id.gallery_prefered_products);
        // Preferences, the sales block and the strip's adapter each arrive on their own, so the
        // wait requires all three before reading any of them.
        assertTrue(AppRunner.waitUntil(() -> Constants.getAccountInstance().getPreferences() != null
                && home.findViewById(R.id.layout_discount_sales).getVisibility() == View.VISIBLE && strip.getAdapter() != null));
        // a guest gets the shop's best-selling categories as home preferences
        List<String> categories = new ArrayList<>();
        for (SearchCategory c : Constants.getAccountInstance().getPreferences().getCategories())
            categories.add(c.getCategoryName());
        assertEquals(Arrays.asList("Accessoires téléphone", "Smartphones", "Téléviseurs"), categories);
        // nothing viewed yet: the strip shows the best sales of High-Tech
        assertEquals("Meilleures ventes", ((TextView) home.findViewById(R.id.text_prefered_products)).getText().toString());
        // The strip shows product names cut to a fixed width and ending in "...".
        assertTrue(AppRunner.texts(strip.getAdapter().getView(0, null, strip)).contains("Coque de prote..."));
    }

    @Test
    public void dealBannerType1ShowsItsText() {
        BaseFragmentActivity home = AppRunner.start();
        View banner = banner(home, 1);
        // Each banner page carries its image URL as its tag, which is how `banner` finds it.
        assertEquals("http://api.shop.example/img/anico-1.png", banner.getTag());
        banner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains("Livraison gratuite"));
    }

    @Test
    public void dealBannerType2OpensFlashSalesOrSelection() {
        BaseFragmentActivity home = AppRunner.start();
        banner(home, 2).performClick(); // .../NosVentesFlash/
        assertTrue(results(home, "1  produit"));
        assertTrue(shown(home).contains("Smartphone Nexa X5 64 Go bleu"));
        home.onBackPressed();
        banner(home, 3).performClick(); // .../Selection/id:12
        assertTrue(results(home, "5  produits"));
        assertTrue(shown(home).contains("Coque de protection Nexa X5"));
    }

    @Test
    public void dealBannerType3OpensTheOffer() {
        BaseFragmentActivity home = AppRunner.start();
        banner(home, 4).performClick();
        assertTrue(offer(home, "Smartphone Nexa X5 64 Go bleu"));
    }

    @Test
    public void recentlyViewedStripOpensTheOffersSeen() {
        BaseFragmentActivity home = AppRunner.start();
        Gallery strip = (Gallery) home.findViewById(R.id.gallery_prefered_products);
        assertTrue(AppRunner.waitUntil(() -> strip.getAdapter() != null));
        // The view comes fresh from the adapter and is not the one on screen, which is enough for
        // the click listener that gets position 0.
        strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0); // a top sale
        assertTrue(offer(home, "Coque de protection Nexa X5"));
        home.onBackPressed();
        assertTrue(AppRunner.waitUntil(() -> current(home) instanceof HomeFragment_));
        Gallery seen = (Gallery) home.findViewById(R.id.gallery_prefered_products);
        assertEquals("Vos derniers produits consultés", ((TextView) home.findViewById(R.id.text_prefered_products)).getText().toString());
        // Once the top sale has been viewed, the strip switches title and holds exactly that one
        // offer.
        assertEquals(1, seen.getAdapter().getCount());
        seen.performItemClick(seen.getAdapter().getView(0, null, seen), 0, 0);
        assertTrue(offer(home, "Coque de protection Nexa X5"));
    }

    @Test
    public void tilesOpenCatalogueWebPagesAndScanner() {
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.layout_full_catalog).performClick();
        assertTrue(AppRunner.waitUntil(() -> CatalogTest.has(home, "Maison  (")));
        assertTrue(current(home) instanceof CatalogFragment_);
        // `loadHome` brings back home between tiles, because each tile replaces the content area.
        home.loadHome();
        tile(home, R.id.layout_buying_guide);
        assertTrue(webPage(home).startsWith("http://www.shop.example/guides-dachat/?"));
        home.loadHome();
        tile(home, R.id.layout_available_payments);
        assertEquals(com.fenvotix.ConstantsWeb.getAvailablePaymentsUrl(), webPage(home));
        home.loadHome();
        tile(home, R.id.layout_scan);
        // The scanner is started for a result with its own action, so no screen appears in the
        // content area.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.fenvotix.SCAN", scan.getAction());
    }

    @Test
    public void salesTilesListTheirOffers() {
        BaseFragmentActivity home = AppRunner.start();
        assertTrue(AppRunner.waitUntil(() -> home.findViewById(R.id.layout_discount_sales).getVisibility() == View.VISIBLE));
        tile(home, R.id.layout_discount_sales);
        // The count label separates the number and the word with two spaces.
        assertTrue(results(home, "6  produits"));
        home.loadHome();
        tile(home, R.id.text_flash_sales_home_v4);
        assertTrue(results(home, "1  produit"));
        assertTrue(shown(home).contains("Smartphone Nexa X5 64 Go bleu"));
        home.loadHome();
        tile(home, R.id.text_destock_home_v4);
        assertTrue(results(home, "1  produit"));
        assertTrue(shown(home).contains("Lave-linge hublot Blanca 8 kg"));
    }

    /**
     * Personalise home: no drawer entry carries MENU_CUSTOMIZE_ID (300), so the drawer's handler is called with it
     * as a tap on such an entry would. A guest logs in first, then lands on the list; a category and a brand are
     * picked and saved on the server.
     */
    @Test
    public void personaliseHomeSavesACategoryAndABrand() throws Exception {
        BaseFragmentActivity home = AppRunner.start();
        customise(home);
        assertTrue(AppRunner.waitUntil(() -> login(home) != null));
        logIn(home);
        // The list has four rows; rows 1 and 3 are replaced below, a category by way of the
        // catalogue and a brand by way of search.
        assertTrue(AppRunner.waitUntil(() -> prefRows(home).size() == 4));
        assertEquals(Arrays.asList("Téléviseurs", "Électroménager", "Lumina", "Nexa"), prefRows(home));

        pickPreference(home, 1);
        assertTrue(AppRunner.waitUntil(() -> CatalogTest.has(home, "Mode  (")));
        CatalogTest.click(home, "Mode");
        assertTrue(AppRunner.waitUntil(() -> CatalogTest.has(home, "Chaussures  (")));
        // Below the first level, the catalogue offers to pick the category itself as well as to go
        // deeper.
        assertTrue(CatalogTest.has(home, "Choisir cette catégorie"));
        CatalogTest.click(home, "Chaussures");
        assertTrue(AppRunner.waitUntil(() -> CatalogTest.has(home, "Baskets  (")));
        CatalogTest.click(home, "Baskets");
        // Tapping a leaf category returns to the list with row 1 replaced.
        assertTrue(AppRunner.waitUntil(() -> prefRows(home).contains("Baskets")));
        assertEquals(Arrays.asList("Téléviseurs", "Baskets", "Lumina", "Nexa"), prefRows(home));

        pickPreference(home, 3);
        assertTrue(crouton(home, "Choisissez la marque à ajouter à votre accueil"));
        home.getSearchEdit().setText("aro");
        // Advances the clock by 600 ms after typing, before polling for suggestions.
        AppRunner.idleFor(600);
        assertTrue(AppRunner.waitUntil(() -> SearchTest.rows(home).equals(Arrays.asList("#Marques", "Aroma"))));
        SearchTest.tap(home, 0, 0);
        assertTrue(AppRunner.waitUntil(() -> current(home) instanceof HomeFragment_));
        // Picking a brand lands on home, so the list is opened again to read the saved row.
        customise(home);
        assertTrue(AppRunner.waitUntil(() -> prefRows(home).contains("Aroma")));
        assertEquals(Arrays.asList("Téléviseurs", "Baskets", "Lumina", "Aroma"), prefRows(home));
    }

    // ------------------------------------------------------------------ helpers

    static Fragment current(BaseFragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Texts of the screen shown in the content area. */
    static List<String> shown(BaseFragmentActivity a) {
        View v = a.findViewById(R.id.fragment_container);
        // A missing container gives an empty list, so polling conditions stay false instead of
        // throwing.
        return v == null ? new ArrayList<>() : AppRunner.texts(v);
    }

    /** Waits for the results screen to show the given count label. */
    static boolean results(BaseFragmentActivity a, String count) {
        // Requiring the fragment type stops a previous screen that shows the same text from
        // passing.
        return AppRunner.waitUntil(() -> current(a) instanceof SearchResultFragment && shown(a).contains(count));
    }

    /** Waits for the offer page to show the given title. */
    static boolean offer(BaseFragmentActivity a, String title) {
        return AppRunner.waitUntil(() -> current(a) instanceof OfferFragment && shown(a).contains(title));
    }

    static boolean crouton(BaseFragmentActivity a, String text) {
        return AppRunner.crouton(a, text);
    }

    private static void tile(BaseFragmentActivity a, int id) {
        // The tile may not exist until home has loaded, so its presence is waited for along with
        // home itself.
        assertTrue(AppRunner.waitUntil(() -> current(a) instanceof HomeFragment_ && a.findViewById(id) != null));
        a.findViewById(id).performClick();
    }

    /** The page of the deal banner with the given id, brought on screen. */
    private static View banner(BaseFragmentActivity a, int id) {
        // The pager and its adapter appear only after the deals load.
        assertTrue(AppRunner.waitUntil(() -> current(a) instanceof HomeFragment_
                && a.findViewById(R.id.pager_image_anicos) != null
                && ((ViewPager) a.findViewById(R.id.pager_image_anicos)).getAdapter() != null));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager_image_anicos);
        AnicosImagePagerAdapter adapter = (AnicosImagePagerAdapter) pager.getAdapter();
        String image = "anico-" + id + ".png";
        // Every matching page is made current without animation; if several match, the last one
        // wins.
        for (int p = 0; p < adapter.getCount(); p++)
            if (adapter.getImageUrl(p).endsWith(image))
                pager.setCurrentItem(p, false);
        // Gives the pager 10 ms on the clock before its children are searched.
        AppRunner.idleFor(10);
        // Only pages the pager holds as children can be returned; String.valueOf turns a missing
        // tag into the text "null", which matches no image name.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (String.valueOf(pager.getChildAt(i).getTag()).endsWith(image))
                return pager.getChildAt(i);
        throw new AssertionError("no banner " + id);
    }

    private static String webPage(BaseFragmentActivity a) {
        assertTrue(AppRunner.waitUntil(() -> current(a) instanceof WebFragment && a.findViewById(R.id.webview_compontent) != null));
        WebView web = (WebView) a.findViewById(R.id.webview_compontent);
        // The shadow WebView records the URL the fragment loaded, because nothing is really
        // fetched.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void customise(BaseFragmentActivity a) throws Exception {
        // `onNavItemSelected` is private, so reflection is used to reach it; 300 is the id that
        // the javadoc above names.
        Method nav = BaseFragmentActivity.class.getDeclaredMethod("onNavItemSelected", int.class);
        nav.setAccessible(true);
        nav.invoke(a, 300);
    }

    private static IdentificationFragment login(BaseFragmentActivity a) {
        // The log-in screen is searched among all fragments instead of the container, and it
        // counts only once its view exists.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof IdentificationFragment && f.isAdded() && f.getView() != null)
                return (IdentificationFragment) f;
        return null;
    }

    private static void logIn(BaseFragmentActivity a) {
        // Assumes `login` has already found the screen; otherwise this throws a
        // NullPointerException.
        View login = login(a).getView();
        ((TextView) login.findViewById(R.id.input_login_identification)).setText("client@shop.example");
        ((TextView) login.findViewById(R.id.input_password_identification)).setText("secret1");
        login.findViewById(R.id.btn_login_identification).performClick();
    }

    private static List<String> prefRows(BaseFragmentActivity a) {
        List<String> out = new ArrayList<>();
        // An empty list is returned until the preferences screen is resumed, so waits on its rows
        // keep polling.
        if (!(current(a) instanceof PreferencesFragment) || !current(a).isResumed())
            return out;
        ListView list = (ListView) a.findViewById(android.R.id.list);
        if (list == null || list.getAdapter() == null)
            return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join("|", AppRunner.texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    private static void pickPreference(BaseFragmentActivity a, int row) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The row's position serves as its id as well; the view is built fresh by the adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }
}
