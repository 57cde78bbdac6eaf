/*
 * Exercises the wishlist screens of a logged-in customer against the stub server, using start,
 * drawer, fragment and crouton helpers shared from OrdersTest. A list is reached through open():
 * it expands the drawer's wishlist group, taps the child found by entryId(), and waits until the
 * list fragment shows either its grid or its empty-result text. seedList() posts lists and items
 * straight to the API with the app's session token, so the app only sees them after the drawer
 * reloads. Dialogs, the action-mode bar and the messages shown are then driven through
 * lastDialog(), deleteAction() and find(), and checked by their texts.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.OrdersTest.drawer;
import static com.fenvotix.jobs.OrdersTest.drawerTexts;
import static com.fenvotix.jobs.OrdersTest.settle;
import static com.fenvotix.jobs.OrdersTest.shown;
import static com.fenvotix.jobs.OrdersTest.croutonShows;
import static com.fenvotix.jobs.OrdersTest.find;
import static com.fenvotix.jobs.OrdersTest.openGroup;
import static com.fenvotix.jobs.OrdersTest.startLoggedIn;
import static com.fenvotix.jobs.OrdersTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.CartFragment;
import com.fenvotix.fragment.HomeFragment;
import com.fenvotix.fragment.OfferFragment;
import com.fenvotix.fragment.WishllistItemFragment;
import com.fenvotix.interfaces.NavDrawerItem;
import com.fenvotix.model.BrandProduct;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class WishlistTest {

    /**
     * The group id of the wishlist entry in the drawer. open() and entryId() match groups against
     * it.
     */
    static final int MENU_WISHLIST_ID = 400;

    @Test
    public void wishlistOpensFromTheDrawerAsGridThenList() {
        BaseFragmentActivity a = startLoggedIn();
        View v = open(a, "Ma liste").getView();
        GridView grid = (GridView) v.findViewById(R.id.gridView2);
        ListView rows = (ListView) v.findViewById(R.id.listView);
        List<String> shown = AppRunner.texts(v);
        // The header shows the list's name in capitals, as the rename tests also expect.
        assertEquals("MA LISTE", shown.get(0));
        assertTrue(shown.toString(), shown.contains("2 résultats"));
        assertTrue(shown.toString(), shown.contains("Téléviseur LED Lumina 65 pouces 4K"));
        assertTrue(shown.toString(), shown.contains("Lave-linge hublot Blanca 8 kg"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());

        // The view-type button switches the list's display from the grid to the row list.
        v.findViewById(R.id.button_type_view).performClick();
        AppRunner.waitUntil(() -> true);
        // After the switch the grid is hidden and the row list holds the same 2 products.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(AppRunner.texts(rows).toString().contains("Lave-linge hublot Blanca 8 kg"));
    }

    @Test
    public void wishlistIsCreatedFromTheOfferPageWithTheOfferInIt() {
        BaseFragmentActivity a = startLoggedIn();
        GridView grid = (GridView) open(a, "Ma liste").getView().findViewById(R.id.gridView2);
        // performItemClick calls the grid's item listener for position 0 directly, so no real cell
        // view is needed. The first product's offer page opens.
        grid.performItemClick(null, 0, 0);
        OfferFragment offer = waitShown(a, OfferFragment.class, "Téléviseur LED Lumina 65 pouces 4K");
        settle();
        // Adding to a wishlist goes through two dialogs. The first offers a create button; the
        // second names the list and creates it and adds the offer in one step.
        offer.getView().findViewById(R.id.btn_add_offer_to_wishlist).performClick();
        lastDialog().findViewById(R.id.btn_create_wishlist).performClick();
        AlertDialog naming = lastDialog();
        ((EditText) naming.findViewById(R.id.edt_new_wishlist)).setText("Anniversaire");
        naming.findViewById(R.id.btn_create_and_add_wishlist).performClick();
        // Lets 700 ms of app time pass so the create call returns and its message is posted before
        // it is looked for.
        AppRunner.idleFor(700);
        assertTrue(croutonShows(a, a.getString(R.string.add_wish_on_offer_ok)));

        // Reopening the list by its new name shows it reached the drawer and holds the offer.
        View created = open(a, "Anniversaire").getView();
        assertTrue(AppRunner.texts(created).contains("Téléviseur LED Lumina 65 pouces 4K"));
    }

    @Test
    public void wishlistIsRenamedInItsActionMode() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        // The list exists only on the server. Opening the drawer group reloads the lists, so it
        // appears there.
        seedList("Vacances", "SON-HP1");
        WishllistItemFragment list = open(a, "Vacances");
        // btn_advance_search opens the list's action mode, whose bar holds the name as an editable
        // field.
        list.getView().findViewById(R.id.btn_advance_search).performClick();
        EditText name = find(a.findViewById(R.id.action_context_bar), EditText.class);
        assertEquals("Vacances", name.getText().toString());
        name.setText("Voyage");
        // IME_ACTION_DONE submits the name, as the keyboard's done key would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Once the rename call returns, the header shows the new name in capitals and the drawer
        // lists only the new name.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(list.getView()).contains("VOYAGE")));
        assertTrue(drawerTexts(a).contains("Voyage"));
        assertFalse(drawerTexts(a).contains("Vacances"));
    }

    @Test
    public void longWishlistNameIsKeptWhenItsActionModeClosesUnchanged() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        seedList("Anniversaire de Maman 2024", "SON-HP1");
        WishllistItemFragment list = open(a, "Anniversaire de Maman 2024");
        list.getView().findViewById(R.id.btn_advance_search).performClick();
        EditText name = find(a.findViewById(R.id.action_context_bar), EditText.class);
        // The 26-character name appears in the field cut to its first 17 characters plus "...".
        // "Anniversaire de M" is 17 characters long.
        assertEquals("Anniversaire de M...", name.getText().toString());
        // Submitting the shortened text unchanged must keep the full name, both in the header and
        // in the drawer.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();

        assertEquals("ANNIVERSAIRE DE MAMAN 2024", AppRunner.texts(list.getView()).get(0));
        assertTrue(drawerTexts(a).toString(), drawerTexts(a).contains("Anniversaire de Maman 2024"));
    }

    @Test
    public void wishlistIsDeletedFromItsActionModeAndTheAppGoesHome() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        seedList("Brouillon", "SON-HP1");
        open(a, "Brouillon").getView().findViewById(R.id.btn_advance_search).performClick();
        // deleteAction() picks the bar's clickable view that is not the name field. Its
        // confirmation dialog holds the delete button.
        deleteAction(a).performClick();
        lastDialog().findViewById(R.id.btn_confirm_delete_wishlist).performClick();

        // A deleted list cannot stay on screen: the app goes back to HomeFragment, and the list
        // leaves the drawer.
        assertTrue(AppRunner.waitUntil(() -> shown(a, HomeFragment.class) != null));
        assertNull(shown(a, WishllistItemFragment.class));
        assertFalse(drawerTexts(a).contains("Brouillon"));
    }

    @Test
    public void itemIsRemovedFromAWishlistInEditMode() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        // The list gets two items, so removing one must leave exactly 1.
        seedList("A trier", "SON-HP1", "BLA-LL8");
        WishllistItemFragment list = open(a, "A trier");
        list.getView().findViewById(R.id.btn_advance_search).performClick();
        AppRunner.waitUntil(() -> true);
        GridView grid = (GridView) list.getView().findViewById(R.id.gridView2);
        // The title is read from the adapter before the tap. The test checks that the dialog
        // quotes it in « » and that it is gone afterwards.
        String title = ((BrandProduct) grid.getAdapter().getItem(0)).getTitle();
        // In action mode a tap on a grid cell asks to confirm removing the item instead of opening
        // its offer.
        grid.performItemClick(null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppRunner.texts(confirm.getWindow().getDecorView()).toString().contains("« " + title + " »"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The window's texts are the failure message, to show what was on screen if the count
        // never drops to 1.
        assertTrue(AppRunner.texts(a.getWindow().getDecorView()).toString(), AppRunner.waitUntil(() -> grid.getAdapter().getCount() == 1));
        assertFalse(AppRunner.texts(grid).contains(title));
        // Reopening reloads the list, so a count of 1 there shows the removal was stored, not only
        // drawn.
        assertEquals(1, open(a, "A trier").getView().<GridView>findViewById(R.id.gridView2).getAdapter().getCount());
    }

    @Test
    public void wholeWishlistIsAddedToTheCart() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        seedList("Cuisine", "SON-HP1", "NEX-CASE");
        open(a, "Cuisine").getView().findViewById(R.id.btn_add_wishlist_to_cart).performClick();
        // The wait ends only when the latest dialog is the result dialog, which is recognised by
        // its validate button.
        assertTrue(AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && lastDialog().findViewById(R.id.btn_valid_add_wishlist_to_cart_result) != null));
        assertFalse(AppRunner.texts(lastDialog().getWindow().getDecorView()).toString()
                .contains(a.getString(R.string.text_result_add_wishlist_to_cart_failed)));
        lastDialog().findViewById(R.id.btn_valid_add_wishlist_to_cart_result).performClick();

        // The cart menu item opens CartFragment, which must list both products of the seeded list.
        shadowOf(a).clickMenuItem(R.id.action_cart);
        assertTrue(AppRunner.waitUntil(() -> shown(a, CartFragment.class) != null
                && AppRunner.texts(shown(a, CartFragment.class).getView()).contains("Casque audio sans fil Sonora")
                && AppRunner.texts(shown(a, CartFragment.class).getView()).contains("Coque de protection Nexa X5")));
    }

    @Test
    public void productThatCannotBeAddedIsNamedInTheResult() {
        BaseFragmentActivity a = startLoggedIn();
        // The television of the customer's list is being restocked: the shop refuses it.
        open(a, "Ma liste").getView().findViewById(R.id.btn_add_wishlist_to_cart).performClick();
        assertTrue(AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && lastDialog().findViewById(R.id.btn_valid_add_wishlist_to_cart_result) != null));
        // The expected text is the failure string, then one line per refused product in the form
        // "- BRAND : title".
        assertEquals(a.getString(R.string.text_result_add_wishlist_to_cart_failed) + "\n- LUMINA : Téléviseur LED Lumina 65 pouces 4K",
                ((TextView) lastDialog().findViewById(R.id.text_result_add_wishlist_to_cart)).getText().toString());
    }

    @Test
    public void refusedNamesCreateAndRenameNothing() {
        BaseFragmentActivity a = startLoggedIn();
        WishllistItemFragment list = open(a, "Ma liste");
        // A name with no letter nor digit is refused by the app itself.
        ((GridView) list.getView().findViewById(R.id.gridView2)).performItemClick(null, 1, 1);
        OfferFragment offer = waitShown(a, OfferFragment.class, "Lave-linge hublot Blanca 8 kg");
        settle();
        offer.getView().findViewById(R.id.btn_add_offer_to_wishlist).performClick();
        lastDialog().findViewById(R.id.btn_create_wishlist).performClick();
        ((EditText) lastDialog().findViewById(R.id.edt_new_wishlist)).setText("!!!");
        lastDialog().findViewById(R.id.btn_create_and_add_wishlist).performClick();
        // Lets app time pass so the refusal message is posted before it is checked.
        AppRunner.idleFor(700);
        assertTrue(croutonShows(a, a.getString(R.string.change_wishlist_name_ko)));

        // The name of another list is refused by the server.
        list = open(a, "Ma liste");
        list.getView().findViewById(R.id.btn_advance_search).performClick();
        EditText name = find(a.findViewById(R.id.action_context_bar), EditText.class);
        name.setText("Cadeaux");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(croutonShows(a, a.getString(R.string.modify_wishlist_ko)));
        // After the refused rename the header still shows the old name.
        assertEquals("MA LISTE", AppRunner.texts(list.getView()).get(0));
        open(a, "Ma liste");
        // Exactly one "Cadeaux" entry remains after a reload, so the refused rename left no
        // duplicate, and no "!!!" list was created.
        assertEquals(1, drawerTexts(a).stream().filter("Cadeaux"::equals).count());
        assertFalse(drawerTexts(a).contains("!!!"));
    }

    @Test
    public void emptyWishlistSaysSoAndItsButtonDeletesIt() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        // A list with no items is created. Its action button must read the delete string, and its
        // add-to-cart button must be gone.
        seedList("Vide");
        View v = open(a, "Vide").getView();
        assertTrue(AppRunner.texts(v).contains(a.getString(R.string.text_no_result_wishlist_item)));
        TextView button = (TextView) v.findViewById(R.id.btn_advance_search);
        assertEquals(a.getString(R.string.delete), button.getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.btn_add_wishlist_to_cart).getVisibility());

        // For an empty list the button leads straight to the delete confirmation, with no action
        // mode in between.
        button.performClick();
        lastDialog().findViewById(R.id.btn_confirm_delete_wishlist).performClick();
        assertTrue(AppRunner.waitUntil(() -> shown(a, HomeFragment.class) != null));
        assertFalse(drawerTexts(a).contains("Vide"));
    }

    /** The dialog shown last. */
    static AlertDialog lastDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless a dialog exists and is still showing, since getLatestAlertDialog keeps a
        // dialog after it is dismissed.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    /** The delete entry of the list's action mode: the action view that is no text field. */
    static View deleteAction(BaseFragmentActivity a) {
        List<TextView> views = new ArrayList<>();
        // Collects the bar's TextViews in depth-first order. The first one that is not an EditText
        // and has a click listener is returned.
        collect(a.findViewById(R.id.action_context_bar), views);
        for (TextView t : views)
            if (!(t instanceof EditText) && t.hasOnClickListeners())
                return t;
        throw new AssertionError("no delete action");
    }

    private static void collect(View v, List<TextView> out) {
        // Visits a parent before its children. The instanceof test in the loop stops the recursion
        // at views that are not groups.
        if (v instanceof TextView)
            out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A list the customer made elsewhere (on the web site): the server has it, the app not yet. */
    static String seedList(String name, String... refs) throws Exception {
        // The token is the session the app holds after startLoggedIn, so the seeded lists belong
        // to the logged-in customer.
        String token = "?apikey=0123456789&token=" + Constants.getAccountInstance().getAuthentification().getToken_id();
        // The list is created first, and the id in its JSON reply keys each item post. The name is
        // URL-encoded, so a name such as "A trier" keeps its space.
        String id = JsonParser.parseString(post("Account/Wishlist" + token, "name=" + URLEncoder.encode(name, "UTF-8")
                + "&privacy=0&default=0")).getAsJsonObject().get("id").getAsString();
        for (String ref : refs)
            post("Account/Wishlist/Item/" + token, "list_id=" + id + "&item_ref=" + ref);
        return id;
    }

    private static String post(String path, String form) throws Exception {
        // The request is sent by the test itself, outside the app's screens, like a change made on
        // the web site.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test at once, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the wishlist group of the drawer (which reloads the lists) and taps the list of that name. */
    static WishllistItemFragment open(BaseFragmentActivity a, String name) {
        openGroup(a, MENU_WISHLIST_ID);
        assertTrue(drawerTexts(a).toString(), AppRunner.waitUntil(() -> drawerTexts(a).contains(name)));
        // Taps the child row by the wishlist group id and the child id found for that label.
        drawer(a, MENU_WISHLIST_ID, entryId(a, name));
        // The lists, then this list's items, then each item's offer are loaded.
        assertTrue(AppRunner.waitUntil(() -> shown(a, WishllistItemFragment.class) != null && (((GridView) shown(a,
                WishllistItemFragment.class).getView().findViewById(R.id.gridView2)).getAdapter() != null || shown(a,
                WishllistItemFragment.class).getView().findViewById(R.id.text_no_result).getVisibility() == View.VISIBLE)));
        // Lets the loading of each item's offer finish before the fragment is handed back.
        settle();
        return shown(a, WishllistItemFragment.class);
    }

    /** The id of the drawer entry of that label in the wishlist group. */
    static int entryId(BaseFragmentActivity a, String label) {
        ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        // Scans every group but only walks the children of the one whose id is MENU_WISHLIST_ID,
        // matching labels exactly. The first match wins when two lists share a name.
        for (int g = 0; g < ad.getGroupCount(); g++)
            for (int c = 0; ad.getGroupId(g) == MENU_WISHLIST_ID && c < ad.getChildrenCount(g); c++)
                if (label.equals(((NavDrawerItem) ad.getChild(g, c)).getLabel()))
                    return (int) ad.getChildId(g, c);
        throw new AssertionError("no wishlist " + label);
    }
}
