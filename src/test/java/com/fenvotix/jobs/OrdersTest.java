package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.ContentOrderFragment;
import com.fenvotix.fragment.ContentProductReturnFragment;
import com.fenvotix.fragment.OrderFragment;
import com.fenvotix.interfaces.NavDrawerItem;
import com.fenvotix.util.SharedPreferencesUtility;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class OrdersTest {

    static final int MENU_COMMANDS_ID = 700, MENU_COMMANDS_COMMAND_ID = 701, MENU_COMMANDS_RETURN_ID = 702;

    @Test
    public void orderDetailShowsShippingsStatusesAndTracking() {
        BaseFragmentActivity a = startLoggedIn();
        OrderFragment list = openOrders(a, MENU_COMMANDS_COMMAND_ID);
        ListView rows = (ListView) list.getView().findViewById(R.id.listview_order);
        // The list carries no status: each row asks for its order and shows the first status title.
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(rows).toString().contains("Commande livrée")));
        assertEquals(2, rows.getAdapter().getCount());

        rows.performItemClick(null, 1, 1); // the delivered order, the older one
        ContentOrderFragment detail = waitShown(a, ContentOrderFragment.class, "Vendu et expédié par");
        String shown = AppRunner.texts(detail.getView()).toString();
        assertTrue(shown, shown.contains("Commande livrée"));
        assertTrue(shown, shown.contains("Vendu et expédié par FenvoTix"));
        assertTrue(shown, shown.contains("Vendu et expédié par Accessoires & Co"));
        assertTrue(shown, shown.contains("Barre de son Sonora 2.1 Bluetooth"));
        assertTrue(shown, shown.contains("Quantité : 2"));
        assertTrue(shown, shown.contains("Lettre suivie"));

        View tracking = detail.getView().findViewById(R.id.btn_see_tracking_order);
        String url = (String) tracking.getTag();
        tracking.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(url, url.startsWith("http://www.shop.example/suivi-colis?parcel=6A"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void documentButtonIsAnInvoiceForTheShopAndAProofForOtherMerchants() {
        BaseFragmentActivity a = startLoggedIn();
        LinearLayout merchants = (LinearLayout) openDeliveredOrder(a).getView().findViewById(R.id.layout_offer_detail);
        Button shop = (Button) merchants.getChildAt(0).findViewById(R.id.btn_get_invoice);
        Button other = (Button) merchants.getChildAt(1).findViewById(R.id.btn_get_invoice);
        assertEquals(a.getString(R.string.btn_get_invoice), shop.getText().toString());
        assertEquals(a.getString(R.string.btn_get_proof), other.getText().toString());
        assertEquals(View.VISIBLE, other.getVisibility());

        other.performClick();
        assertTrue(AppRunner.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(a.getString(R.string.get_proof)));
        shop.performClick();
        assertTrue(AppRunner.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(a.getString(R.string.get_invoice)));
    }

    /** A reload of the order (the activity's refresh when the network comes back) shows each merchant once. */
    @Test
    public void reloadedOrderShowsEachMerchantOnce() {
        ContentOrderFragment detail = openDeliveredOrder(startLoggedIn());
        LinearLayout merchants = (LinearLayout) detail.getView().findViewById(R.id.layout_offer_detail);
        View first = merchants.getChildAt(0);
        detail.updateFragment();
        AppRunner.waitUntil(() -> merchants.getChildCount() > 0 && merchants.getChildAt(0) != first);
        assertEquals(2, merchants.getChildCount());
    }

    /** Opens the older order, the delivered one, from the list. */
    private static ContentOrderFragment openDeliveredOrder(BaseFragmentActivity a) {
        ListView rows = (ListView) openOrders(a, MENU_COMMANDS_COMMAND_ID).getView().findViewById(R.id.listview_order);
        rows.performItemClick(null, 1, 1);
        return waitShown(a, ContentOrderFragment.class, "Vendu et expédié par");
    }

    @Test
    public void returnDetailShowsTheReturnedProductAndItsStatus() {
        BaseFragmentActivity a = startLoggedIn();
        ListView rows = (ListView) openOrders(a, MENU_COMMANDS_RETURN_ID).getView().findViewById(R.id.listview_order);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(AppRunner.waitUntil(() -> AppRunner.texts(rows).toString().contains("Remboursé")));

        rows.performItemClick(null, 0, 0);
        ContentProductReturnFragment ret = waitShown(a, ContentProductReturnFragment.class, "NEXA");
        List<String> shown = AppRunner.texts(ret.getView());
        assertTrue(shown.toString(), shown.get(0).startsWith("Retour n° R"));
        assertTrue(shown.toString(), shown.contains("Remboursé"));
        assertTrue(shown.toString(), shown.contains("Coque de protection Nexa X5"));
        assertTrue(shown.toString(), shown.contains("Numéro client : 100001"));
    }

    @Test
    public void endedSessionLabelsOrdersAndReturnsAsErrors() throws Exception {
        BaseFragmentActivity a = startLoggedIn();
        endSession(Constants.getAccountInstance().getAuthentification().getToken_id());
        openGroup(a, MENU_COMMANDS_ID);
        String error = a.getString(R.string.error_popup_title);
        assertTrue(AppRunner.waitUntil(() -> !drawerTexts(a).contains(a.getString(R.string.loading))));
        assertEquals(2, drawerTexts(a).stream().filter(error::equals).count());
    }

    // ------------------------------------------------------------------ helpers shared by the job tests of this package

    /** Starts the app logged in as the seeded customer. */
    static BaseFragmentActivity startLoggedIn() {
        return startLoggedIn("client@shop.example", "secret1");
    }

    /** Waits until a fragment of that type shows the given text, and returns it. */
    static <T extends Fragment> T waitShown(BaseFragmentActivity a, Class<T> type, String text) {
        assertTrue(type.getSimpleName() + " showing " + text, AppRunner.waitUntil(() -> shown(a, type) != null
                && AppRunner.texts(shown(a, type).getView()).toString().contains(text)));
        return shown(a, type);
    }

    /** Waits until the loading bar the app shows during its calls is gone. */
    static void settle() {
        AppRunner.waitUntil(() -> !BaseFragmentActivity.progressBarVisible());
    }

    /** Waits until a Crouton with that text shows; the clock runs, since Croutons show one after the other. */
    static boolean croutonShows(BaseFragmentActivity a, String text) {
        return AppRunner.crouton(a, text);
    }

    /** The first view of that type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The server forgets the session, as when it expires. */
    static void endSession(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/Account/Authentification/id:" + token
                + "?apikey=0123456789").openConnection();
        c.setRequestMethod("DELETE");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Starts the app with stored credentials, which its own silent log-in uses. */
    static BaseFragmentActivity startLoggedIn(String email, String password) {
        // Croutons queue in a static manager; one a former test left waiting for its (dropped) end would hold all others.
        Crouton.cancelAllCroutons();
        SharedPreferencesUtility.saveAccountConnexion(RuntimeEnvironment.getApplication(), email, password);
        BaseFragmentActivity a = AppRunner.start();
        assertTrue(a.isUserConnected());
        return a;
    }

    /** Opens the orders group of the drawer, waits for its lists, then taps the given entry. */
    static OrderFragment openOrders(BaseFragmentActivity a, int entry) {
        openGroup(a, MENU_COMMANDS_ID);
        assertTrue(AppRunner.waitUntil(() -> !drawerTexts(a).contains(a.getString(R.string.loading))));
        drawer(a, MENU_COMMANDS_ID, entry);
        assertTrue(AppRunner.waitUntil(() -> shown(a, OrderFragment.class) != null
                && ((ListView) shown(a, OrderFragment.class).getView().findViewById(R.id.listview_order)).getAdapter() != null));
        return shown(a, OrderFragment.class);
    }

    /** The labels of the drawer entries, groups and their entries, as its adapter gives them to the list. */
    static List<String> drawerTexts(BaseFragmentActivity a) {
        ExpandableListAdapter ad = ((ExpandableListView) a.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            out.add(((NavDrawerItem) ad.getGroup(g)).getLabel());
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                out.add(((NavDrawerItem) ad.getChild(g, c)).getLabel());
        }
        return out;
    }

    /** Taps a drawer group so that it opens: a group a former visit left open is folded first, as the user would. */
    static void openGroup(BaseFragmentActivity a, int groupId) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.left_drawer);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            if (list.getExpandableListAdapter().getGroupId(g) == groupId && list.isGroupExpanded(g))
                drawer(a, groupId, -1);
        drawer(a, groupId, -1);
    }

    /** Taps a drawer entry as the user does: a group (childId < 0), or an entry of an open group. */
    static void drawer(BaseFragmentActivity a, int groupId, int childId) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.left_drawer);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            if (ad.getGroupId(g) != groupId)
                continue;
            long packed = childId < 0 ? ExpandableListView.getPackedPositionForGroup(g) : -1;
            for (int c = 0; childId >= 0 && c < ad.getChildrenCount(g); c++)
                if (ad.getChildId(g, c) == childId)
                    packed = ExpandableListView.getPackedPositionForChild(g, c);
            if (packed == -1 || (childId >= 0 && !list.isGroupExpanded(g)))
                throw new AssertionError("drawer entry " + groupId + "/" + childId + " not shown");
            if (childId < 0) {
                // A group opens without the scroll that, with the clock held still, would never end.
                LoginTest.drawer(a, groupId, -1);
                return;
            }
            list.performItemClick(new View(a), list.getFlatListPosition(packed), childId);
            AppRunner.waitUntil(() -> true);
            return;
        }
        throw new AssertionError("no drawer group " + groupId);
    }

    /** The fragment of that type the activity shows, or null. */
    static <T> T shown(BaseFragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving() && f.getView() != null)
                return type.cast(f);
        return null;
    }
}
