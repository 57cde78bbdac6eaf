/*
 * Tests the offer history screen. twoOffersSeen opens two offers so the history holds two entries,
 * and history opens the history screen from the drawer. Each test then reads or taps the grid of
 * entries. restart pauses the activity and empties the in-memory history before starting the app
 * again, so any entry shown afterwards was kept outside memory. The static previous offer and the
 * queued Croutons are reset after each test, since both outlive the activity.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.AdvancedSearchTest.screen;
import static com.fenvotix.jobs.AdvancedSearchTest.shown;
import static com.fenvotix.jobs.OfferTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.OfferFragment;
import com.fenvotix.fragment.OfferHistoryFragment;
import com.fenvotix.util.OfferHistoryUtils;
import com.fenvotix.widgets.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The history of the offers seen: list, delete one, clear all; it is kept when the app starts again. */
@RunWith(AppTestRunner.class)
public class OfferHistoryTest {

    /**
     * history() compares this value with the group ids the drawer adapter returns, not with group
     * positions.
     */
    private static final int MENU_HISTORY_ID = 500; // BaseFragmentActivity's drawer entry "Historique"

    private static final String TV = "Téléviseur LED Lumina 55 pouces 4K";
    private static final String BAR = "Barre de son Sonora 2.1 Bluetooth";

    /**
     * Both fields are static and survive from one test to the next in the same process.
     * twoOffersSeen sets a parent offer by opening an accessory, and clearing it keeps that offer
     * from changing the next test's offer page.
     */
    @After
    public void newProcess() {
        Crouton.cancelAllCroutons();
        OfferFragment.previousOffer = null;
    }

    @Test
    public void historyListsTheOffersSeenDeletesOneAndKeepsItAfterARestart() {
        BaseFragmentActivity a = twoOffersSeen();
        history(a);
        List<String> list = screen(a);
        assertTrue(list.contains("2 résultats"));
        assertTrue(list.indexOf(BAR) < list.indexOf(TV)); // the last seen first
        // In edit mode a tap on an entry asks to delete it, whereas entryOpensItsOffer taps
        // without it and the offer opens.
        a.findViewById(R.id.btn_advance_search).performClick(); // "Modifier"
        // Runs the looper one 16 ms step so the edit mode is applied before the tap.
        until(() -> true);
        tapItem(a, BAR);
        // The tap in edit mode opens a confirmation dialog, and its positive button confirms the
        // deletion.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // until polls until the entry is gone and returns false on time-out, so the assertion
        // fails there rather than on the next line.
        assertTrue(until(() -> !screen(a).contains(BAR)));
        assertTrue(screen(a).contains(TV));

        // restart emptied the in-memory list, so the single entry expected next can only come from
        // what the app kept.
        BaseFragmentActivity again = restart(a);
        history(again);
        // The count changes from the plural "2 résultats" to the singular form.
        assertTrue(until(() -> screen(again).contains("1 résultat")));
        assertTrue(screen(again).contains(TV));
        assertFalse(screen(again).contains(BAR));
    }

    @Test
    public void clearAllEmptiesTheHistoryForGood() {
        BaseFragmentActivity a = twoOffersSeen();
        history(a);
        a.findViewById(R.id.btn_advance_search).performClick(); // "Modifier"
        // The clear-all button exists only once edit mode is on, so wait for it before the click.
        until(() -> a.findViewById(R.id.history_action) != null);
        a.findViewById(R.id.history_action).performClick(); // "Tout effacer"
        until(() -> true);
        GridView grid = (GridView) a.findViewById(R.id.gridView2);
        // With no entries left, the grid is hidden rather than shown empty.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(0, OfferHistoryUtils.getOfferHistory().size());

        BaseFragmentActivity again = restart(a);
        history(again);
        assertFalse(screen(again).contains(TV));
        assertEquals(View.GONE, again.findViewById(R.id.gridView2).getVisibility());
    }

    /** A tap on an entry of the history opens its offer page. */
    @Test
    public void entryOpensItsOffer() {
        BaseFragmentActivity a = twoOffersSeen();
        history(a);
        tapItem(a, TV);
        // The reference line identifies the television's own page, not any offer page.
        assertTrue(until(() -> shown(a) instanceof OfferFragment && screen(a).contains("Réf. : P-LUM-TV55")));
    }

    // ------------------------------------------------------------------ helpers

    /** The television from the results, then the sound bar from its accessories. */
    private static BaseFragmentActivity twoOffersSeen() {
        BaseFragmentActivity a = OfferTest.offer("lumina", TV);
        // The accessory pager fills after the page itself, so its children are awaited before the
        // loop.
        until(() -> ((ViewPager) a.findViewById(R.id.gallery_accessories_offer)).getChildCount() > 0);
        ViewPager accessories = (ViewPager) a.findViewById(R.id.gallery_accessories_offer);
        // Accessory titles are cut short on the cards, so the card is matched on the truncated
        // text.
        for (int i = 0; i < accessories.getChildCount(); i++)
            if (AppRunner.texts(accessories.getChildAt(i)).contains("Barre de son S..."))
                accessories.getChildAt(i).performClick();
        // Waiting for a history size of 2 ensures the second offer was recorded before the tests
        // read the screen.
        assertTrue(until(() -> shown(a) instanceof OfferFragment && screen(a).contains(BAR)
                && OfferHistoryUtils.getOfferHistory().size() == 2));
        return a;
    }

    /** Opens the history from the drawer. */
    private static void history(BaseFragmentActivity a) {
        ExpandableListView drawer = (ExpandableListView) a.findViewById(R.id.left_drawer);
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        // Scans groups by id. The group index is packed, then converted to the flat position that
        // performItemClick expects.
        for (int g = 0; g < groups.getGroupCount(); g++)
            if (groups.getGroupId(g) == MENU_HISTORY_ID)
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), MENU_HISTORY_ID);
        assertTrue(until(() -> shown(a) instanceof OfferHistoryFragment));
    }

    private static void tapItem(BaseFragmentActivity a, String title) {
        // Each row is built afresh from the adapter so its texts can be read even when the grid
        // has not laid it out. The click passes the index as both position and id.
        GridView grid = (GridView) a.findViewById(R.id.gridView2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (AppRunner.texts(grid.getAdapter().getView(i, null, grid)).contains(title)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        // A title missing from the grid fails the test with its name rather than a later null.
        throw new AssertionError("no entry " + title);
    }

    /** The user leaves the app, its process ends (the history in memory goes with it), then it is started again. */
    private static BaseFragmentActivity restart(BaseFragmentActivity a) {
        // Runs onPause as leaving the app would, so anything the activity writes when paused is
        // written before the in-memory list is emptied.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        OfferHistoryUtils.getOfferHistory().clear();
        return AppRunner.start();
    }
}
