/*
 * Every public method funnels into send, which turns each parameter into a string in a Bundle and
 * logs the named event. Events logged before the FirebaseAnalytics instance exists are silently
 * dropped, because analytics is null until initFirebaseAnalitics runs. TrackerScreen also performs
 * that setup lazily when given an activity.
 */
package com.sylerel.medical.app.utils.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Every analytics event the app sends, handed to Firebase Analytics. */
object TrackerUtils {
    /**
     * Enum values are sent by name, for example ADMOB becomes "ADMOB".
     */
    enum class NETWORKS { ADMOB, YANDEX }
    enum class AD_FORMAT { BANNER, INTERSTITIAL, REWARDED }

    private var analytics: FirebaseAnalytics? = null

    @JvmStatic
    fun initFirebaseAnalitics(activity: Activity) {
        // Uses the application context, so no activity is kept alive.
        analytics = FirebaseAnalytics.getInstance(activity.applicationContext)
    }

    private fun send(name: String, vararg params: Pair<String, Any?>) {
        val bundle = Bundle()
        // Every value is sent via toString: step 2 becomes "2", and a null value is put as a null
        // string.
        for ((key, value) in params) bundle.putString(key, value?.toString())
        analytics?.logEvent(name, bundle)
    }

    /**
     * label may be null and is then sent as a null string.
     */
    @JvmStatic
    fun TrackerEvent(category: String, action: String, label: String?) =
        send("app_event", "category" to category, "action" to action, "label" to label)

    @JvmStatic
    fun TrackerScreen(activity: Activity?, screenName: String) {
        // Initializes only if needed and possible; with a null activity and no instance, the
        // screen event is dropped.
        if (activity != null && analytics == null) initFirebaseAnalitics(activity)
        send("screen_view", "screen_name" to screenName)
    }

    @JvmStatic
    fun viewItem(context: Context?, category: String, lang: String, name: String?) =
        send("view_item", "category" to category, "lang" to lang, "name" to name)

    @JvmStatic
    fun search(context: Context, lang: String, text: String?) = send("search", "lang" to lang, "text" to text)

    @JvmStatic
    fun searchEmpty(context: Context, lang: String, text: String?) = send("search_empty", "lang" to lang, "text" to text)

    /**
     * Parameterless events log an empty Bundle.
     */
    @JvmStatic fun clearHistory() = send("clear_history")
    @JvmStatic fun showSelectScanDialog() = send("show_select_scan_dialog")
    @JvmStatic fun rateDialogShow() = send("rate_dialog_show")
    @JvmStatic fun rateDialogRateYes() = send("rate_dialog_rate_yes")
    @JvmStatic fun rateDialogRateNo() = send("rate_dialog_rate_no")
    @JvmStatic fun rateDialogFeedbackYes() = send("rate_dialog_feedback_yes")
    @JvmStatic fun rateDialogFeedbackNo() = send("rate_dialog_feedback_no")
    @JvmStatic fun actionPdf_click_menu_item() = send("pdf_click_menu_item")
    @JvmStatic fun actionPdf_show_rewarded() = send("pdf_show_rewarded")
    @JvmStatic fun actionPdf_printPdf() = send("pdf_print")
    /**
     * step is sent as text, for example 3 becomes "3".
     */
    @JvmStatic fun premium_bay(step: Int) = send("premium_bay", "step" to step)
    @JvmStatic fun crosspromo_show(id: Int?) = send("crosspromo_show", "id" to id)
    @JvmStatic fun crosspromo_click(id: Int?) = send("crosspromo_click", "id" to id)
    @JvmStatic fun crosspromo_banner_close_ads_premium_bay() = send("crosspromo_banner_premium_bay")
    @JvmStatic fun crosspromo_icon_close_ads_premium_bay() = send("crosspromo_icon_premium_bay")
    @JvmStatic fun rewarded_ads_dialog_show_ads(place: String) = send("rewarded_dialog_show_ads", "place" to place)
    @JvmStatic fun rewarded_ads_dialog_cancel(place: String) = send("rewarded_dialog_cancel", "place" to place)
    @JvmStatic fun rewarded_ads_dialog_premium_bay(place: String) = send("rewarded_dialog_premium_bay", "place" to place)
    @JvmStatic fun rewarded_ads_success(place: String) = send("rewarded_success", "place" to place)
    @JvmStatic fun rewarded_ads_failed(network: NETWORKS, code: Int) = send("rewarded_failed", "network" to network, "code" to code)
    @JvmStatic fun fullscreen_ads_failed(network: NETWORKS, code: Int) = send("fullscreen_failed", "network" to network, "code" to code)
    @JvmStatic fun ad_impression_custom_banner(network: NETWORKS) = send("ad_impression_banner", "network" to network)
    @JvmStatic fun ad_click_custom_banner(network: NETWORKS) = send("ad_click_banner", "network" to network)
    @JvmStatic fun ad_impression_custom_fullscreen(network: NETWORKS) = send("ad_impression_fullscreen", "network" to network)
    @JvmStatic fun ad_click_custom_fullscreen(network: NETWORKS) = send("ad_click_fullscreen", "network" to network)

    /**
     * valueMicros is sent as text too, for example 12500.0 becomes "12500.0", and format is sent
     * by its enum name.
     */
    @JvmStatic
    fun ad_impression_custom_revenue(
        network: NETWORKS, adSource: String?, adUnitId: String?, format: AD_FORMAT, valueMicros: Double, currency: String?
    ) = send(
        "ad_impression_revenue", "network" to network, "source" to adSource, "unit" to adUnitId,
        "format" to format, "value_micros" to valueMicros, "currency" to currency
    )
}
