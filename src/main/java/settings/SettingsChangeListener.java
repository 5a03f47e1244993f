package settings;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.sylerel.medical.app.ui.settingscreen.SeekBarFontSizePreference;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    public final BaseSettingsActivity activity;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // value must be non-null. All types are read through toString here.
        String stringValue = value.toString();
        // Edits are collected and written once with apply() at the end, which writes
        // asynchronously.
        SharedPreferences.Editor pref = activity.preferences.edit();
        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // A value not among the entries gives -1, which clears the summary.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference
                    .setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            if (preference.getKey().equals("theme")) {
                // The theme value must be a numeric string, or NumberFormatException is thrown. It
                // is only stored when it differs from the theme captured when the activity opened.
                if(Integer.parseInt(stringValue) != activity.theme) {
                    pref.putString("theme", stringValue);
                }
            } else if (preference.getKey().equals("lang")) {
                pref.putString("lang", stringValue);
            }
        } else if (preference instanceof SeekBarFontSizePreference) {
            if (preference.getKey().equals("fontSize")) {
                // The font size arrives as a value whose string form must parse as an int.
                pref.putInt("fontSize", Integer.parseInt(stringValue));
            }
        } else if (preference instanceof CheckBoxPreference){
            if (preference.getKey().equals("images_offline")) {
                // This cast requires a Boolean value for this key.
                pref.putBoolean("images_offline", (Boolean) value);
            }

        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        pref.apply();
        // Returning true also lets the preference persist the new value itself.
        return true;
    }

    public SettingsChangeListener(BaseSettingsActivity activity) {
        this.activity = activity;
    }
}
