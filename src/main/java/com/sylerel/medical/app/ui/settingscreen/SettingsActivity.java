/*
 * Settings screen built on BaseSettingsActivity; when offline images are blocked, it opens the
 * premium purchase screen, passing the BuyEventStartFromSettings string resource id.
 */
package com.sylerel.medical.app.ui.settingscreen;

import android.os.Bundle;

import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.jalnevo.dictionaries.dictionary16.R;

import settings.BaseSettingsActivity;

public class SettingsActivity extends BaseSettingsActivity {

    @Override
    public final void onImagesOfflineBlocked () {
        PremiumBayActivity.startPremiumBayActivity(R.string.BuyEventStartFromSettings, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
