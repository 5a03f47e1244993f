/*
 * Holds ad, rating-dialog, scanner-dialog, cross-promo and PDF-export settings, starting from
 * built-in defaults and replacing them from Firebase Remote Config when fetchRemoteConfig runs.
 * The ads-network JSON is first read from a bundled asset at construction, and that value is also
 * registered as a remote default, so buildDefaultValues must run after it is loaded.
 * fetchRemoteConfig registers the defaults, fetches and activates, then copies each key into its
 * field; because every key read has a default, a key missing remotely yields the built-in value. A
 * failure midway leaves fields already copied updated and the rest unchanged.
 */
package app.dictionary.search

import android.graphics.Color
import app.dialogs.AppUtilities
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sylerel.medical.app.ads.models.CrossPromoSettings
import com.sylerel.medical.app.ads.models.CrossPromoSettingsAdapter
import com.sylerel.medical.app.application.MyApplication
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class AdsConfigManager {

    /**
     * Raw JSON text: the asset content at first, then the remote string after a successful fetch.
     */
    var adsNetworksData: String

    init {
        adsNetworksData = AppUtilities.loadJSONFromAsset(MyApplication.getInstance().applicationContext, "adsnetworks.json")
    }

    var rateDialogFirstStartCount: Int = 2 // default 2 open times
    var rateDialogDayDifference: Int = 0 // default 0 days after

    @JvmField
    var fullscreenAdsCountFromInstall: Int = 5 // default 5 fullscreen ads from install
    @JvmField
    var fullscreenAdsCountFromStartApp: Int = 0 // default 0 fullscreen ads from start app
    @JvmField
    var fullscreenAdsCycleCount: Int = 4 // default 4

    /**
     * Replaced only when the remote JSON is non-empty and parses; otherwise the default stays.
     */
    var crossPromoSettings: CrossPromoSettings = DEFAULT_CROSSPROMO_SETTINGS

    @JvmField
    var scannerActiveCountFromInstall = 3
    @JvmField
    var scannerActiveCountToStartAds = 2
    var scannerDialogStrings = RemoteStringCache()
    /**
     * Parsed from the same literals that buildDefaultValues registers, so an unfetched instance
     * and a fetch that returns defaults hold the same colors.
     */
    var okColor = Color.parseColor("#ADF396")
    var cancelColor = Color.parseColor("#ffa5a299")
    var bayPremiumColor = Color.parseColor("#5896F4")

    var pdfExportJsonUrl = ""
    var pdfExportRepeatCount = 4
    var pdfExportRepeatSpeed = 1

    suspend fun fetchRemoteConfig() {
        try {
            // The adapter is registered so one Gson both serializes the default cross-promo
            // settings and parses the remote JSON.
            val builder = GsonBuilder()
            builder.registerTypeAdapter(CrossPromoSettings::class.java, CrossPromoSettingsAdapter())
            builder.setPrettyPrinting()
            val gson = builder.create()
            val defaults = buildDefaultValues(gson)
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Not awaited, so this setting is applied asynchronously while the defaults below are
            // set.
            remoteConfig.setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setFetchTimeoutInSeconds(30)
                    .build()
            )
            // Defaults must be in place before values are read, so getLong and getString return
            // them when the remote lacks a key.
            remoteConfig.setDefaultsAsync(defaults).await()
            remoteConfig.fetchAndActivate().await()

            // Values come back as Long and are narrowed by toInt, so a remote value outside the
            // Int range wraps.
            rateDialogFirstStartCount = remoteConfig.getLong("rate_dialog_first_start_count").toInt()
            rateDialogDayDifference = remoteConfig.getLong("rate_dialog_currents_day_difference").toInt()

            fullscreenAdsCountFromInstall =
                remoteConfig.getLong("fullscreen_ads_count_from_install").toInt()

            fullscreenAdsCountFromStartApp =
                remoteConfig.getLong("fullscreen_ads_count_from_start_app").toInt()

            fullscreenAdsCycleCount =
                remoteConfig.getLong("fullscreen_ads_cycle_count").toInt()

            adsNetworksData = remoteConfig.getString("adsNetworksData")

            val jsonStr = remoteConfig.getString("crosspromo_settings")
            // An empty string skips parsing and keeps the current settings.
            if (jsonStr.isNotEmpty()) {
                try {
                    crossPromoSettings = gson.fromJson(jsonStr, CrossPromoSettings::class.java)
                } catch (e: Exception) {
                    // A parse failure is logged with the raw text, and the fetch goes on with the
                    // remaining keys.
                    AppUtilities.logExceptionWithMessage("jsonStr is '$jsonStr'", e)
                }
            }

            scannerActiveCountFromInstall =
                remoteConfig.getLong("scanner_active_count_from_install").toInt()

            scannerActiveCountToStartAds =
                remoteConfig.getLong("scanner_active_count_to_start_ads").toInt()

            scannerDialogStrings.loadFromJson(remoteConfig.getString("scanner_active_rewarded_dialog_strings"))

            // Color.parseColor throws IllegalArgumentException on a malformed string; the outer
            // catch then logs it, and the fields after it keep their prior values.
            okColor = Color.parseColor(remoteConfig.getString("scanner_active_rewarded_dialog_ok_color"))
            cancelColor = Color.parseColor(remoteConfig.getString("scanner_active_rewarded_dialog_cancel_color"))
            bayPremiumColor = Color.parseColor(remoteConfig.getString("scanner_active_rewarded_dialog_bay_premium_color"))

            pdfExportJsonUrl = remoteConfig.getString("pdf_export_json_url")
            pdfExportRepeatCount = remoteConfig.getLong("pdf_export_repeat_count").toInt()
            pdfExportRepeatSpeed = remoteConfig.getLong("pdf_export_repeat_speed").toInt()
        } catch (e: Throwable) {
            // The caught Throwable includes CancellationException. NonCancellable lets the log
            // call run even when the caller is already cancelled, and the cancellation goes on.
            withContext(NonCancellable) {
                AppUtilities.logException(e)
            }
            // Any other error is logged and swallowed, so the caller sees a normal return.
            if (e is CancellationException) throw e
        }
    }

    /**
     * Keys must match those read in fetchRemoteConfig, and the numbers mirror the field
     * initializers, so an empty remote config leaves every field as constructed.
     */
    fun buildDefaultValues(gson: Gson): HashMap<String, Any?> {
        val defaultsMap = HashMap<String, Any?>()
        defaultsMap["rate_dialog_first_start_count"] = 2
        defaultsMap["rate_dialog_currents_day_difference"] = 0
        defaultsMap["fullscreen_ads_count_from_install"] = 5
        defaultsMap["fullscreen_ads_count_from_start_app"] = 0
        defaultsMap["fullscreen_ads_cycle_count"] = 4
        defaultsMap["adsNetworksData"] = adsNetworksData
        defaultsMap["crosspromo_settings"] = gson.toJson(DEFAULT_CROSSPROMO_SETTINGS)

        defaultsMap["scanner_active_count_from_install"] = 3
        defaultsMap["scanner_active_count_to_start_ads"] = 2
        defaultsMap["scanner_active_rewarded_dialog_ok_color"] = "#ADF396"
        defaultsMap["scanner_active_rewarded_dialog_cancel_color"] = "#ffa5a299"
        defaultsMap["scanner_active_rewarded_dialog_bay_premium_color"] = "#5896F4"

        defaultsMap["pdf_export_json_url"] = ""
        defaultsMap["pdf_export_repeat_count"] = 4
        defaultsMap["pdf_export_repeat_speed"] = 1
        return defaultsMap
    }

    companion object {
        @Volatile
        var instance: AdsConfigManager? = null

        /**
         * Serves both as the field's starting value and, serialized with Gson, as the remote
         * default, so the two always agree.
         */
        val DEFAULT_CROSSPROMO_SETTINGS = CrossPromoSettings(
            defbuttoncolor = "#5FD1DF",
            realbuttoncolor = "#5C16CC",
            showInterval = 45000,
            debug = false,
            crossPromoTimer = 5
        )
    }
}
