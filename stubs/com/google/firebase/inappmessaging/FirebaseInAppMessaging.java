// Stand-in for Firebase In-App Messaging's FirebaseInAppMessaging (no campaigns here, so no message shows):
// records the triggered events for tests to read (getTriggeredEvents).
package com.google.firebase.inappmessaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();
    private static final List<String> events = new CopyOnWriteArrayList<>();

    private FirebaseInAppMessaging() {}

    public static FirebaseInAppMessaging getInstance() { return INSTANCE; }

    public void triggerEvent(String eventName) { events.add(eventName); }

    /** Test hook: the events triggered so far; tests may clear it. */
    public static List<String> getTriggeredEvents() { return events; }
}
