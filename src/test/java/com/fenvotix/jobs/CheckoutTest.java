/*
 * Drives the app's checkout end to end under Robolectric against a stub shop server, asserting on
 * the texts each screen shows. The helpers build on one another: checkoutAs fills a cart,
 * validates it, logs in and validates again; toCarriersAs waits for the carrier list; toRecap
 * picks home delivery and validates. A new customer account is created on the stub server for each
 * run, and lastToken hands its token to tests that add addresses. A custom runner installs an
 * interceptor on Class.forName that hides the Amazon maps classes, only for tests whose names end
 * in "WithoutAmazonMaps", so the Google map path runs there.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.CartTest.add;
import static com.fenvotix.jobs.CartTest.await;
import static com.fenvotix.jobs.CartTest.croutons;
import static com.fenvotix.jobs.CartTest.field;
import static com.fenvotix.jobs.CartTest.footer;
import static com.fenvotix.jobs.CartTest.http;
import static com.fenvotix.jobs.CartTest.logIn;
import static com.fenvotix.jobs.CartTest.openCart;
import static com.fenvotix.jobs.CartTest.rowViews;
import static com.fenvotix.jobs.CartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.ConstantsWeb;
import com.fenvotix.R;
import com.fenvotix.activities.AmazonMapActivity;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.adapters.CartConfirmationChooseDeliveryAdapter;
import com.fenvotix.fragment.AddressDeliveryFragment;
import com.fenvotix.fragment.CGVMerchantsFragment;
import com.fenvotix.fragment.CartFragment;
import com.fenvotix.fragment.CartRecapFragment;
import com.fenvotix.fragment.ChooseShipperFragment;
import com.fenvotix.fragment.HomeFragment;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.fragment.MapRelayFragment;
import com.fenvotix.fragment.PaymentConfirmationFragment;
import com.fenvotix.fragment.ProfilFragment;
import com.fenvotix.fragment.WebPaymentFragment;
import com.fenvotix.model.cart.ItemRelay;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;
import com.fenvotix.util.Utils;
import com.fenvotix.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import stubserver.StubServer;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Checkout jobs: identification, delivery address, carrier per merchant (home or relay point on
 * either map), recap, payment and confirmation.
 */
@RunWith(CheckoutTest.Runner.class)
public class CheckoutTest {

    /**
     * PARIS is the delivery address newCustomer(true) posts, as the carrier screen prints it on
     * three lines; TV is the title checkoutAs waits for in the cart, so every cart it builds must
     * hold the offer showing it.
     */
    static final String PARIS = "12 rue de Rivoli\nBâtiment B\n75001 Paris";
    static final String TV = "Téléviseur LED Lumina 55 pouces 4K";

    /**
     * Runs after every test and delegates to CartTest's reset, so the next test does not see this
     * one's cart or session.
     */
    @After
    public void freshProcess() {
        CartTest.forgetEarlierTests();
    }

    /**
     * The first validation of an anonymous cart leads to identification; after logging in, the
     * cart is shown again and a second validation reaches carriers grouped by merchant.
     */
    @Test
    public void checkoutAsksToLogInThenOffersCarriersPerMerchant() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        add(home, "10008");
        add(home, "10008");
        openCart(home);
        footer(home).findViewById(R.id.btn_valid_cart).performClick();
        await(home, () -> shown(home, IdentificationFragment.class) != null);
        logIn(home, shown(home, IdentificationFragment.class), newCustomer(), "secret1");
        // Back on the cart, now the customer's; validating again goes on.
        await(home, () -> shown(home, CartFragment.class) != null && CartTest.rows(home).contains(TV));
        footer(home).findViewById(R.id.btn_valid_cart).performClick();
        // Across this file, the customer-service text appearing among the carrier rows is taken as
        // the sign that the list has been filled.
        await(home, () -> carriers(home).contains(home.getString(R.string.text_contact_sav)));
        String screen = carriers(home).toString();
        assertTrue(screen, screen.contains(PARIS));
        // carriers returns the rows' texts in screen order, so these indexOf comparisons check
        // that each merchant header comes before its own options and after the previous
        // merchant's.
        assertTrue(screen, screen.indexOf("Expédié par FenvoTix") < screen.indexOf("Livraison standard"));
        assertTrue(screen, screen.indexOf("Livraison express") < screen.indexOf("Expédié par Accessoires & Co"));
        assertTrue(screen, screen.indexOf("Expédié par Accessoires & Co") < screen.indexOf("Lettre suivie"));
    }

    @Test
    public void deliveryAddressIsChangedFromTheCarrierScreen() throws Exception {
        String email = newCustomer();
        // newCustomer has just set lastToken, so this adds a second, non-default address
        // (default=0) to that same account.
        address(lastToken, "address1=150+avenue+Louise&zip=1050&city=Bruxelles&country=24&default=0");
        BaseFragmentActivity home = AppRunner.start();
        toCarriersAs(home, email, "secret1", "10001");
        // Tapping the first carrier row, which shows the delivery address, opens the address
        // chooser.
        rowViews(home, R.id.list_shipmethod_per_merchant_cart).get(0).performClick();
        await(home, () -> shown(home, AddressDeliveryFragment.class) != null
                && shown(home, AddressDeliveryFragment.class).getListView().getCount() == 2);
        // The default address first, then the office in Brussels.
        shown(home, AddressDeliveryFragment.class).getListView().performItemClick(null, 1, 1);
        await(home, () -> shown(home, ChooseShipperFragment.class) != null
                && carriers(home).toString().contains("1050 Bruxelles") && carriers(home).contains(home.getString(R.string.text_contact_sav)));
        // The pick must also reach the shared cart model, not only the screen.
        assertEquals("1050", CartUtility.CART.getDelivery().getZip());
    }

    @Test
    public void homeDeliveryIsSentPerMerchantAndTheRecapShowsIt() {
        BaseFragmentActivity home = AppRunner.start();
        toCarriers(home, "10001", "10008", "10008");
        option(home, "Livraison standard").performClick();
        validateCarriers(home);
        // 531€70 is the grand total: products 528€80 (499 € for the TV plus two cases at 14,90 €,
        // i.e. 29€80) plus 2€90 delivery.
        await(home, () -> recap(home).contains("531€70"));
        String recap = recap(home).toString();
        // Lines by merchant, each with the ship method the shop recorded for its store, then the totals.
        assertTrue(recap, recap.contains("VENDU ET EXPEDIE PAR FenvoTix, 1, Lumina, " + TV));
        assertTrue(recap, recap.contains("(Livraison standard)"));
        assertTrue(recap, recap.contains("VENDU ET EXPEDIE PAR Accessoires & Co, 2, Nexa, Coque de protection Nexa X5"));
        assertTrue(recap, recap.contains("(Lettre suivie), 29€80, Total produits, 2€90"));
        assertTrue(recap, recap.contains("Total produits, 528€80, Frais de livraison, 2€90"));
    }

    @Test
    public void relayPointChosenOnTheAmazonMap() {
        BaseFragmentActivity home = AppRunner.start();
        toCarriers(home, "10001");
        // The relay link starts AmazonMapActivity for a result; Robolectric does not launch it, so
        // the test builds it from the recorded intent.
        relayOption(home).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        AmazonMapActivity map = Robolectric.buildActivity(AmazonMapActivity.class, intent).setup().get();
        // The map activity's static relay holder is filled once the relay points have loaded;
        // until then there is nothing to tap.
        await(home, () -> AmazonMapActivity.getRelay() != null);
        ItemRelay second = AmazonMapActivity.getRelay().getRelays().get(1);
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // GeoPoint takes integer microdegrees, so each coordinate is multiplied by 1E6 and
        // rounded; a latitude of 48.8566 becomes 48856600.
        assertTrue(mapView.performTap(new GeoPoint((int) Math.round(second.getLat() * 1E6), (int) Math.round(second.getLng() * 1E6))));
        assertTrue(AppRunner.texts(map.getWindow().getDecorView()).contains(second.getLabel()));
        map.findViewById(R.id.btn_choose_relay).performClick();
        assertTrue(map.isFinishing());
        // The result is handed back as cancelled with no data, so the carrier screen must learn
        // the chosen relay without reading it from the result intent.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        chosenRelayGoesToTheRecap(home, second);
    }

    @Test
    public void relayPointChosenOnTheGoogleMapWithoutAmazonMaps() {
        BaseFragmentActivity home = AppRunner.start();
        toCarriers(home, "10001");
        relayOption(home).performClick();
        // With the Amazon classes hidden, the same link opens MapRelayFragment inside the activity
        // instead of a separate map activity.
        await(home, () -> shown(home, MapRelayFragment.class) != null && MapRelayFragment.getRelay() != null);
        View screen = shown(home, MapRelayFragment.class).getView();
        GoogleMap map = ((com.google.android.gms.maps.MapView) screen.findViewById(R.id.mapview)).getMap();
        // The searched place first, then one marker a relay point.
        assertEquals(1 + MapRelayFragment.getRelay().getRelays().size(), map.getMarkers().size());
        ItemRelay second = MapRelayFragment.getRelay().getRelays().get(1);
        // Marker 0 is the searched place, so marker 2 belongs to relay 1, the one held in second.
        map.performMarkerClick(map.getMarkers().get(2));
        assertTrue(AppRunner.texts(screen).contains(second.getLabel()));
        screen.findViewById(R.id.btn_choose_relay).performClick();
        chosenRelayGoesToTheRecap(home, second);
    }

    @Test
    public void recapOffersTheGoldContractAndTheTerms() {
        BaseFragmentActivity home = AppRunner.start();
        toRecap(home, "10001");
        // The gold contract checkbox sits in the recap list's last row.
        View footer = listFooter(home, R.id.list_recap_per_merchant_cart);
        footer.findViewById(R.id.contrat_or_cb).performClick();
        // 6 % of 499 €.
        await(home, () -> recap(home).containsAll(List.of("Contrat Or", "29€94", "528€94")));

        listFooter(home, R.id.list_recap_per_merchant_cart).findViewById(R.id.label_contrat_or).performClick();
        await(home, () -> shown(home, ViewUtils.WebViewDialogFragment.class) != null);
        // The dialog fragment's root view is the WebView itself, hence the cast.
        WebView page = (WebView) shown(home, ViewUtils.WebViewDialogFragment.class).getView();
        assertEquals(ConstantsWeb.getGoldUrl(), shadowOf(page).getLastLoadedUrl());
        shown(home, ViewUtils.WebViewDialogFragment.class).dismiss();

        listFooter(home, R.id.list_recap_per_merchant_cart).findViewById(R.id.label_cgv).performClick();
        await(home, () -> shown(home, CGVMerchantsFragment.class) != null);
        assertTrue(AppRunner.texts(shown(home, CGVMerchantsFragment.class).getView()).toString().contains("FenvoTix"));
    }

    /**
     * Pays by cheque: opens the payment page, checks the cookies it is loaded with, then feeds the
     * receipt URL to the app's web client and follows the confirmation back home.
     */
    @Test
    public void payOpensThePaymentPageAndTheReceiptConfirmsTheOrder() throws Exception {
        BaseFragmentActivity home = AppRunner.start();
        toRecap(home, "10001");
        // Read before paying, because the cookie must carry this id and the confirmation removes
        // it at the end.
        String cartId = SharedPreferencesUtility.getCartId(home);
        WebView web = pay(home);
        assertEquals("https://cart-m.shop.example/Payment/pay", shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("http://shop.example/");
        // The cart cookie holds a small JSON object with the cart id, and the token cookie holds
        // the logged-in account's token.
        assertTrue(cookies, cookies.contains("cart={\"id\":\"" + cartId + "\"}"));
        assertTrue(cookies, cookies.contains("token=" + Constants.getAccountInstance().getToken_id()));

        // The page sends the cheque choice to the shop (the web view loads that itself, with the
        // cookies of .shop.example); the shop's answer is the receipt, which the app's client takes.
        String receipt = "http://cart-m.shop.example/Payment/Receipt?payment_method=770";
        // Replays the request the page would make, with the same cookies, so the stub server
        // records the cheque choice before the app sees the receipt.
        http("GET", receipt, null, cookies);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, receipt);
        await(home, () -> shown(home, PaymentConfirmationFragment.class) != null);
        View confirmation = shown(home, PaymentConfirmationFragment.class).getView();
        await(home, () -> AppRunner.texts(confirmation).toString().contains("Envoyez votre chèque")
                && AppRunner.texts(confirmation).toString().contains("Expédié par FenvoTix"));
        String shown = AppRunner.texts(confirmation).toString();
        assertTrue(shown, shown.contains("Livraison standard"));
        assertTrue(shown, shown.contains(TV));

        // Confirming goes back home and empties the cart: the badge count reads "0" and the stored
        // cart id is gone.
        confirmation.findViewById(R.id.ok).performClick();
        await(home, () -> shown(home, HomeFragment.class) != null && shown(home, PaymentConfirmationFragment.class) == null);
        await(home, () -> "0".equals(home.getCount()));
        assertNull(SharedPreferencesUtility.getCartId(home));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void paymentPageErrorGoesBackToTheCartAndCryptogramOpensItsHelp() {
        BaseFragmentActivity home = AppRunner.start();
        toRecap(home, "10001");
        WebView web = pay(home);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://cart-m.shop.example/Payment/cryptogramme");
        await(home, () -> shown(home, ViewUtils.WebViewDialogFragment.class) != null);
        assertEquals("http://cart-m.shop.example/Payment/cryptogramme",
                shadowOf((WebView) shown(home, ViewUtils.WebViewDialogFragment.class).getView()).getLastLoadedUrl());
        shown(home, ViewUtils.WebViewDialogFragment.class).dismiss();

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.shop.example/Cart?error=Moyen+de+paiement+refus%C3%A9");
        await(home, () -> shown(home, CartFragment.class) != null && CartTest.rows(home).contains(TV)
                && croutons(home).contains(home.getString(R.string.payment_error)));
    }

    @Test
    public void carriersAreRefusedWithoutARelayPointOrWhenAMerchantCannotShip() {
        BaseFragmentActivity home = AppRunner.start();
        // Accessoires & Co asks for 20 € at least: 14,90 € is not enough.
        toCarriers(home, "10001", "10008");
        // The relay option comes first, so it is the shop's default, and no relay point is chosen yet.
        validateCarriers(home);
        // The first failure is the missing relay point, reported before the merchant minimum.
        await(home, () -> croutons(home).contains(home.getString(R.string.relay_ko)));
        option(home, "Livraison standard").performClick();
        validateCarriers(home);
        await(home, () -> croutons(home).contains(home.getString(R.string.shipping_ko)));
        // After both refusals the recap was never opened.
        assertNull(shown(home, CartRecapFragment.class));
    }

    @Test
    public void zipCodesStartingWith97AreRefused() throws Exception {
        StubServer.start();
        // field pulls token_id out of the account creation response; the address is then added as
        // the default delivery address.
        String token = field(http("POST", "http://api.shop.example/Account/Customer/?apikey=0123456789",
                "email=dom%40shop.example&password=secret2&gender=M&firstname=Paul&lastname=Martin&birthdate=19750102"
                        + "&mobile_phone=0690000000&address1=1+rue+Schoelcher&zip=97110&city=Pointe-%C3%A0-Pitre&country=67"), "token_id");
        address(token, "address1=1+rue+Schoelcher&zip=97110&city=Pointe-%C3%A0-Pitre&country=67&default=1");
        BaseFragmentActivity home = AppRunner.start();
        toCarriersAs(home, "dom@shop.example", "secret2", "10001");
        validateCarriers(home);
        await(home, () -> croutons(home).contains(home.getString(R.string.label_invalid_field_bad_zipcode)));

        rowViews(home, R.id.list_shipmethod_per_merchant_cart).get(0).performClick();
        await(home, () -> shown(home, AddressDeliveryFragment.class) != null
                && shown(home, AddressDeliveryFragment.class).getListView().getCount() == 1);
        // The old message must be gone first, so the wait after the tap sees a new one raised by
        // the pick.
        await(home, () -> !croutons(home).contains(home.getString(R.string.label_invalid_field_bad_zipcode)));
        shown(home, AddressDeliveryFragment.class).getListView().performItemClick(null, 0, 0);
        await(home, () -> croutons(home).contains(home.getString(R.string.label_invalid_field_bad_zipcode)));
        // The refused pick keeps the user on the address chooser.
        assertNotNull(shown(home, AddressDeliveryFragment.class));
    }

    /**
     * The account is created without birthdate, phone or address, so the profile form is asked for
     * before carriers.
     */
    @Test
    public void incompleteProfileIsAskedForBeforeTheCarriers() throws Exception {
        StubServer.start();
        http("POST", "http://api.shop.example/Account/Customer/?apikey=0123456789",
                "email=new%40shop.example&password=secret3&gender=F&firstname=Anne&lastname=Leroy");
        BaseFragmentActivity home = AppRunner.start();
        checkoutAs(home, "new@shop.example", "secret3");
        await(home, () -> shown(home, ProfilFragment.class) != null);
        // In the cart's form, the profile's address may serve for delivery too.
        assertEquals(View.VISIBLE, shown(home, ProfilFragment.class).getView().findViewById(R.id.cb_address_type).getVisibility());
        // The carrier fragment's static flag records that the profile was found incomplete.
        assertTrue(ChooseShipperFragment.isProfileIncomplete());
    }

    @Test
    public void missingDeliveryAddressIsAskedForBeforeTheCarriers() {
        BaseFragmentActivity home = AppRunner.start();
        // newCustomer(false) makes an account with no delivery address, so the address chooser
        // opens with its empty message.
        checkoutAs(home, newCustomer(false), "secret1");
        await(home, () -> shown(home, AddressDeliveryFragment.class) != null
                && AppRunner.texts(shown(home, AddressDeliveryFragment.class).getView()).contains(home.getString(R.string.label_no_delivery_address)));
        assertTrue(ChooseShipperFragment.isProfileIncomplete());
    }

    // ------------------------------------------------------------------ helpers

    /** After the map: the carrier screen shows the chosen relay point, and validating records it. */
    static void chosenRelayGoesToTheRecap(BaseFragmentActivity home, ItemRelay relay) {
        // The relay's label is printed on the line after the chosen-relay heading, hence the
        // joined text with a newline.
        await(home, () -> shown(home, ChooseShipperFragment.class) != null
                && carriers(home).contains(home.getString(R.string.text_contact_sav))
                && carriers(home).toString().contains(home.getString(R.string.chosen_relay) + "\n" + relay.getLabel()));
        validateCarriers(home);
        await(home, () -> recap(home).contains(home.getString(R.string.lb_total)));
        assertTrue(recap(home).toString(), recap(home).toString().contains("(Retrait en point relais)"));
    }

    /**
     * From a new cart holding the given offers to the carrier screen, logging in on the way as the
     * user does, as a customer of its own (delivery address in Paris), whose carts no other test
     * touches.
     */
    static void toCarriers(BaseFragmentActivity home, String... offers) {
        toCarriersAs(home, newCustomer(), "secret1", offers);
    }

    /**
     * Same as newCustomer(true): the account gets the Paris delivery address.
     */
    static String newCustomer() {
        return newCustomer(true);
    }

    /** A complete customer account, with a delivery address in Paris or none, made on the shop's server. */
    static String newCustomer(boolean delivery) {
        StubServer.start();
        // nanoTime makes the email unique per call, so each test's carts belong to an account no
        // other test uses.
        String email = "checkout" + System.nanoTime() + "@shop.example";
        try {
            String token = field(http("POST", "http://api.shop.example/Account/Customer/?apikey=0123456789", "email=" + email
                    + "&password=secret1&gender=M&firstname=Jean&lastname=Dupont&birthdate=19800415&mobile_phone=0600000000"
                    + "&address1=12+rue+de+Rivoli&zip=75001&city=Paris&country=67"), "token_id");
            if (delivery)
                address(token, "address1=12+rue+de+Rivoli&address2=B%C3%A2timent+B&zip=75001&city=Paris&country=67&default=1");
            // Set only once the account exists; a test that needs the token must read it right
            // after newCustomer, since the next call overwrites it.
            lastToken = token;
        } catch (Exception e) {
            // Checked failures are wrapped so callers, including lambdas and tests without a
            // throws clause, can use this helper.
            throw new IllegalStateException(e);
        }
        return email;
    }

    /**
     * Token of the most recently created account, shared through static state and overwritten by
     * every newCustomer call.
     */
    static String lastToken;

    /** Adds a delivery address to the customer's account on the shop's server. */
    static void address(String token, String form) throws Exception {
        // Every address is posted with the same name and address type; form supplies the rest,
        // including whether it is the default.
        http("POST", "http://api.shop.example/Account/Address/?apikey=0123456789&token=" + token,
                "firstname=Jean&lastname=Dupont&address_type=L&" + form);
    }

    static void toCarriersAs(BaseFragmentActivity home, String email, String password, String... offers) {
        checkoutAs(home, email, password, offers);
        await(home, () -> shown(home, ChooseShipperFragment.class) != null
                && carriers(home).contains(home.getString(R.string.text_contact_sav)));
    }

    /** Cart with the offers (the TV when none), validated, log-in, validated again. */
    static void checkoutAs(BaseFragmentActivity home, String email, String password, String... offers) {
        // With no offers given, the cart gets 10001 alone, which holds the TV that the later wait
        // looks for.
        for (String o : offers.length == 0 ? new String[] { "10001" } : offers)
            add(home, o);
        openCart(home);
        footer(home).findViewById(R.id.btn_valid_cart).performClick();
        await(home, () -> shown(home, IdentificationFragment.class) != null);
        logIn(home, shown(home, IdentificationFragment.class), email, password);
        // Logging in brings the cart back; the TV among its rows shows it has been reloaded for
        // the customer.
        await(home, () -> shown(home, CartFragment.class) != null && CartTest.rows(home).contains(TV));
        footer(home).findViewById(R.id.btn_valid_cart).performClick();
    }

    /** To the recap with home delivery. */
    static void toRecap(BaseFragmentActivity home, String... offers) {
        toCarriers(home, offers);
        option(home, "Livraison standard").performClick();
        validateCarriers(home);
        await(home, () -> recap(home).contains(home.getString(R.string.lb_total)));
    }

    static WebView pay(BaseFragmentActivity home) {
        // The pay button lives in the recap list's last row; returns the WebView inside the
        // payment fragment.
        listFooter(home, R.id.list_recap_per_merchant_cart).findViewById(R.id.btn_finalize_cart).performClick();
        await(home, () -> shown(home, WebPaymentFragment.class) != null);
        return (WebView) shown(home, WebPaymentFragment.class).getView().findViewById(R.id.webview_compontent);
    }

    static void validateCarriers(BaseFragmentActivity home) {
        // The validate button lives in the last row of the carrier list.
        listFooter(home, R.id.list_shipmethod_per_merchant_cart).findViewById(R.id.btn_valid_shipmethod_per_merchant_cart).performClick();
    }

    static List<String> carriers(BaseFragmentActivity a) {
        // Flattens the texts of every carrier row, in row order; the ordering checks in the first
        // test depend on this order.
        List<String> out = new ArrayList<>();
        for (View v : rowViews(a, R.id.list_shipmethod_per_merchant_cart))
            out.addAll(AppRunner.texts(v));
        return out;
    }

    static List<String> recap(BaseFragmentActivity a) {
        List<String> out = new ArrayList<>();
        for (View v : rowViews(a, R.id.list_recap_per_merchant_cart))
            out.addAll(AppRunner.texts(v));
        return out;
    }

    static View listFooter(BaseFragmentActivity a, int listId) {
        // The list's footer is taken to be its last row; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        List<View> rows = rowViews(a, listId);
        return rows.get(rows.size() - 1);
    }

    /** The radio button of a carrier option, found by its name. */
    static RadioButton option(BaseFragmentActivity a, String name) {
        // Rows are searched in order, and within a row the first RadioButton whose text contains
        // the name wins, so a name shared by two merchants picks the first merchant's option.
        for (View row : rowViews(a, R.id.list_shipmethod_per_merchant_cart)) {
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found)
                if (v instanceof RadioButton)
                    return (RadioButton) v;
        }
        // The failure message lists the screen's texts, showing which options were on offer.
        throw new AssertionError("no option " + name + " in " + carriers(a));
    }

    /** The pick-and-go option's link to the map. */
    static View relayOption(BaseFragmentActivity a) {
        // Either relay label is accepted; the parent of the first match is returned, as the
        // clickable link is the view holding the label.
        for (View row : rowViews(a, R.id.list_shipmethod_per_merchant_cart)) {
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, a.getString(R.string.relais_carrouf), View.FIND_VIEWS_WITH_TEXT);
            row.findViewsWithText(found, a.getString(R.string.relais), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return (View) found.get(0).getParent();
        }
        throw new AssertionError("no relay option in " + carriers(a));
    }

    public static class Runner extends AppTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new NoAmazonMaps());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            // Only the named classes are instrumented, so only their forName calls go through
            // NoAmazonMaps.
            if (method.getName().endsWith("WithoutAmazonMaps")) {
                // The two places that look the library up.
                b.addInstrumentedClass(Utils.class.getName());
                b.addInstrumentedClass(CartConfirmationChooseDeliveryAdapter.class.getName() + "$CartConfirmChooseInnerAdapter");
            } else {
                // For all other tests forName is no longer intercepted, so the Amazon map classes
                // load as usual.
                b.interceptedMethods.remove(NoAmazonMaps.FOR_NAME);
            }
            return b.build();
        }
    }

    /**
     * Replaces Class.forName so names under com.amazon.geo.maps fail as if the library were
     * absent, while any other name loads normally.
     */
    public static class NoAmazonMaps extends Interceptor {
        static final MethodRef FOR_NAME = new MethodRef(Class.class, "forName");

        public NoAmazonMaps() {
            super(FOR_NAME);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Only the first argument, the class name, is used, whatever the call's arity.
            return (type, self, params) -> {
                try {
                    return forName((String) params[0]);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // The framework's own forName(name, initialize, loader) calls come here too: a restricted
            // lookup can't reach that caller-sensitive method, so it is called from this class.
            return MethodHandles.lookup().findStatic(NoAmazonMaps.class, "forName", type);
        }

        /**
         * Plain pass-through: no names are filtered here.
         */
        public static Class<?> forName(String name, boolean initialize, ClassLoader loader) throws ClassNotFoundException {
            return Class.forName(name, initialize, loader);
        }

        public static Class<?> forName(String name) throws ClassNotFoundException {
            // The filtered prefix throws ClassNotFoundException, the same failure the app would
            // see without the library.
            if (name.startsWith("com.amazon.geo.maps."))
                throw new ClassNotFoundException(name);
            // Other names are loaded and initialized through the thread's context class loader.
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        }
    }
}
