/*
 * Robolectric tests that drive the settings screen the way a user reaches it, through AppDriver:
 * the main list is loaded, Settings is opened from its drawer, rows are tapped by their visible
 * text, and Back leaves the screen. leaveSettings decides whether the app restarted by looking for
 * a FirstPrepare intent that carries both NEW_TASK and CLEAR_TASK among the intents added by the
 * back press, and then waits for the rebuilt main list. The default SharedPreferences and
 * StaticData outlive each test in the process, so both are reset after every test. A test must
 * call openSettings before tap or leaveSettings, and it inspects restarted screens only after
 * leaveSettings returns true.
 */
package com.jalnevo.dictionaries.dictionary16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Settings opened from the drawer of the main list: the values shown, a change restarts the app and takes effect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void forgetSettings() {
        // StaticData lives on in the test process: the next test starts from the defaults.
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().clear().commit();
        // Reload only after the clear, so the static copy holds the defaults and not the last
        // test's theme, language or font size.
        StaticData.load(driver.app);
    }

    /**
     * Waits up to 5 s for the titles, because the drawer is used only once the list has loaded,
     * then up to 2 s for SettingsActivity to come on top, then runs 300 ms more so its rows are
     * laid out.
     */
    private SettingsActivity openSettings() {
        driver.mainList();
        driver.runUntil(() -> !driver.titles().isEmpty(), 5000);
        driver.drawerItem("Settings");
        SettingsActivity settings = driver.runUntilTop(SettingsActivity.class, 2000);
        assertNotNull(settings);
        driver.run(300);
        return settings;
    }

    /** Leaves Settings and, when the app restarts, waits until the main list shows again. */
    private boolean leaveSettings() {
        // Only intents added after this count are inspected, so the launch of the main list at the
        // start of the test cannot count as a restart.
        int before = driver.started.size();
        driver.back();
        // Both flags must be set: masking the flags and comparing the result with the full mask
        // makes an intent with NEW_TASK alone give false.
        boolean restarted = driver.started.subList(before, driver.started.size()).stream().anyMatch(i ->
                FirstPrepare.class.getName().equals(i.getComponent().getClassName())
                        && (i.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (restarted) {
            // The long wait covers the second trip through the splash before the main list is on
            // top again.
            assertNotNull(driver.runUntilTop(ItemsListActivity.class, 20000));
            driver.runUntil(() -> !driver.titles().isEmpty(), 5000);
        }
        return restarted;
    }

    /** Taps the row of a list (the settings or a dialog's choices) that shows this text. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog wins over the activity window, so after "Theme" or "Language" the
        // dialog's choice list is searched instead of the settings list.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : driver.top().getWindow().getDecorView();
        ListView list = AppDriver.find(root, ListView.class);
        // Only rows that are laid out are searched, and a row scrolled off screen ends in the
        // AssertionError below. The position passed is the adapter position: with first visible
        // position 2 and child 1, the click is for position 3.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                driver.run(300);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A depth-first search whose match must equal the whole text, so "Dark" does not match "Dark
     * mode".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void settingsListTheirCurrentValues() {
        // The stored theme value "1" is expected to show as "Dark", and the font size 21 as the
        // text "21".
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("theme", "1").putInt("fontSize", 21).commit();
        openSettings();
        List<String> texts = driver.texts();
        // Each label must be an exact entry of the screen's texts, not a part of a longer text.
        for (String shown : new String[]{"Language", "English", "Theme", "Dark", "Font size", "21",
                "Offline images", "Pictures are loaded from the internet"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
    }

    @Test
    public void leavingWithoutAChangeDoesNotRestart() {
        openSettings();
        // With nothing changed, Back returns to the existing main list and starts no restart
        // intent.
        assertFalse(leaveSettings());
        assertTrue(driver.top() instanceof ItemsListActivity);
    }

    @Test
    public void darkThemeAndLargerFontTakeEffectAfterTheRestart() {
        SettingsActivity settings = openSettings();
        tap("Theme");
        tap("Dark");
        SeekBar fontSize = settings.findViewById(R.id.font_size_bar);
        fontSize.requestFocus();
        // The bar needs focus to take the key event. One right-arrow step is expected to show 19.
        fontSize.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        driver.run(300);
        assertTrue(driver.texts().contains("Dark"));
        assertTrue(driver.texts().contains("19"));

        assertTrue(leaveSettings());
        TypedValue background = new TypedValue();
        // Resolving references gives the resource id behind windowBackground in the restarted
        // activity's theme, which the dark choice should turn into the dark background color.
        driver.top().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(R.color.background_color_dark, background.resourceId);
        driver.rowTitles().get(0).performClick();
        DetailActivity entry = driver.runUntilTop(DetailActivity.class, 5000);
        assertNotNull(entry);
        assertTrue(driver.runUntil(() -> entry.findViewById(R.id.webViewContainer) != null, 5000));
        // The entry's WebView default font size carries the slider value across the restart.
        assertEquals(19, ((WebView) entry.findViewById(R.id.webViewContainer)).getSettings().getDefaultFontSize());
    }

    @Test
    public void anotherLanguageShowsItsStringsAndDictionaryAfterTheRestart() {
        openSettings();
        tap("Language");
        tap("Deutsch");
        assertTrue(leaveSettings());
        // After the restart both the app's strings and the dictionary's first title are in German.
        assertEquals("Medizinisches Wörterbuch", ((TextView) driver.top().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Abszess", driver.titles().get(0));
    }

    @Test
    public void offlineImagesWithoutPremiumStayOffAndOpenThePremiumScreen() {
        openSettings();
        tap("Offline images");
        // Without premium, the tap opens the premium screen instead of changing the value. The
        // class is matched by name.
        assertEquals("com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity", driver.top().getClass().getName());
        driver.back();
        assertTrue(driver.texts().contains("Pictures are loaded from the internet"));
        // The value is unchanged after Back, so leaving Settings starts no restart.
        assertFalse(leaveSettings());
    }

    @Test
    public void offlineImagesWithPremiumAreUsedAfterTheRestart() {
        driver.storePremium();
        openSettings();
        tap("Offline images");
        assertTrue(driver.texts().contains("Pictures are kept on the device"));
        assertTrue(leaveSettings());
        // Clicks whichever visible title reads "Anemia". When none does, runUntilTop returns null
        // and the assertion below fails.
        for (TextView title : driver.rowTitles()) if (title.getText().toString().equals("Anemia")) title.performClick();
        DetailActivity entry = driver.runUntilTop(DetailActivity.class, 5000);
        assertNotNull(entry);
        assertTrue(driver.runUntil(() -> shadowOf((WebView) entry.findViewById(R.id.webViewContainer)).getLastLoadDataWithBaseURL() != null, 5000));
        String page = shadowOf((WebView) entry.findViewById(R.id.webViewContainer)).getLastLoadDataWithBaseURL().data;
        // With offline images on, the loaded page points to the images in the app's assets and not
        // to the server.
        assertTrue("the pictures come from the device", page.contains("file:///android_asset/m/en/images/blood_cells"));
    }
}
