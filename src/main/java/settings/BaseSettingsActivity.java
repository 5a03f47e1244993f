/*
 * Shows the settings screen built from the general preferences XML, and on pause flags an app
 * restart when language, font size, theme or offline images changed. onCreate snapshots those four
 * values from StaticData and applies the theme. onPostCreate loads the preferences and binds their
 * summaries through changeListener. onPause compares the snapshot with what the default
 * SharedPreferences now hold. The images_offline checkbox is bound normally only when ads are
 * disabled; otherwise it is forced unchecked and its taps go to ImagesOfflineClickListener.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper;
import com.sylerel.medical.app.utils.analytics.TrackerUtils;
import com.jalnevo.dictionaries.dictionary16.R;

import java.util.List;

public class BaseSettingsActivity extends AppCompatPreferenceActivity {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    public final SettingsChangeListener changeListener = new SettingsChangeListener(this);

    /**
     * Does nothing here; it is public and not final, so a subclass can override it.
     */
    public void onImagesOfflineBlocked() {

    }

    // store settings before PreferencesActivity
    public SharedPreferences preferences;
    /**
     * Values as they were when the screen opened, which onPause compares against the stored
     * preferences.
     */
    public int theme;
    public String lang;
    public int fontSize;
    public Boolean imagesOffline;

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #changeListener
     */
    public final void bindPreference(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(changeListener);

        // Trigger the listener immediately with the preference's
        // current value.

        try {
            // getString throws ClassCastException when the stored value is not a String, which
            // drops to the next type. For example, an int fontSize fails as String and as boolean,
            // then is read by getInt.
            String value = PreferenceManager.getDefaultSharedPreferences(
                    preference.getContext()).getString(preference.getKey(), "");
            changeListener.onPreferenceChange(preference, value);
        } catch (Exception e1) {
            try {
                // Reached when the String read or its listener call throws; the value is passed
                // boxed as Boolean.
                boolean value = PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext()).getBoolean(preference.getKey(), true);
                changeListener.onPreferenceChange(preference, value);
            } catch (Exception e2) {
                try {
                    int value = PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getInt(preference.getKey(), 0);
                    changeListener.onPreferenceChange(preference, value);
                } catch (Exception e3) {
                    // Last fallback: an exception thrown here is not caught and propagates out of
                    // bindPreference.
                    long value = PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getLong(preference.getKey(), 0l);
                    changeListener.onPreferenceChange(preference, value);
                }
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wraps the context so resources resolve in the chosen language; SplitCompat then lets
        // this activity use installed on-demand modules.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
        // Extend context with SplitCompat library from Google Play Core library
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The snapshot must be taken before any preference is edited, or onPause would see no
        // change.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        theme = StaticData.theme;
        lang = StaticData.lang;
        fontSize = StaticData.fontSize;
        imagesOffline = StaticData.images_offline;
        // The theme must be set before super.onCreate, and this screen needs the action-bar
        // variant for the up arrow below.
        StaticData.changeToTheme(this, true);
        super.onCreate(bundle);
        setTitle(this.getString(R.string.title_activity_settings));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TrackerUtils.TrackerScreen(this, getString(R.string.settingsScreenView));
    }

    @Override
    public final boolean onIsMultiPane() {
        int screenLayout = getResources().getConfiguration().screenLayout;
        // Always false, so the screen is single-pane whatever the screen size.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty because the preferences are added directly in onPostCreate.
     */
    @Override
    public final void onBuildHeaders(List<PreferenceActivity.Header> target) {

    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Add 'general' preferences, defined in the XML file
        addPreferencesFromResource(R.xml.pref_general);

        findPreference("extended_settings");

        // With ads disabled, the checkbox keeps its stored value and summary binding.
        if(PreferencesHelper.isAdsDisabled(this.getBaseContext())) {
            bindPreference(findPreference("images_offline"));
        } else {
            // With ads on, the box shows unchecked and taps go to ImagesOfflineClickListener
            // instead.
            CheckBoxPreference ica = (CheckBoxPreference) findPreference("images_offline");
            ica.setChecked(false);
            ica.setOnPreferenceClickListener(new ImagesOfflineClickListener(this));
        }
        // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
        // their values. When their values change, their summaries are updated
        // to reflect the new value, per the Android Design guidelines.
        final ListPreference lang = (ListPreference) findPreference("lang");
        // When no language is stored yet, the list selects the entry whose value equals
        // StaticData.lang.
        if (lang.getValue() == null) {
            lang.setValueIndex(lang.findIndexOfValue(StaticData.lang));
        }
        bindPreference(lang);

        bindPreference(findPreference("fontSize"));

        final ListPreference theme = (ListPreference) findPreference("theme");
        if (theme.getValue() == null) {
            // The theme list holds string values, so the int is matched as text; for example, dark
            // theme 1 selects the entry "1".
            theme.setValueIndex(theme.findIndexOfValue(StaticData.theme.toString()));
        }
        theme.setDefaultValue(StaticData.theme);
        bindPreference(theme);

    }

    @Override
    public final void onPause() {
        // Each changed setting marks the restart flag for the main list and reports an event
        // carrying StaticData's current value.
        if (fontSize != preferences.getInt("fontSize", StaticData.DEFAULT_FONT_SIZE.intValue())) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            TrackerUtils.TrackerEvent(getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionFontsize), "" + StaticData.fontSize);
        }
        if (!lang.equals(preferences.getString("lang", StaticData.DEFAULT_LANG))) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            TrackerUtils.TrackerEvent(getString(R.string.SettingsEventCategory),
                    getString(R.string.lang), StaticData.lang);
        }
        // The theme is stored as a String, so it is parsed back to an int before comparing; for
        // example, "1" compared with a snapshot of 0 counts as changed.
        if (theme != Integer.parseInt(preferences.getString("theme", StaticData.DEFAULT_THEME.toString()))) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            TrackerUtils.TrackerEvent(getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionThema), "" + StaticData.theme);
        }
        // imagesOffline is a Boolean and is unboxed for this comparison.
        if (imagesOffline != preferences.getBoolean("images_offline", false)) {
            StaticData.isSettingsChangeNeedRestartApp = true;
            TrackerUtils.TrackerEvent(getString(R.string.SettingsEventCategory),
                    getString(R.string.SettingsEventActionImagesOffline), StaticData.images_offline.toString());
        }
        super.onPause();
    }

    @Override
    public final void onStop() {

        super.onStop();
    }

    @Override
    public final void onResume() {

        super.onResume();
    }

    @Override
    public final void onStart() {

        super.onStart();
    }
}
