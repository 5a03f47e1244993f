/*
 * Loads an AdMob adaptive anchored banner and reports its load failures, impressions, clicks and
 * paid revenue to analytics. The constructor sizes the AdView to the screen width, sets the unit
 * id and installs a listener, but nothing is requested until show runs. show reads the
 * ads-disabled preference, toggles the adFrame view and sends a keyworded request. A successful
 * load posts to the main thread to attach the AdView to parentFrameAds, while a failure runs the
 * cross-promo callback instead. pause, resume and destroy forward to the same AdView; start and
 * stop do nothing.
 */
package com.sylerel.medical.app.ads.adsnetworks.admob

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R
import app.dialogs.AppUtilities

class AdsBannerAdMobHelper(
    activity: Activity,
    parentFrameAds: ViewGroup,
    unitId: String,
    createEventShowCrossPromo: () -> Unit
) : AdsBannerBaseHelper {
    private val adView = AdView(activity)

    companion object {
        private const val TAG = "AdsBannerAdMobHelper"

        /** Reports a banner's paid event (revenue) to analytics. */
        @JvmStatic
        fun reportAdValue(helper: AdsBannerAdMobHelper, adValue: AdValue) {
            val adView = helper.adView
            try {
                // Micros divided by one million give whole currency units, so 2500 micros becomes
                // 0.0025.
                val valueMicros = adValue.valueMicros / 1000000.toDouble()
                val currencyCode = adValue.currencyCode
                val adUnit = adView.adUnitId
                // Revenue is sent only when the response and its loaded adapter info are both
                // present; otherwise nothing is reported.
                adView.responseInfo?.loadedAdapterResponseInfo?.let { adapterResponseInfo ->
                    val adapterName: String = adapterResponseInfo.adSourceName
                    TrackerUtils.ad_impression_custom_revenue(
                        TrackerUtils.NETWORKS.ADMOB,
                        adapterName,
                        adUnit,
                        TrackerUtils.AD_FORMAT.BANNER,
                        valueMicros,
                        currencyCode
                    )
                }
            } catch (e: Throwable) {
                // Any throwable from reading the ad value or tracking is logged here and does not
                // propagate out of the paid-event callback.
                AppUtilities.logException(e)
            }
        }
    }

    init {
        val adSize = getAdSize(activity)
        adView.setAdSize(adSize)
        adView.adUnitId = unitId
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                val adFrame = parentFrameAds
                // Добавляем баннер
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    adSize.getHeightInPixels(activity)
                )
                // The view changes are posted to the main looper so they run on the UI thread.
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    // Reserving the banner's pixel height in the container keeps the frame that
                    // tall.
                    adFrame.minimumHeight = adSize.getHeightInPixels(activity)
                    // To avoid the java.lang.IllegalStateException: The specified child already has a parent
                    // always Remove from parent before adding
                    if (adView.parent != null) {
                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    // The banner fills the container's width and takes the adaptive size's height
                    // in pixels.
                    adFrame.addView(adView, layoutParams)
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                TrackerUtils.TrackerEvent(
                    activity.getString(R.string.Ads),
                    activity.getString(R.string.onFailedToReceiveAdMob),
                    error.code.toString()
                )

                // On a failed load, the cross-promo callback given to the constructor runs after
                // the error code is tracked.
                createEventShowCrossPromo()
            }

            override fun onAdImpression() {
                TrackerUtils.ad_impression_custom_banner(TrackerUtils.NETWORKS.ADMOB)
            }

            override fun onAdClicked() {
                TrackerUtils.ad_click_custom_banner(TrackerUtils.NETWORKS.ADMOB)
            }
        }
    }

    private fun getAdSize(context: Activity): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val windowManager = context.windowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = outMetrics.widthPixels.toFloat()
        // The adaptive size API takes dp, so pixels are divided by density: 1080 px at density
        // 2.75 gives 392.7, which truncates to 392.
        val adWidth = (adWidthPixels / density).toInt()

        // The returned height is computed for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    override fun destroy(activity: Activity) {
        adView.destroy()
    }

    override fun pause(activity: Activity) {
        adView.pause()
    }

    override fun removeFromParent(parentFrameAds: ViewGroup) {
        parentFrameAds.removeView(adView)
    }

    override fun resume(activity: Activity) {
        adView.resume()
    }

    override fun start(activity: Activity) {
    }

    override fun stop(activity: Activity) {
    }

    override fun show(activity: Activity, keywords: String) {
        // When ads are disabled, the frame is hidden and no request is made.
        val showAds = !PreferencesHelper.isAdsDisabled(activity)
        val adFrame: ViewGroup? = activity.findViewById<ViewGroup>(R.id.adFrame)
        adFrame?.let {
            (adFrame as ViewGroup).isVisible = showAds
            if (showAds) {
                val adRequest = AdRequest.Builder()
                // Keywords are split on commas without trimming, so "a, b" adds "a" and " b", and
                // an empty string adds one empty keyword.
                for (word in keywords.split(",".toRegex()).toTypedArray()) {
                    adRequest.addKeyword(word)
                }
                if (StaticData.getNonPersonalizedAdsStatus()) {
                    val extras = Bundle()
                    // The "npa" extra set to "1" asks AdMob for non-personalized ads when that
                    // status is on.
                    extras.putString("npa", "1")
                    adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }
                adView.loadAd(adRequest.build())
                // The paid listener is set after loadAd, and each show call replaces the previous
                // one.
                adView.setOnPaidEventListener { adValue ->
                    reportAdValue(this, adValue)
                }
            }
        }
    }
}
