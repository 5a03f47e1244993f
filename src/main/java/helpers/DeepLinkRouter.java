package helpers;

import com.sylerel.medical.app.utils.analytics.TrackerUtils;

/**
 * The deep-link types by their codes (app.modules.AppLogger): 1 opens the app at
 * https://deeplinks.example/main, 2 the premium screen with a sale at https://deeplinks.example/sale/SALEID.
 */
public final class DeepLinkRouter {
    /** The UriMatcher path of the type. */
    public static String getPath(int type) {
        return type == 2 ? "sale/*" : "main";
    }

    public static void reportDeepLink(int type) {
        TrackerUtils.TrackerEvent("DeepLink", "open", getPath(type));
    }
}
