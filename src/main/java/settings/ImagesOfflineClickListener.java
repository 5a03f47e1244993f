/*
 * When the images-offline checkbox is clicked, unchecks it and tells the activity that offline
 * images are blocked. Returning false reports the click as unhandled.
 */
package settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

public final class ImagesOfflineClickListener implements Preference.OnPreferenceClickListener {
    public final BaseSettingsActivity activity;

    @Override
    public final boolean onPreferenceClick(Preference obj) {

        ((CheckBoxPreference) obj).setChecked(false);
        // The preference must be a CheckBoxPreference, or the cast above throws.
        activity.onImagesOfflineBlocked();
        return false;
    }

    public ImagesOfflineClickListener(BaseSettingsActivity activity) {
        this.activity = activity;
    }
}
