// Stand-in for Play Core's SplitCompat: the whole app is one APK here, so every split is already reachable.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    private SplitCompat() {}

    public static boolean install(Context context) { return true; }

    public static boolean installActivity(Context context) { return true; }
}
