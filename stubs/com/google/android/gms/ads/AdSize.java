// Stand-in for Google Mobile Ads' AdSize: an anchored adaptive banner size (height in dp grows with the width,
// from 50 to 90 dp).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int heightDp;

    private AdSize(int heightDp) { this.heightDp = heightDp; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(Math.max(50, Math.min(90, Math.round(widthDp * 0.15f))));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
