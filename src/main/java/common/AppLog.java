package common;

import app.dictionary.search.AppConstants;

/** Plain log lines of the billing code. */
public final class AppLog {
    public static void log(String tag, String msg) {
        AppConstants.log(tag, msg);
    }
}
