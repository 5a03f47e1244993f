/*
 * Holds process-wide static flags and a log level and sends logging to android.util.Log. setup()
 * derives logLevel and the install debug flag from debug, so debug must be set before setup() runs
 * for either to follow it. Before setup, logLevel is INFO and info messages are written.
 */
package app.dictionary.search;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/**
 * App-wide state, debug switches and logging.
 */
public final class AppConstants {

    /** 0 until the application object has started, then 1. */
    public static int state = 0;
    public static boolean debug = false;
    public static int logLevel = Log.INFO;
    public static final int APP_CONSTANT = 0;
    public static final String appId = "com.jalnevo.dictionaries.dictionary16";

    private static final String TAG = "Dictionary";

    public static final class DEBUG {
        public static boolean feature_install = false;
    }

    private AppConstants() {
    }

    /** Debug builds log everything; release builds log warnings and errors only. */
    public static void setup() {
        // Levels rise from VERBOSE to WARN, so after setup in a release build log() writes
        // nothing.
        logLevel = debug ? Log.VERBOSE : Log.WARN;
        DEBUG.feature_install = debug;
    }

    public static void log(String tag, String msg) {
        if (logLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable t) {
        // Overloads taking a Throwable call Log.e regardless of logLevel.
        logError(tag, msg, t);
    }

    public static void logWithTag(String tag, String msg) {
        // Example: logWithTag("Search", m) logs under the tag "Dictionary.Search".
        log(TAG + "." + tag, msg);
    }

    public static void logWithTag(String tag, String msg, Throwable t) {
        logError(TAG + "." + tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void sendEmail(FragmentActivity activity, String email, String subjectStart, String subjectEnd, String chooserTitle) {
        SearchHelpersKt.sendEmail(activity, email, subjectStart, subjectEnd, chooserTitle);
    }
}
