// Stand-in for Firebase Analytics' FirebaseAnalytics (nothing is sent anywhere): records every logged event, in
// order, for tests to read (getLoggedEvents).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Map.Entry<String, Bundle>> events = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** Test hook: the events logged so far (name, parameters); tests may clear it. */
    public static List<Map.Entry<String, Bundle>> getLoggedEvents() { return events; }
}
