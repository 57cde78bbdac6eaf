/*
 * Walks the catalogue screens under a Robolectric runner: tests open the catalogue from the drawer
 * or the home shortcut, then tap rows of the single list rm_expandableList. That list's header
 * views hold the breadcrumb, the catalogue selections and the shortcuts. Each row is read back as
 * its texts joined by "|". Level labels end with two spaces and a product count in brackets, so
 * waits and taps match rows by prefix through has and click. Result and offer pages are checked
 * with HomeTest helpers.
 */
package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.CatalogFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the catalogue: universe, area, category, results; breadcrumb and back; top products; selections. */
@RunWith(AppTestRunner.class)
public class CatalogTest {

    /**
     * Group id that the drawer adapter reports for the catalogue entry; drawer matches it against
     * getGroupId.
     */
    private static final int MENU_CATALOG_ID = 200;

    @Test
    public void browseUniverseAreaCategoryToResults() {
        BaseFragmentActivity home = AppRunner.start();
        drawer(home, MENU_CATALOG_ID);
        assertTrue(AppRunner.waitUntil(() -> has(home, "Mode  (")));
        // Row 0 is left out; rows 1 to 4 are the root and the three universes, each followed by
        // its product count.
        assertEquals(Arrays.asList("Tous les produits", "High-Tech  (8)", "Maison  (3)", "Mode  (2)"), rows(home).subList(1, 5));
        click(home, "High-Tech");
        assertTrue(AppRunner.waitUntil(() -> has(home, "Téléphonie  (")));
        // Inside a universe the breadcrumb rows come first, then a row for the whole category,
        // then its areas.
        assertEquals(Arrays.asList("Tous les produits", "High-Tech", "Voir toute la catégorie", "TV & Vidéo  (4)", "Téléphonie  (4)"), rows(home));
        click(home, "TV & Vidéo");
        assertTrue(AppRunner.waitUntil(() -> has(home, "Téléviseurs  (")));
        click(home, "Téléviseurs");
        // The results header spells the count with two spaces before the word.
        assertTrue(HomeTest.results(home, "3  produits"));
        assertTrue(HomeTest.shown(home).contains("Téléviseur LED Lumina 65 pouces 4K"));
    }

    @Test
    public void breadcrumbAndBackStepUp() {
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.layout_full_catalog).performClick();
        assertTrue(AppRunner.waitUntil(() -> has(home, "Maison  (")));
        click(home, "High-Tech");
        assertTrue(AppRunner.waitUntil(() -> has(home, "Téléphonie  (")));
        click(home, "Téléphonie");
        assertTrue(AppRunner.waitUntil(() -> has(home, "Smartphones  (")));
        // The breadcrumb grows one row per level walked: root, universe, area.
        assertEquals(Arrays.asList("Tous les produits", "High-Tech", "Téléphonie"), rows(home).subList(0, 3));
        click(home, "Smartphones");
        assertTrue(HomeTest.results(home, "2  produits"));
        home.onBackPressed(); // results -> categories
        assertTrue(AppRunner.waitUntil(() -> has(home, "Smartphones  (")));
        home.onBackPressed(); // categories -> areas of the universe
        assertTrue(AppRunner.waitUntil(() -> has(home, "TV & Vidéo  (")));
        assertEquals(Arrays.asList("Tous les produits", "High-Tech"), rows(home).subList(0, 2));
        header(home, "Tous les produits").performClick(); // breadcrumb root -> universes
        assertTrue(AppRunner.waitUntil(() -> has(home, "Mode  (")));
        click(home, "Maison");
        assertTrue(AppRunner.waitUntil(() -> has(home, "Cuisine  (")));
        home.onBackPressed(); // areas -> universes
        assertTrue(AppRunner.waitUntil(() -> has(home, "Mode  (")));
    }

    /** A level holding a single product skips the next list and shows that product. */
    @Test
    public void singleProductAreaGoesStraightToResults() {
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.layout_full_catalog).performClick();
        assertTrue(AppRunner.waitUntil(() -> has(home, "Maison  (")));
        click(home, "Maison");
        // The count of 1 on this area is what makes the tap below skip the category list.
        assertTrue(AppRunner.waitUntil(() -> has(home, "Cuisine  (1)")));
        click(home, "Cuisine");
        assertTrue(HomeTest.results(home, "1  produit"));
        assertTrue(HomeTest.shown(home).contains("Cafetière filtre Aroma 12 tasses"));
    }

    @Test
    public void topProductsOpenTheOffer() {
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.layout_full_catalog).performClick();
        assertTrue(AppRunner.waitUntil(() -> has(home, "Maison  (")));
        click(home, "High-Tech");
        Gallery top = (Gallery) home.findViewById(R.id.top_products_pager);
        // The gallery is filled by its own call, so both visibility and an adapter are awaited.
        assertTrue(AppRunner.waitUntil(() -> top.getVisibility() == View.VISIBLE && top.getAdapter() != null));
        // Eight top products, the same number as the High-Tech count shown on the root list.
        assertEquals(8, top.getAdapter().getCount());
        assertTrue(AppRunner.texts(top.getAdapter().getView(0, null, top)).contains("Coque de protection Nexa X5"));
        // The item view is built by the adapter just for the click; position and id are both 0.
        top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
        assertTrue(HomeTest.offer(home, "Coque de protection Nexa X5"));
    }

    @Test
    public void catalogSelectionsAndShortcutsJumpAhead() {
        BaseFragmentActivity home = AppRunner.start();
        home.findViewById(R.id.layout_full_catalog).performClick();
        assertTrue(AppRunner.waitUntil(() -> has(home, "Maison  (")));
        header(home, "Électroménager").performClick(); // a catalogue selection: straight to the area's categories
        assertTrue(AppRunner.waitUntil(() -> has(home, "Lave-linge  (")));
        // The selection lands on the area's level: the last three rows are the whole-category row
        // and its two categories.
        assertEquals(Arrays.asList("Voir toute la catégorie", "Lave-linge  (1)", "Aspirateurs  (1)"), rows(home).subList(rows(home).size() - 3, rows(home).size()));
        // The catalogue is reloaded through the activity rather than by going back, so it starts
        // again at the universes.
        home.loadCatalogFragment();
        assertTrue(AppRunner.waitUntil(() -> has(home, "Maison  (")));
        // This shortcut goes past every list, straight to the results.
        header(home, "Déstockage").performClick();
        assertTrue(HomeTest.results(home, "1  produit"));
        assertTrue(HomeTest.shown(home).contains("Lave-linge hublot Blanca 8 kg"));
    }

    // ------------------------------------------------------------------ helpers

    /** Rows of the catalogue list (headers first), each row's texts joined by "|". */
    static List<String> rows(BaseFragmentActivity a) {
        List<String> out = new ArrayList<>();
        // While another fragment is current the list is not read, so waits go on polling instead
        // of matching stale rows.
        if (!(HomeTest.current(a) instanceof CatalogFragment_))
            return out;
        ListView list = (ListView) a.findViewById(R.id.rm_expandableList);
        if (list == null || list.getAdapter() == null)
            return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join("|", AppRunner.texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    static boolean has(BaseFragmentActivity a, String start) {
        for (String r : rows(a))
            if (r.startsWith(start))
                return true;
        return false;
    }

    /** Taps the catalogue row starting with the given label. */
    static void click(BaseFragmentActivity a, String label) {
        ListView list = (ListView) a.findViewById(R.id.rm_expandableList);
        List<String> rows = rows(a);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(label)) {
                // Position and id are both passed as i, as the rows list and the adapter share
                // positions.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError(label + " not in " + rows);
    }

    /** A text of the list's headers (breadcrumb, catalogue selections and shortcuts). */
    private static View header(BaseFragmentActivity a, String text) {
        ListView list = (ListView) a.findViewById(R.id.rm_expandableList);
        // Only the header positions are searched, not the level rows below them.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View found = find(list.getAdapter().getView(i, null, list), text);
            if (found != null)
                return found;
        }
        throw new AssertionError("no header " + text);
    }

    private static View find(View v, String text) {
        // Depth-first, and the text must be equal, not a prefix as in click.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps a drawer entry as the user does. */
    static void drawer(BaseFragmentActivity a, int id) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.left_drawer);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++)
            if (ad.getGroupId(g) == id) {
                // An expandable list's positions are flat, so the group's packed position is
                // turned into a flat one before the click, with the group id passed as the row id.
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), id);
                return;
            }
        throw new AssertionError("no drawer entry " + id);
    }
}
