package com.fenvotix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.AdvancedSearchFragment;
import com.fenvotix.fragment.SearchResultFragment;
import com.fenvotix.widgets.RangeSeekBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Advanced search: filters recount the offers on each change, then show the results or clear. */
@RunWith(AppTestRunner.class)
public class AdvancedSearchTest {

    /** The app's background calls, answered one at a time by settle(). */
    static PausedExecutorService NET;

    /** Spinners tell their listener of a new selection when laid out, as on a device (not at each setSelection). */
    @BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Test
    public void filtersRecountOnEachChangeThenShowTheResults() {
        BaseFragmentActivity a = advanced("sans");
        assertEquals("3 PRODUITS", count(a));
        // The last entry of each list can be chosen, and the reset entry after it lifts the filter.
        assertEquals(Arrays.asList("Univers", "High-Tech", "Maison", "Tous"), items(a, R.id.cvs_universe));
        pick(a, R.id.cvs_universe, "Maison");
        assertEquals("1 PRODUIT", count(a));
        pick(a, R.id.cvs_universe, "High-Tech");
        assertEquals("2 PRODUITS", count(a));
        assertEquals(Arrays.asList("Rayon", "TV & Vidéo", "Téléphonie", "Tous"), items(a, R.id.cvs_area));
        pick(a, R.id.cvs_area, "Téléphonie");
        assertEquals("1 PRODUIT", count(a));
        assertEquals(Arrays.asList("Catégorie", "Accessoires téléphone", "Tous"), items(a, R.id.cvs_category));
        pick(a, R.id.cvs_category, "Accessoires téléphone");
        assertEquals(Arrays.asList("Accessoires téléphone", "Tous"), items(a, R.id.cvs_category));
        pick(a, R.id.cvs_area, "Tous");
        assertEquals("2 PRODUITS", count(a));
        a.findViewById(R.id.btn_see_result).performClick();
        settle();
        assertTrue(shown(a) instanceof SearchResultFragment);
        List<String> results = screen(a);
        assertEquals("2  produits", results.get(0));
        assertTrue(results.contains("Barre de son Sonora 2.1 Bluetooth"));
        assertFalse(results.contains("Aspirateur sans sac Turbo 2000"));
    }

    @Test
    public void merchantAndTogglesNarrowAndTheSortOrdersTheResults() {
        BaseFragmentActivity a = advanced("nexa");
        assertEquals("3 PRODUITS", count(a));
        pick(a, R.id.cvs_merchant, "FenvoTix");
        assertEquals("2 PRODUITS", count(a));
        tick(a, R.id.cvb_isflash);
        assertEquals("1 PRODUIT", count(a));
        tick(a, R.id.cvb_isflash);
        assertEquals("2 PRODUITS", count(a));
        pick(a, R.id.cvs_sort, "Prix décroissant");
        a.findViewById(R.id.btn_see_result).performClick();
        settle();
        List<String> results = screen(a);
        assertEquals("2  produits", results.get(0));
        assertTrue(results.indexOf("Smartphone Nexa X5 128 Go rouge") < results.indexOf("Smartphone Nexa X5 64 Go bleu"));
        assertFalse(results.contains("Coque de protection Nexa X5"));
    }

    /** A chosen brand leaves only itself and a reset entry in its spinner; the reset lifts the filter. */
    @Test
    public void brandIsKeptWithItsResetEntry() {
        BaseFragmentActivity a = advanced("sans");
        pick(a, R.id.cvs_brand, "Sonora");
        assertEquals("2 PRODUITS", count(a));
        assertEquals(Arrays.asList("Sonora", "Tous"), items(a, R.id.cvs_brand));
        pick(a, R.id.cvs_brand, "Tous");
        assertEquals("3 PRODUITS", count(a));
    }

    /** The price thumbs stay 10 euros apart; clearing brings back the first search and its prices. */
    @Test
    public void priceThumbsStayTenEurosApartAndClearRestores() {
        BaseFragmentActivity a = advanced("sans");
        assertEquals(Arrays.asList("89€", "149€"), prices(a));
        RangeSeekBar<?> bar = null;
        ViewGroup row = (ViewGroup) a.findViewById(R.id.table_row_range_seek_bar);
        for (int i = 0; i < row.getChildCount(); i++)
            if (row.getChildAt(i) instanceof RangeSeekBar)
                bar = (RangeSeekBar<?>) row.getChildAt(i);
        drag(bar, bar.getWidth() - 1, 0);
        assertEquals(Arrays.asList("89€", "99€"), prices(a));
        assertEquals("1 PRODUIT", count(a));
        a.findViewById(R.id.btn_clear_search).performClick();
        settle();
        assertEquals("3 PRODUITS", count(a));
        assertEquals(Arrays.asList("89€", "149€"), prices(a));
    }

    /** No offer passes: the count says 0 and the results screen says so too; a rating of 0 lifts the filter. */
    @Test
    public void noOfferLeftCountsZero() {
        BaseFragmentActivity a = advanced("nexa");
        rate(a, 5);
        assertEquals("0 PRODUIT", count(a));
        rate(a, 0);
        assertEquals("3 PRODUITS", count(a));
        rate(a, 5);
        a.findViewById(R.id.btn_see_result).performClick();
        settle();
        assertTrue(shown(a) instanceof SearchResultFragment);
        assertTrue(screen(a).contains("0 produit"));
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the background calls answer one at a time, each after a frame (as a network answer takes longer than one), until none is left. */
    static void settle() {
        AppRunner.waitUntil(() -> {
            AppRunner.idleFor(16);
            if (NET.runNext())
                return false;
            AppRunner.idleFor(16);
            return !NET.hasQueuedTasks();
        });
    }

    static Fragment shown(BaseFragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> screen(BaseFragmentActivity a) {
        return AppRunner.texts(a.findViewById(R.id.fragment_container));
    }

    /** Searches the keyword from the action-bar field, then opens the filters of the results. */
    static BaseFragmentActivity advanced(String keyword) {
        BaseFragmentActivity a = AppRunner.start();
        NET = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(NET);
        EditText edit = a.getSearchEdit();
        edit.requestFocus();
        settle();
        edit.setText(keyword);
        AppRunner.idleFor(600);
        settle();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        a.findViewById(R.id.btn_advance_search).performClick();
        settle();
        assertTrue(shown(a) instanceof AdvancedSearchFragment);
        return a;
    }

    static String count(BaseFragmentActivity a) {
        return ((TextView) a.findViewById(R.id.btn_see_result)).getText().toString();
    }

    static List<String> prices(BaseFragmentActivity a) {
        return Arrays.asList(((TextView) a.findViewById(R.id.text_min_price)).getText().toString(),
                ((TextView) a.findViewById(R.id.text_max_price)).getText().toString());
    }

    static List<String> items(BaseFragmentActivity a, int spinnerId) {
        Spinner sp = (Spinner) a.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < sp.getCount(); k++)
            out.add(AppRunner.texts(sp.getAdapter().getView(k, null, sp)).get(0).replaceAll(" \\(\\d+\\)$", ""));
        return out;
    }

    /** Chooses the entry with this label, as the spinner's drop-down does. */
    static void pick(BaseFragmentActivity a, int spinnerId, String label) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(items(a, spinnerId).indexOf(label));
        settle();
    }

    static void tick(BaseFragmentActivity a, int boxId) {
        a.findViewById(boxId).findViewById(R.id.checkbox_cvb).performClick();
        settle();
    }

    static void rate(BaseFragmentActivity a, int stars) {
        ((RatingBar) a.findViewById(R.id.rb_note)).setRating(stars);
        settle();
    }

    /** Drags a finger along the bar from one x to another. */
    static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        settle();
    }
}
