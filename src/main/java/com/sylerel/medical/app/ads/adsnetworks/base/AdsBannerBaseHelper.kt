package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import android.view.ViewGroup

/** A banner of one ad network in a screen's frame: it follows the screen's lifecycle. */
interface AdsBannerBaseHelper {
    fun start(activity: Activity)
    fun resume(activity: Activity)
    fun pause(activity: Activity)
    fun stop(activity: Activity)
    fun destroy(activity: Activity)
    fun show(activity: Activity, keywords: String)
    fun removeFromParent(parentFrameAds: ViewGroup)
}
