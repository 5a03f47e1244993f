package com.sylerel.medical.app.data.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnevo.dictionaries.dictionary16.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's persisted settings and state. The settings keys and types are those that the settings
 * screen writes into the default SharedPreferences: "lang" String, "theme" String holding an int,
 * "fontSize" int, "images_offline" boolean. load reads them back after the restart.
 */
public final class StaticData {

    public static final String DEFAULT_LANG = "en";
    public static final Integer DEFAULT_THEME = 0;
    public static final Integer DEFAULT_FONT_SIZE = 18;
    public static final String DEFAULT_COUNTRY_ISO3_CODE = "USA";

    public static String lang = DEFAULT_LANG;
    /** 0 light, 1 dark. */
    public static Integer theme = DEFAULT_THEME;
    public static int fontSize = DEFAULT_FONT_SIZE;
    public static Boolean images_offline = false;

    /** Set by the splash: the offline images module is installed and offline images are on. */
    public static boolean module_assest = false;
    /** Where pictures come from without that module: the setting app.images.server, else the image server. */
    public static String imagesServer() {
        return System.getProperty("app.images.server", "https://appimages.example/buckets271");
    }
    /** Set by the splash: the full-text module is installed. */
    public static boolean fulltextModuleAvailable = false;
    public static boolean needAdsShow = true;

    public static boolean onRate = true;
    public static int firstStartCount = 0;
    public static long dateFirstStart = 0;
    public static boolean isDetailsStartRate = false;

    public static boolean isConsentPrivacyPolicy = false;
    private static boolean nonPersonalizedAds = false;

    public static String LinksJson = "";
    public static Set<String> AppIdLinksClicked = new HashSet<>();

    /** Set by the settings screen; the main list then restarts the app. */
    public static boolean isSettingsChangeNeedRestartApp = false;

    private static final String STATE = "com.jalnevo.dictionaries.dictionary16.state";

    private StaticData() {
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
    }

    public static synchronized void load(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        lang = settings.getString("lang", DEFAULT_LANG);
        theme = Integer.parseInt(settings.getString("theme", DEFAULT_THEME.toString()));
        fontSize = settings.getInt("fontSize", DEFAULT_FONT_SIZE);
        images_offline = settings.getBoolean("images_offline", false);

        SharedPreferences state = state(context);
        needAdsShow = state.getBoolean("needAdsShow", true);
        onRate = state.getBoolean("onRate", true);
        firstStartCount = state.getInt("firstStartCount", 0);
        dateFirstStart = state.getLong("dateFirstStart", 0);
        isDetailsStartRate = state.getBoolean("isDetailsStartRate", false);
        isConsentPrivacyPolicy = state.getBoolean("isConsentPrivacyPolicy", false);
        nonPersonalizedAds = state.getBoolean("nonPersonalizedAds", false);
        LinksJson = state.getString("LinksJson", "");
        AppIdLinksClicked = new HashSet<>(state.getStringSet("AppIdLinksClicked", new HashSet<>()));
        if (dateFirstStart == 0) {
            dateFirstStart = System.currentTimeMillis();
            state.edit().putLong("dateFirstStart", dateFirstStart).apply();
        }
    }

    public static synchronized void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("images_offline", images_offline).apply();
        state(context).edit()
                .putString("LinksJson", LinksJson)
                .putStringSet("AppIdLinksClicked", new HashSet<>(AppIdLinksClicked))
                .apply();
    }

    /** Must run before super.onCreate. Settings needs a theme with an action bar (withActionBar). */
    public static void changeToTheme(Activity activity, boolean withActionBar) {
        boolean dark = theme != null && theme != 0;
        if (withActionBar) {
            activity.setTheme(dark ? R.style.AppTheme_Dark_ActionBar : R.style.AppTheme_Light_ActionBar);
        } else {
            activity.setTheme(dark ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        }
    }

    public static void saveRateStartCount(Context context, int count) {
        firstStartCount = count;
        state(context).edit().putInt("firstStartCount", count).apply();
    }

    public static void saveRateOff(Context context) {
        onRate = false;
        state(context).edit().putBoolean("onRate", false).apply();
    }

    /** The prompt comes back after the same number of starts and days, counted from now. */
    public static void resetRateCounter(Context context) {
        firstStartCount = 0;
        dateFirstStart = System.currentTimeMillis();
        state(context).edit().putInt("firstStartCount", 0).putLong("dateFirstStart", dateFirstStart).apply();
    }

    /** An entry was shown: from now on the rate prompt may appear. */
    public static void saveDetailIsShow(Activity activity) {
        if (activity == null || isDetailsStartRate) return;
        isDetailsStartRate = true;
        state(activity).edit().putBoolean("isDetailsStartRate", true).apply();
    }

    public static void setConsentPrivacyPolicy(Context context) {
        isConsentPrivacyPolicy = true;
        state(context).edit().putBoolean("isConsentPrivacyPolicy", true).apply();
    }

    public static boolean getNonPersonalizedAdsStatus() {
        return nonPersonalizedAds;
    }

    public static void setNonPersonalizedAdsStatus(Context context, boolean status) {
        nonPersonalizedAds = status;
        state(context).edit().putBoolean("nonPersonalizedAds", status).apply();
    }
}
