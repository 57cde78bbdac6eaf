/*
 * Drives the cart screens end to end under a Robolectric runner: each test starts the app and
 * fills the cart through the same CartUtility calls the offer page makes. It then opens the cart
 * from the action bar and types, taps and waits on what the list, dialogs and croutons show. The
 * package-visible helpers split into actions (add, openCart, setQuantity, logIn), readers (rows,
 * row, footer, croutons) and await, which polls while the clock advances and fails with a dump of
 * the screen. The app keeps log-in, cart and carrier choices in static fields, so
 * forgetEarlierTests runs after every test and lets pending AsyncTask calls finish before clearing
 * that state.
 */
package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.AmazonMapActivity;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.AddCouponFragment;
import com.fenvotix.fragment.CartFragment;
import com.fenvotix.fragment.CartRecapFragment;
import com.fenvotix.fragment.ChooseShipperFragment;
import com.fenvotix.fragment.IdentificationFragment;
import com.fenvotix.fragment.MapRelayFragment;
import com.fenvotix.model.cart.Cart;
import com.fenvotix.model.cart.CartDetail;
import com.fenvotix.util.CartUtility;
import com.fenvotix.util.SharedPreferencesUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Cart jobs: view the cart, change a quantity, remove a line or move it to a wishlist, promo codes, help line. */
@RunWith(AppTestRunner.class)
public class CartTest {

    /**
     * Tests of this class share one JVM, so the app's static state is cleared after each test
     * rather than before.
     */
    @After
    public void freshProcess() {
        CartTest.forgetEarlierTests();
    }

    @Test
    public void viewCartShowsLinesByMerchantTotalAndBadge() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        add(home, "10008");
        // Adding the same offer a second time gives one line with quantity 2, not a second line,
        // which is why "2" is looked for among the rows.
        add(home, "10008");
        openCart(home);
        // rows flattens every row's texts in list order, so merchant headers, titles, prices and
        // quantities each appear as a separate string.
        List<String> rows = rows(home);
        assertTrue(rows.toString(), rows.containsAll(List.of("VENDU ET EXPEDIE PAR FenvoTix", "Téléviseur LED Lumina 55 pouces 4K",
                "499€00", "VENDU ET EXPEDIE PAR Accessoires & Co", "Coque de protection Nexa X5", "2", "528€80")));
        // Ordering matters as well as presence: the first merchant's product must come before the
        // second merchant's header, which shows that lines are grouped by seller.
        assertTrue(rows.indexOf("Téléviseur LED Lumina 55 pouces 4K") < rows.indexOf("VENDU ET EXPEDIE PAR Accessoires & Co"));
        // One unit of one offer plus two of another make a badge of 3, so the badge counts units,
        // not lines.
        await(home, () -> "3".equals(home.getCount()));
    }

    @Test
    public void logInFromCartMergesTheAccountsOtherCart() throws Exception {
        // The customer left a cart on another device.
        StubServer.start();
        // The account is created straight on the stub server, outside the app, so that its token
        // and user id can seed a cart the app knows nothing about.
        String customer = http("POST", "http://api.shop.example/Account/Customer/?apikey=0123456789",
                "email=merge%40shop.example&password=secret1&firstname=Jean&lastname=Dupont");
        String token = field(customer, "token_id");
        // A cart made for that user id, then given one offer below, stands for the cart left on
        // the other device; field pulls the ids out of the JSON answers.
        String other = field(http("POST", "http://ws.shop.example/REST/Cart/?apikey=0123456789",
                "channel_id=9&insert_channel_id=9&cart_type=normal&user_id=" + field(customer, "user_id")), "id");
        http("POST", "http://ws.shop.example/REST/Cart/Detail?apikey=0123456789&channel_id=9&token=" + token + "&cart_id=" + other,
                "offer_id=10005");

        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        openCart(home);
        // Validating the cart while nobody is logged in leads to the identification screen.
        footer(home).findViewById(R.id.btn_valid_cart).performClick();
        await(home, () -> shown(home, IdentificationFragment.class) != null);
        // Logging in as the owner of the other cart is what brings that cart's line into this one.
        logIn(home, shown(home, IdentificationFragment.class), "merge@shop.example", "secret1");

        // Back on the cart: both carts' lines, and the dialog that says they were merged.
        await(home, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && rows(home).contains("Barre de son Sonora 2.1 Bluetooth"));
        // The dialog must carry the app's own merge message string, not just be any dialog.
        assertEquals(home.getString(R.string.merge_cart_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(rows(home).contains("Téléviseur LED Lumina 55 pouces 4K"));
        // One line from each cart, one unit each, makes the badge 2.
        await(home, () -> "2".equals(home.getCount()));
    }

    @Test
    public void quantityDoneUpdatesTheLineAndZeroRemovesIt() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        add(home, "10014");
        openCart(home);
        // The new total showing up is taken as the sign that the server accepted the quantity and
        // the cart was reloaded.
        setQuantity(home, "Casque audio sans fil Sonora", "3");
        await(home, () -> rows(home).contains("766€00"));
        // The badge is counted by a call of its own, which may answer after the cart.
        assertTrue(AppRunner.waitUntil(() -> "4".equals(home.getCount())));

        // A quantity of 0 takes the line out of the cart instead of keeping it at zero.
        setQuantity(home, "Casque audio sans fil Sonora", "0");
        await(home, () -> !rows(home).contains("Casque audio sans fil Sonora"));
        // The removed product may go to a wishlist: the app asks.
        assertTrue(AppRunner.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.text_btn_add_to_list)));
    }

    @Test
    public void removedLineMovesToAWishlist() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        add(home, "10014");
        openCart(home);
        View row = row(home, "Casque audio sans fil Sonora");
        // The line's remove button goes the same way as a zero quantity: the line disappears and a
        // dialog asks about a wishlist.
        row.findViewById(R.id.img_btn_remove_item_cart).performClick();
        await(home, () -> !rows(home).contains("Casque audio sans fil Sonora"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // With nobody logged in, the dialog's button with this id leads to the identification
        // screen.
        ask.findViewById(R.id.btn_creation_compte).performClick();

        await(home, () -> shown(home, IdentificationFragment.class) != null);
        logIn(home, shown(home, IdentificationFragment.class), "client@shop.example", "secret1");
        // Comparing with ask keeps the earlier dialog from matching; the wait ends only on a later
        // dialog that holds the list of wishlist names.
        await(home, () -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview_wishlist_names) != null);
        ListView lists = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview_wishlist_names);
        // Picks the first wishlist by position.
        lists.performItemClick(null, 0, 0);
        // The confirmation is read from the activity's whole window, where croutons are drawn.
        await(home, () -> AppRunner.texts(home.getWindow().getDecorView())
                .contains(home.getString(R.string.add_wish_on_offer_ok)));
    }

    @Test
    public void promoCodeIsAddedShownAndRemoved() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        openCart(home);
        AddCouponFragment coupon = openCoupon(home);
        ((TextView) coupon.getView().findViewById(R.id.input_coupon)).setText("xyz");
        coupon.getView().findViewById(R.id.btn_valid_coupon).performClick();
        // An unknown code keeps the coupon screen open and shows the not-found message inside it.
        await(home, () -> AppRunner.texts(coupon.getView()).contains(home.getString(R.string.codenotfound)));
        // A condition the cart does not meet is told apart from the other reasons.
        ((TextView) coupon.getView().findViewById(R.id.input_coupon)).setText("NEXA20");
        coupon.getView().findViewById(R.id.btn_valid_coupon).performClick();
        await(home, () -> AppRunner.texts(coupon.getView()).contains(home.getString(R.string.conditionnotrespected)));

        ((TextView) coupon.getView().findViewById(R.id.input_coupon)).setText("bienvenue10");
        coupon.getView().findViewById(R.id.btn_valid_coupon).performClick();
        // A valid code closes the coupon screen, and the code shows among the cart rows in upper
        // case although it was typed in lower case.
        await(home, () -> shown(home, AddCouponFragment.class) == null && rows(home).contains("BIENVENUE10"));
        // 49€90 is ten percent of 499€00, and 499€00 − 49€90 = 449€10 is the new total.
        assertTrue(rows(home).toString(), rows(home).containsAll(List.of("49€90", "449€10")));

        AddCouponFragment again = openCoupon(home);
        // Reopening the coupon screen shows the applied code already filled in.
        assertEquals("BIENVENUE10", ((TextView) again.getView().findViewById(R.id.input_coupon)).getText().toString());
        again.getView().findViewById(R.id.btn_cancel_coupon).performClick();
        // Cancelling the code closes the screen, removes the code row and brings the total back to
        // the full 499€00.
        await(home, () -> shown(home, AddCouponFragment.class) == null && rows(home).contains("499€00")
                && !rows(home).contains("BIENVENUE10"));
    }

    @Test
    public void helpLineCallsTheShop() {
        BaseFragmentActivity home = AppRunner.start();
        // The shadow package manager is told that the device has telephony before the help line is
        // tapped.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        add(home, "10001");
        openCart(home);
        footer(home).findViewById(R.id.label_call_help_cart).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's negative button is the one that starts the call, as the intent checked
        // below shows.
        call.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitUntil(() -> true);
        // The started activity is read from the shadow, since nothing really dials under the test
        // runner.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:0199000002", intent.getDataString());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void quantityAboveFiftyEmptyOrBeyondStockIsRefused() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        openCart(home);
        // 51 is over the limit of fifty: the field goes back to the previous 1 and a crouton says
        // there are too many.
        EditText qty = setQuantity(home, "Téléviseur LED Lumina 55 pouces 4K", "51");
        assertEquals("1", qty.getText().toString());
        await(home, () -> croutons(home).contains(home.getString(R.string.too_many)));

        // An empty field is refused with a message of its own, apart from the too-many case.
        setQuantity(home, "Téléviseur LED Lumina 55 pouces 4K", "");
        await(home, () -> croutons(home).contains(home.getString(R.string.quantity_undefined)));

        // 12 in stock: the server refuses 20.
        setQuantity(home, "Téléviseur LED Lumina 55 pouces 4K", "20");
        await(home, () -> croutons(home).contains(home.getString(R.string.load_update_quantity_cart_detail_ko)));
        // After the refused update the badge still reads 1, so a failed change leaves the cart as
        // it was.
        await(home, () -> "1".equals(home.getCount()));
    }

    @Test
    public void quantityThatIsNoNumberIsRefused() {
        BaseFragmentActivity home = AppRunner.start();
        add(home, "10001");
        openCart(home);
        // A lone minus sign is not a number: the field is put back to 1 and the line stays in the
        // cart.
        EditText qty = setQuantity(home, "Téléviseur LED Lumina 55 pouces 4K", "-");
        assertEquals("1", qty.getText().toString());
        await(home, () -> croutons(home).contains(home.getString(R.string.quantity_undefined)));
        assertTrue(rows(home).contains("Téléviseur LED Lumina 55 pouces 4K"));
    }

    @Test
    public void emptyCartSaysSoAndOffersTheHelpLine() {
        BaseFragmentActivity home = AppRunner.start();
        // The cart is opened without anything having been added, so the app has no cart to show.
        shadowOf(home).clickMenuItem(R.id.action_cart);
        await(home, () -> home.findViewById(R.id.text_cart_empty) != null
                && home.findViewById(R.id.text_cart_empty).getVisibility() == View.VISIBLE);
        // The help line stays offered even with no lines in the cart.
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_help_layout).getVisibility());
        await(home, () -> "0".equals(home.getCount()));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Methods of a class share the JVM: after each test, what the app keeps in static fields
     * (log-in, cart, chosen carriers, queued croutons) is put back as a new process has it.
     */
    static void forgetEarlierTests() {
        // The calls a test left running answer its own screens now, not the next test's fresh state.
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both active and queued tasks must drain first: a queued one would otherwise start after
        // the reset below and write the last test's data back.
        AppRunner.waitUntil(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty());
        // Croutons still queued would otherwise show during the next test and end up in its
        // croutons texts.
        de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
        Constants.getAccountInstance().deconnectUser();
        CartUtility.reset(RuntimeEnvironment.getApplication());
        // Clearing the count lets the next test's badge checks see only its own refresh.
        BaseFragmentActivity.setCount(null);
        BaseFragmentActivity.resetCart();
        // An empty code stands for no promo code applied.
        CartRecapFragment.setCode("");
        // The product counts kept around the log-in patch go back to -1 together.
        IdentificationFragment.nbProductsBeforePatch = -1;
        IdentificationFragment.nbProductsAfterPatch = -1;
        // A chosen relay is kept in several places, and each of them is cleared.
        ChooseShipperFragment.setRelay(null);
        ChooseShipperFragment.setProfileIncomplete(false);
        MapRelayFragment.setRelay(null);
        AmazonMapActivity.setRelay(null);
        Constants.isMapLoaded = false;
        Constants.isValidating = false;
    }

    /**
     * Adds an offer to the cart as the offer page's button does: with no cart yet, the app makes
     * one first, then adds the offer to it; the badge is then brought up to date.
     */
    static void add(BaseFragmentActivity a, String offerId) {
        // A one-element array lets the anonymous callbacks below set the flag that the wait reads.
        boolean[] done = { false };
        // Either outcome of adding the offer ends the wait; a failure is not reported here, so a
        // test notices it later on the screen.
        ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>> added = new ACLAsyncTaskCompleteCallback<ACLApiResult<CartDetail>>() {
            @Override
            public void onResult(ACLApiResult<CartDetail> result) {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[0] = true;
            }
        };
        // The creation callback is held in a list so that its own body can hand itself to
        // addToCart again once the cart exists.
        List<ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>> created = new ArrayList<>();
        created.add(new ACLAsyncTaskCompleteCallback<ACLApiResult<Cart>>() {
            @Override
            public void onResult(ACLApiResult<Cart> result) {
                // The new cart's id is stored before the retry so that the second addToCart finds
                // a cart and adds the offer to it.
                SharedPreferencesUtility.setCartId(a, Integer.toString(result.getResult().getHeader().getId()));
                CartUtility.addToCart(a, created.get(0), added, offerId);
            }

            @Override
            public void onError() {
                // A failed cart creation ends the wait as well, since added would never be called.
                done[0] = true;
            }
        });
        // The first call passes both callbacks: created runs when a cart must be made first, added
        // when the offer is in.
        CartUtility.addToCart(a, created.get(0), added, offerId);
        await(a, () -> done[0]);
        // The current cart object is kept so the wait below can end once CartUtility.CART is a
        // different object, taken as the count refresh having answered.
        Object cart = CartUtility.CART;
        a.updateBasketCountValue();
        await(a, () -> CartUtility.CART != cart);
    }

    /** Taps the action bar's cart and waits for the lines. */
    static void openCart(BaseFragmentActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_cart);
        // The cart fragment alone is not enough: the total label shows that the list and its
        // footer have been filled.
        await(home, () -> shown(home, CartFragment.class) != null && rows(home).contains(home.getString(R.string.lb_total)));
    }

    static AddCouponFragment openCoupon(BaseFragmentActivity home) {
        // The promo code entry lives in the list's footer, not in the fragment's own layout.
        footer(home).findViewById(R.id.code_promo_layout).performClick();
        await(home, () -> shown(home, AddCouponFragment.class) != null);
        return shown(home, AddCouponFragment.class);
    }

    /** Types a quantity into the line's field and presses the keyboard's DONE. */
    static EditText setQuantity(BaseFragmentActivity home, String title, String quantity) {
        // The line is found by its title text, so titles must be unique among the rows.
        EditText qty = (EditText) row(home, title).findViewById(R.id.edittext_quantity_offer_cart);
        qty.setText(quantity);
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return qty;
    }

    /** Every row of the cart list, footer included, as the user sees them scrolling. */
    static List<View> rowViews(BaseFragmentActivity a) {
        // Reads the cart's list; the overload takes any list id.
        return rowViews(a, R.id.expandablelistview_cart);
    }

    static List<View> rowViews(BaseFragmentActivity a, int listId) {
        List<View> out = new ArrayList<>();
        ListView list = (ListView) a.findViewById(listId);
        // A missing, unset or hidden list gives no rows rather than an error, so polling callers
        // keep waiting.
        if (list == null || list.getAdapter() == null || list.getVisibility() != View.VISIBLE)
            return out;
        ListAdapter ad = list.getAdapter();
        // Each row is built afresh through the adapter with no recycled view, so rows off screen
        // are included too.
        for (int i = 0; i < ad.getCount(); i++)
            out.add(ad.getView(i, null, list));
        return out;
    }

    static List<String> rows(BaseFragmentActivity a) {
        List<String> out = new ArrayList<>();
        for (View v : rowViews(a))
            out.addAll(AppRunner.texts(v));
        return out;
    }

    static View row(BaseFragmentActivity a, String title) {
        for (View v : rowViews(a))
            if (AppRunner.texts(v).contains(title))
                return v;
        // The message lists every row text, which shows why the title did not match.
        throw new AssertionError("no line " + title + " in " + rows(a));
    }

    static View footer(BaseFragmentActivity a) {
        // The footer is the row that holds the validate button.
        for (View v : rowViews(a))
            if (v.findViewById(R.id.btn_valid_cart) != null)
                return v;
        throw new AssertionError("no footer");
    }

    /** Waits until the condition holds; otherwise fails with what the screen shows. */
    static void await(BaseFragmentActivity a, BooleanSupplier condition) {
        // Time goes on meanwhile, so that queued messages (croutons) show one after the other.
        if (!AppRunner.waitUntil(() -> {
            // The clock moves 100 ms before each check, so croutons queued one after another get
            // their turn to show.
            AppRunner.idleFor(100);
            return condition.getAsBoolean();
        })) {
            // Only on timeout: rows, window texts, the fragments with their texts, the latest
            // dialog and the badge are all put into the failure message.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            List<String> shown = new ArrayList<>();
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f != null)
                    shown.add(f.getClass().getSimpleName() + (f.getView() == null ? "" : AppRunner.texts(f.getView())));
            throw new AssertionError("rows " + rows(a) + "\nscreen " + croutons(a) + "\nfragments " + shown
                    + "\ndialog " + (d == null ? null : AppRunner.texts(d.getWindow().getDecorView())) + "\ncount " + a.getCount());
        }
    }

    /** Every text on the activity's window, croutons included. */
    static List<String> croutons(BaseFragmentActivity a) {
        // Takes every text under the decor view, which is where croutons are attached as well as
        // the fragments.
        return AppRunner.texts(a.getWindow().getDecorView());
    }

    static void logIn(BaseFragmentActivity home, IdentificationFragment login, String email, String password) {
        ((TextView) login.getView().findViewById(R.id.input_login_identification)).setText(email);
        ((TextView) login.getView().findViewById(R.id.input_password_identification)).setText(password);
        login.getView().findViewById(R.id.btn_login_identification).performClick();
        // Log-in counts as done once the identification fragment is gone, whatever screen follows.
        await(home, () -> shown(home, IdentificationFragment.class) == null);
    }

    static <T> T shown(BaseFragmentActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f != null && type.isInstance(f) && f.isAdded() && !f.isRemoving())
                return type.cast(f);
        return null;
    }

    /** A request to the shop's servers from outside the app: another device, the payment page. */
    static String http(String method, String url, String form) throws Exception {
        return http(method, url, form, null);
    }

    static String http(String method, String url, String form, String cookies) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Redirects are not followed, so a redirect answer fails the 200 check below instead of
        // being chased.
        c.setInstanceFollowRedirects(false);
        if (cookies != null)
            c.setRequestProperty("Cookie", cookies);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String field(String json, String key) {
        // Reads a value without a JSON parser: after "key": comes an optional quote, then
        // characters up to a quote, comma or closing brace; for {"id":42,"x":1} field(json, "id")
        // gives 42, and the first match in the text wins.
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }
}
