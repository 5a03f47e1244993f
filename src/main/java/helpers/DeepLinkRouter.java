package helpers;

import com.sylerel.medical.app.utils.analytics.TrackerUtils;

/**
 * The deep-link types by their codes (code = ordinal + 1): 1 opens the app at
 * https://deeplinks.example/main, 2 the premium screen with a sale at https://deeplinks.example/sale/SALEID.
 */
public final class DeepLinkRouter {
    /** The codes of the first count deep-link types. */
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) codes[i] = i + 1;
        return codes;
    }

    public static int ordinal(int code) {
        return code - 1;
    }

    /** The UriMatcher path of the type. */
    public static String getPath(int type) {
        return type == 2 ? "sale/*" : "main";
    }

    public static void reportDeepLink(int type) {
        TrackerUtils.TrackerEvent("DeepLink", "open", getPath(type));
    }
}
