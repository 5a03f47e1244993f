package com.sylerel.medical.app.ui.settingscreen;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.jalnevo.dictionaries.dictionary16.R;

/**
 * This fragment shows general preferences only.
 */
public class GeneralPreferenceFragment extends PreferenceFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before findPreference can return them.
        addPreferencesFromResource(R.xml.pref_general);

        // Bind the language, font size and theme preferences to the settings activity.
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();

        // This assumes the host is SettingsActivity and that these keys exist in pref_general.
        settingsActivity.bindPreference(findPreference("lang"));
        settingsActivity.bindPreference(findPreference("fontSize"));
        settingsActivity.bindPreference(findPreference("theme"));
    }


}
