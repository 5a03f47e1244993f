// Stand-in for Google's consent SDK ConsentInformation (no consent server here). The stored status and whether
// the user counts as in the EEA are kept in the app's SharedPreferences (so each Robolectric test starts afresh:
// outside the EEA, status UNKNOWN); tests set them with setTestLocationInEea and setConsentStatus.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_sdk_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) { return new ConsentInformation(context); }

    public boolean isRequestLocationInEeaOrUnknown() { return prefs.getBoolean("in_eea", false); }

    /** Test hook: whether the user counts as in the EEA (default false). */
    public void setTestLocationInEea(boolean inEea) { prefs.edit().putBoolean("in_eea", inEea).apply(); }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) { prefs.edit().putString("status", status.name()).apply(); }

    /** Answers the stored status on the main looper. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }
}
