// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (nothing is sent anywhere): records the log lines and
// exceptions it is given, for tests to read (getLogs, getRecordedExceptions).
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final List<String> logs = new CopyOnWriteArrayList<>();
    private static final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public void log(String message) { logs.add(message); }

    public void recordException(Throwable throwable) { exceptions.add(throwable); }

    /** Test hook: the lines logged so far; tests may clear it. */
    public static List<String> getLogs() { return logs; }

    /** Test hook: the exceptions recorded so far; tests may clear it. */
    public static List<Throwable> getRecordedExceptions() { return exceptions; }
}
