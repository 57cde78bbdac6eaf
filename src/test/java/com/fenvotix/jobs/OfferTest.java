/*
 * Tests the offer page end to end. offer() searches a keyword and opens the matching result, then
 * each test taps views and checks the screen texts, the dialogs, Croutons, the cart badge and the
 * started intents. until drives the main looper in 16 ms steps and returns whether the condition
 * came true, and the tests assert that result. dialog detects the dialog a tap opens by comparing
 * it with the one shown before. The helpers are static and package-visible, and OfferHistoryTest
 * reuses until and offer. Static app state is reset after each test.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.AdvancedSearchTest.screen;
import static com.fenvotix.jobs.AdvancedSearchTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.activities.SplashActivity;
import com.fenvotix.fragment.AttrsOfferFragment;
import com.fenvotix.fragment.CartFragment;
import com.fenvotix.fragment.HomeFragment_;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.fragment.OfferFragment;
import com.fenvotix.widgets.Crouton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The offer page: details, shipments, variants, cart, wishlist, the information dialogs, share. */
@RunWith(AppTestRunner.class)
public class OfferTest {

    /** Spinners tell their listener of a new selection when laid out, as on a device (not at each setSelection). */
    @BeforeClass
    public static void realSpinners() {
        // Set once before any test. fashionVariantSpinnerOpensTheOtherSize relies on setSelection
        // reaching the listener only on the next layout, which until's looper steps provide.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Each test is a new start of the app: no log-in, option choice, parent offer or queued Crouton is left from the one before. */
    @After
    public void newProcess() {
        Crouton.cancelAllCroutons();
        // wishlistAsksToLogInThenAddsToTheChosenList logs in, and without this the next test would
        // start connected.
        Constants.getAccountInstance().deconnectUser();
        Constants.optionsSelected = false;
        OfferFragment.previousOffer = null;
    }

    @Test
    public void offerPageShowsDetailsPhotosAndShipments() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        // Shipments and accessories load after the page, so the check waits for one text of each.
        until(() -> screen(a).contains("Livraison express") && screen(a).contains("Barre de son S..."));
        List<String> page = screen(a);
        // The failure message names the text that is missing.
        for (String text : new String[] {"Réf. : P-LUM-TV55", "Avis clients (2)", "499", "599", "166€33 / MOIS", "En stock",
                "LUMINA", "Vendu et expédié par FenvoTix", "Comparer les offres (1)", "Livraison standard", "Gratuit - 3 jours",
                "12€99 - 1 jour", "Retrait en point relais", "Gratuit - 4 jours", "Barre de son S...", "Casque audio s..."})
            assertTrue(text, page.contains(text));
        // The photo pager's adapter holds one page per photo.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager_image_offer_product)).getAdapter().getCount());
    }

    @Test
    public void dialogsShowReviewsCharacteristicsSellersTermsAndDescription() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        List<String> reviews = dialog(a, R.id.layout_review);
        assertTrue(reviews.contains("Superbe image"));
        assertTrue(reviews.contains("Le 08/12/2023 par Julie"));
        List<String> characteristics = dialog(a, R.id.text_characteristics_offer);
        assertTrue(characteristics.contains("- Connectique : 3 HDMI 2 USB Ethernet "));
        assertTrue(characteristics.contains("- Consommation : 98 W")); // an extended one
        List<String> sellers = dialog(a, R.id.text_nb_merchant_offer);
        assertTrue(sellers.contains("BOUTIQUE ÉLECTRO"));
        assertTrue(sellers.contains("489€00"));
        assertTrue(dialog(a, R.id.text_cgv_merchant_offer).contains("Conditions générales de vente de FenvoTix"));
        // The terms dialog opened above is the latest one, so page() reads its HTML.
        assertTrue(page().contains("Le délai de rétractation est de 14 jours."));
        dialog(a, R.id.btn_collapse_desc_offer);
        assertTrue(page().contains("se connecte au réseau Wi-Fi"));

        // The other seller's offer page shows that seller's terms.
        dialog(a, R.id.text_nb_merchant_offer);
        // Row 0 of the sellers list is the other seller; a tap opens that seller's offer page.
        OrdersTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertTrue(until(() -> screen(a).contains("Vendu et expédié par Boutique Électro")));
        assertTrue(dialog(a, R.id.text_cgv_merchant_offer).contains("CGV de Boutique Électro"));
    }

    @Test
    public void variantChosenOnTheAttributesScreenOpensItsOffer() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        a.findViewById(R.id.text_offer_difference_selected).performClick();
        until(() -> shown(a) instanceof AttrsOfferFragment && screen(a).contains("Argent"));
        ExpandableListView attrs = (ExpandableListView) a.findViewById(R.id.attrs_expandableList);
        // Child 1 of group 0 is packed, then turned into the flat position the list's click
        // expects.
        attrs.performItemClick(null, attrs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0); // "Argent"
        a.findViewById(R.id.btn_creation_compte).performClick(); // "Valider"
        assertTrue(until(() -> shown(a) instanceof OfferFragment && screen(a).contains("Téléviseur LED Lumina 55 pouces 4K argent")));
        // The variant's own price replaces the one shown before.
        assertTrue(screen(a).contains("519"));
    }

    /** A fashion offer shows a spinner for each attribute with several values; another value opens that variant. */
    @Test
    public void fashionVariantSpinnerOpensTheOtherSize() {
        BaseFragmentActivity a = offer("baskets", "Baskets Runa blanches pointure 42");
        ViewGroup choices = (ViewGroup) a.findViewById(R.id.layout_offer_difference);
        Spinner size = null;
        // Only attributes with several values get a Spinner, and the last Spinner found is kept.
        for (int i = 0; i < choices.getChildCount(); i++)
            if (choices.getChildAt(i) instanceof Spinner)
                size = (Spinner) choices.getChildAt(i);
        assertTrue(screen(a).contains("- Couleur : Blanc")); // one value only: no spinner
        // Item 1 of the adapter is the next size after the one shown.
        assertEquals("43", size.getAdapter().getItem(1));
        // The selection reaches the listener on layout, which the looper steps inside until
        // perform.
        size.setSelection(1);
        assertTrue(until(() -> shown(a) instanceof OfferFragment && screen(a).contains("Baskets Runa blanches pointure 43")));
    }

    /** An offer without reviews or characteristics shows neither entry. */
    @Test
    public void offerWithoutReviewsOrCharacteristicsHidesThem() {
        BaseFragmentActivity a = offer("nexa", "Smartphone Nexa X5 128 Go rouge");
        assertEquals(View.GONE, a.findViewById(R.id.layout_review).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.text_characteristics_offer).getVisibility());
        assertTrue(screen(a).contains("Smartphone Nexa X5 128 Go rouge"));
    }

    @Test
    public void addToCartConfirmsTheOptionsThenCountsInTheBadge() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        // A warranty service ticked on the page goes into the cart with the offer, and the cart opens.
        assertTrue(dialog(a, R.id.text_offer_cross_sell_service_offer).toString().contains("Extension de garantie 2 ans"));
        // Ticks the first service of the list, then closes that dialog.
        OrdersTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // The tap first opens a dialog recalling the chosen options, and its confirm button adds
        // to the cart.
        assertTrue(dialog(a, R.id.btn_add_offer_to_cart).contains("Couleur : Noir\nTaille : 55 pouces"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_characteristics).performClick();
        assertTrue(until(() -> shown(a) instanceof CartFragment && screen(a).toString().contains("Extension de garantie 2 ans")));
        // getCount returns the badge text, so it is compared as the string "1".
        assertTrue(until(() -> "1".equals(a.getCount())));
    }

    /** An accessory opened from an offer asks to add that offer too; yes puts both in the cart. */
    @Test
    public void accessoryAsksToAddItsParentFirst() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        until(() -> ((ViewPager) a.findViewById(R.id.gallery_accessories_offer)).getChildCount() > 0);
        ViewPager accessories = (ViewPager) a.findViewById(R.id.gallery_accessories_offer);
        for (int i = 0; i < accessories.getChildCount(); i++)
            if (AppRunner.texts(accessories.getChildAt(i)).contains("Barre de son S..."))
                accessories.getChildAt(i).performClick();
        assertTrue(until(() -> shown(a) instanceof OfferFragment && screen(a).contains("Barre de son Sonora 2.1 Bluetooth")));
        // An accessory opened from an offer first asks about that parent offer. The texts are
        // joined because the parent title sits inside a sentence.
        List<String> ask = dialog(a, R.id.btn_add_offer_to_cart);
        assertTrue(String.join(" ", ask).contains("Téléviseur LED Lumina 55 pouces 4K"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_add_parent).performClick();
        assertTrue(crouton(a, "Le produit a été ajouté au panier."));
        // The badge counts the parent and the accessory.
        assertTrue(until(() -> "2".equals(a.getCount())));
    }

    @Test
    public void wishlistAsksToLogInThenAddsToTheChosenList() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        a.findViewById(R.id.btn_add_offer_to_wishlist).performClick();
        // The wishlist tap opens the log-in fragment while no user is connected.
        assertTrue(until(() -> login(a) != null));
        View login = login(a).getView();
        ((TextView) login.findViewById(R.id.input_login_identification)).setText("client@shop.example");
        ((TextView) login.findViewById(R.id.input_password_identification)).setText("secret1");
        login.findViewById(R.id.btn_login_identification).performClick();
        // The log-in fragment closes only after a successful log-in.
        assertTrue(until(() -> login(a) == null && a.isUserConnected()));
        List<String> lists = dialog(a, R.id.btn_add_offer_to_wishlist);
        assertTrue(lists.contains("Cadeaux"));
        assertTrue(lists.contains("Ma liste"));
        ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_wishlist_names);
        int row = -1;
        for (int i = 0; i < names.getAdapter().getCount(); i++)
            if (AppRunner.texts(names.getAdapter().getView(i, null, names)).contains("Cadeaux"))
                row = i;
        names.performItemClick(names.getAdapter().getView(row, null, names), row, row);
        assertTrue(crouton(a, a.getString(R.string.add_wish_on_offer_ok)));
    }

    @Test
    public void shareSendsTheShortenedAddress() {
        BaseFragmentActivity a = offer("lumina", "Téléviseur LED Lumina 55 pouces 4K");
        a.findViewById(R.id.text_share).performClick();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] chooser = {null};
        // getNextStartedActivity consumes the intent, so the assignment keeps it once the poll
        // sees it.
        assertTrue(until(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Téléviseur LED Lumina 55 p..."));
        // The (?s) flag lets the dot cross line breaks. The text must hold an http or https
        // address that is not the long form containing fiche-produit.
        assertTrue(text, text.matches("(?s).*https?://\\S+.*") && !text.contains("fiche-produit"));
    }

    @Test
    public void energyLabelOpensTheMakersSheet() {
        BaseFragmentActivity a = offer("blanca", "Lave-linge hublot Blanca 8 kg");
        a.findViewById(R.id.energetic_class).performClick();
        // Read at once, with no looper step, so the click itself must start the viewer.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.shop.example/doc/fiche-BLA-LL8.pdf", view.getDataString());
    }

    /** The shop refuses an offer out of stock: the page says the cart could not take it and the badge stays. */
    @Test
    public void offerOutOfStockIsRefused() {
        BaseFragmentActivity a = offer("turbo", "Aspirateur sans sac Turbo 2000");
        a.findViewById(R.id.btn_add_offer_to_cart).performClick();
        assertTrue(crouton(a, a.getString(R.string.load_add_to_cart_ko)));
        // The refused addition leaves the badge at "0".
        assertEquals("0", a.getCount());
    }

    /** A link to an offer the shop no longer has: the page says it could not load it and goes back home. */
    @Test
    public void offerTheShopDoesNotKnowSaysSoAndGoesBack() {
        // The app starts on a view intent naming an offer reference instead of the home screen.
        BaseFragmentActivity a = AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("m-commerce.rdc://fiche-produit/RETIRE-1")));
        assertTrue(crouton(a, a.getString(R.string.load_offer_ko)));
        assertTrue(until(() -> shown(a) instanceof HomeFragment_));
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the main looper, a frame at a time, while the background calls answer, until the condition holds. */
    static boolean until(BooleanSupplier condition) {
        return AppRunner.waitUntil(() -> {
            // Every poll runs the clock about one frame before testing, so the condition is never
            // checked without time passing.
            AppRunner.idleFor(16);
            return condition.getAsBoolean();
        });
    }

    /** Searches the keyword from the action-bar field and opens the offer with this title from the results. */
    static BaseFragmentActivity offer(String keyword, String title) {
        BaseFragmentActivity a = AppRunner.start();
        EditText edit = a.getSearchEdit();
        // Focus on the search field switches the activity to the search fragment, whose tag is
        // awaited.
        edit.requestFocus();
        assertTrue(until(() -> "SEARCH_FRAGMENT".equals(a.getFragmentTag())));
        edit.setText(keyword);
        // 600 ms of clock let the suggestions for the keyword arrive; their headings are then
        // awaited.
        AppRunner.idleFor(600);
        assertTrue(until(() -> screen(a).contains("Mots-clés") || screen(a).contains("Marques")));
        // The keyboard's search action submits the keyword, as pressing search on a device does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(() -> screen(a).contains(title)));
        GridView grid = (GridView) a.findViewById(R.id.gridView2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (AppRunner.texts(grid.getAdapter().getView(i, null, grid)).contains(title)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                break;
            }
        // The shipment layout is awaited too, so callers find the whole page and not only its
        // title.
        assertTrue(until(() -> shown(a) instanceof OfferFragment && screen(a).contains(title)
                && a.findViewById(R.id.layout_shipment_offer) != null));
        return a;
    }

    /** Taps the view and returns the texts of the dialog it opens (then closes it). */
    static List<String> dialog(BaseFragmentActivity a, int id) {
        // The dialog shown before the tap is kept so only a newer, showing dialog ends the wait; a
        // tap that opens none fails the assertion.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The HTML page shown in the latest dialog. */
    static String page() {
        // Returns the data last passed to loadDataWithBaseURL on the first WebView in the latest
        // dialog.
        return shadowOf(OrdersTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the identification fragment only while it is added and has a view, and null
     * otherwise, so callers can wait for it to appear or to close.
     */
    static IdentificationFragment login(BaseFragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof IdentificationFragment && f.isAdded() && f.getView() != null)
                return (IdentificationFragment) f;
        return null;
    }

    /**
     * Delegates to AppRunner.crouton, which returns whether a Crouton with this text shows.
     */
    static boolean crouton(BaseFragmentActivity a, String text) {
        return AppRunner.crouton(a, text);
    }
}
