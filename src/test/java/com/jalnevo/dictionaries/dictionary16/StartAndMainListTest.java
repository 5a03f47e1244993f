/*
 * Robolectric tests that follow the app from the FirstPrepare splash to ItemsListActivity on the
 * sample dictionary and then use the main list as a user does: the search box with its delay, the
 * side letter index, full-text rows, favourites, row taps, history, drawer targets and recreation.
 * Each test gets a fresh AppDriver in install. The helpers read from driver.top(), so they act on
 * whichever activity is in front. Intents in driver.started are counted to check how often the
 * list was opened and where taps lead, and runUntil and runUntilStarted poll with timeouts,
 * returning false or null when time runs out.
 */
package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.sylerel.medical.app.data.models.History;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The start through the splash and the jobs of the main list, on the sample dictionary, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAndMainListTest {
    /** Made for each test, once the test's application exists. */
    private AppDriver driver;

    @Before
    public void install() {
        driver = new AppDriver();
    }

    /**
     * Returns only after the first titles are shown, so tests can look up rows right away.
     */
    private ItemsListActivity start() {
        ItemsListActivity list = driver.mainList();
        driver.runUntil(() -> !driver.titles().isEmpty(), 5000);
        return list;
    }

    /**
     * Throws ClassCastException if another activity is in front, for example after a row tap.
     */
    private ItemsListActivity list() {
        return (ItemsListActivity) driver.top();
    }

    private RecyclerView rows() {
        return driver.top().findViewById(R.id.item_list);
    }

    /**
     * Turns a null from driver.row into a failure that lists the titles that were shown.
     */
    private View row(String title) {
        View row = driver.row(title);
        if (row != null) return row;
        throw new AssertionError("no row " + title + " in " + driver.titles());
    }

    private String toolbarTitle() {
        return ((TextView) driver.top().findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * The search view is expanded before the query is set. Passing false for submit exercises only
     * the text-change path, which is the one with the delay.
     */
    private void type(String text) {
        list().getSearchView().setIconified(false);
        list().getSearchView().setQuery(text, false);
    }

    /**
     * Skips intents without a component, such as implicit ones, so getClassName is never called on
     * null.
     */
    private long listsStarted() {
        return driver.started.stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(ItemsListActivity.class.getName())).count();
    }

    @Test
    public void startRunsThroughTheSplashToTheTitles() {
        start();
        // The very first intent started goes to the splash, not straight to the list.
        assertEquals(FirstPrepare.class.getName(), driver.started.get(0).getComponent().getClassName());
        assertEquals("Medical Dictionary", toolbarTitle());
        assertEquals(Arrays.asList("Abscess", "Allergy", "Anemia", "Aneurysm"), driver.titles().subList(0, 4));
        // Runs 3 s more before counting, so a late second launch of the list would still be
        // caught.
        driver.run(3000);
        assertEquals("the list opens once", 1, listsStarted());
    }

    @Test
    public void unzipErrorStopsOnTheErrorDialog() {
        // A language whose dictionary is not in the app: the language split installs, unpacking fails.
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("lang", "fr").commit();
        // Uses launch, because the main list never appears in this test and mainList could not be
        // used.
        driver.launch();
        // Waits up to 15 s for the dialog, then 5 s more to show that the splash stays put and
        // opens no list afterwards.
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        driver.run(5000);
        assertTrue("still on the splash: " + driver.started, driver.top() instanceof FirstPrepare);
        assertTrue(driver.texts().toString(), driver.texts().contains("Error"));
        assertEquals(0, listsStarted());
    }

    @Test
    public void sideIndexLetterScrollsToItsFirstRow() {
        start();
        View index = list().findViewById(R.id.side_index);
        float cell = index.getHeight() / 27f;  // "#" and A to Z
        long now = SystemClock.uptimeMillis();
        // The touch at 4.5 cells from the top is in the middle of the fifth cell. With "#" first,
        // that cell is "D", so the list should scroll to the first D row, Dehydration.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, cell * 4.5f, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, cell * 4.5f, 0));
        driver.run(500);
        // The row checked is the first one fully visible, not one only partly scrolled in.
        LinearLayoutManager layout = (LinearLayoutManager) rows().getLayoutManager();
        View top = layout.findViewByPosition(layout.findFirstCompletelyVisibleItemPosition());
        assertEquals("Dehydration", ((TextView) top.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void typingNarrowsTheRowsAfterTheDebounce() {
        start();
        type("hyp");
        // Right after typing, the list is still unfiltered, which shows that the filter waits.
        assertEquals("Abscess", driver.titles().get(0));
        assertTrue(driver.runUntil(() -> driver.titles().equals(Arrays.asList("Hypertension", "Hypoglycemia")), 5000));
        assertEquals(2, rows().getAdapter().getItemCount());
    }

    @Test
    public void fullTextRowsShowWithTheFullTextDatabase() {
        driver.storePremium();
        // The full-text rows need both the stored premium and the "feature_fts" module marked as
        // installed together with "en".
        SplitInstallManagerFactory.setTestInstalled(driver.app, List.of("en"), List.of("feature_fts"));
        start();
        type("oxygen");
        // Item view type 1 is taken here as the full-text row. The 20 s limit allows the full-text
        // database to be set up first.
        assertTrue("full-text rows", driver.runUntil(() -> rows().getAdapter().getItemCount() > 0
                && rows().getAdapter().getItemViewType(0) == 1 && driver.titles().contains("Anemia"), 20000));
        TextView definition = row("Anemia").findViewById(R.id.textDefinition);
        assertTrue(definition.getText().toString().toLowerCase().contains("oxygen"));
    }

    @Test
    public void starTogglesAFavouriteThatTheFavouritesSectionLists() {
        start();
        // A tap on the star both toggles the favourite and shows a toast.
        row("Allergy").findViewById(R.id.imageViewTitleList).performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        driver.drawerItem("Favorites");
        // The favourites section must list exactly the one starred row.
        assertTrue(driver.runUntil(() -> driver.titles().equals(List.of("Allergy")), 5000));
        assertEquals("Favorites", toolbarTitle());
        row("Allergy").findViewById(R.id.imageViewTitleList).performClick();
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTapOpensTheEntry() {
        start();
        row("Angina").findViewById(R.id.textTitle).performClick();
        // Returns the next intent started, or null if none comes before the timeout.
        Intent entry = driver.runUntilStarted(5000);
        assertEquals("com.sylerel.medical.app.ui.detailscreen.DetailActivity", entry.getComponent().getClassName());
        int id = entry.getIntExtra("item_id", 0);
        assertTrue(id > 0);
        // The same row tapped again within 2 s must start nothing, which the null below checks.
        row("Angina").findViewById(R.id.textTitle).performClick();
        assertNull("a second tap within 2 s opens nothing", driver.runUntilStarted(1000));
    }

    @Test
    public void openedEntriesAreListedInHistoryAndClearHistoryEmptiesIt() {
        driver.storePremium();
        start();
        row("Angina").findViewById(R.id.textTitle).performClick();
        Intent entry = driver.runUntilStarted(5000);
        // The entry screen records the entry it shows (History.add2history): here in its place.
        History.add2history(driver.app, entry.getIntExtra("item_id", 0));
        driver.drawerItem("History");
        assertTrue(driver.runUntil(() -> driver.titles().equals(List.of("Angina")), 5000));
        assertTrue(toolbarTitle().startsWith("History"));
        // The menu item does not clear at once: it opens a confirmation dialog first.
        shadowOf(list()).clickMenuItem(R.id.clear_history);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.run(500);
        assertTrue(driver.titles().isEmpty());
        // Switching to another section and back reloads the history, which shows the clear was
        // stored and not only removed from the adapter.
        driver.drawerItem("Medical Dictionary");
        driver.drawerItem("History");
        driver.run(1000);
        assertTrue(driver.titles().isEmpty());
    }

    @Test
    public void eachDrawerItemOpensItsTarget() {
        start();
        driver.drawerItem("Settings");
        // Each drawer item is checked through the intent it starts, by the class or package it
        // targets.
        assertEquals("com.sylerel.medical.app.ui.settingscreen.SettingsActivity", driver.runUntilStarted(2000).getComponent().getClassName());
        driver.drawerItem("About");
        assertEquals("com.sylerel.medical.app.ui.aboutscreen.AboutActivity", driver.runUntilStarted(2000).getComponent().getClassName());
        driver.drawerItem("Disable ads");
        assertEquals("com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity", driver.runUntilStarted(2000).getComponent().getClassName());
        driver.drawerItem("Our apps");
        // "Our apps" goes to the Play Store package with a developer page as its data.
        Intent store = driver.runUntilStarted(2000);
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        driver.drawerItem("Feedback");
        // Feedback is wrapped in a chooser, and the ACTION_SEND intent inside it is read from
        // EXTRA_INTENT.
        Intent chooser = driver.runUntilStarted(2000);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void searchTextAndSectionSurviveRecreation() {
        start();
        type("hyp");
        assertTrue(driver.runUntil(() -> driver.titles().size() == 2, 5000));
        // After recreation, the query text and the two filtered rows must both come back.
        driver.recreate();
        driver.run(1000);
        assertEquals("hyp", list().getSearchView().getQuery().toString());
        assertEquals(Arrays.asList("Hypertension", "Hypoglycemia"), driver.titles());

        driver.drawerItem("Favorites");
        driver.run(500);
        // The chosen section must also survive recreation, as the toolbar title shows.
        driver.recreate();
        driver.run(500);
        assertEquals("Favorites", toolbarTitle());
    }
}
