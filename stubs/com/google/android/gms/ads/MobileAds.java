// Stand-in for Google Mobile Ads' MobileAds (no ad SDK or network here). Every ad load answers "no fill" (code 3)
// unless a test calls setTestFill(true); initialize reports completion on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static volatile boolean testFill;

    private MobileAds() {}

    /** Test hook: true makes every later banner, interstitial and rewarded load fill; false (the default) is "no fill". */
    public static void setTestFill(boolean fill) { testFill = fill; }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** No ad plays sound here, so the volume has nothing to act on. */
    public static void setAppVolume(float volume) {}

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static LoadAdError noFill() { return new LoadAdError(3, "No fill."); }
}
