package settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

public final class ImagesOfflineClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity activity;

    @Override
    public final boolean onPreferenceClick(Preference obj) {

        SettingsActivity activity = this.activity;
        ((CheckBoxPreference) obj).setChecked(false);
        activity.onImagesOfflineBlocked();
        return false;
    }

    public ImagesOfflineClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
