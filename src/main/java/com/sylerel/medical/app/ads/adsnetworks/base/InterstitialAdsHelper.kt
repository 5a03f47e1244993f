package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity

/** A full-screen ad of one network: show returns false when it cannot show, and otherwise calls afterFullscreenShow once it closes. */
interface InterstitialAdsHelper {
    val isReady: Boolean

    fun show(activity: Activity, afterFullscreenShow: () -> Unit): Boolean
}
