/*
 * Contract for showing a rewarded ad for one placement from an activity, reporting the reward and
 * the dismissal through two callbacks.
 */
package com.sylerel.medical.app.ads.adsnetworks.base

import android.app.Activity
import com.sylerel.medical.app.ads.AdsManager

interface RewardedAdsHelper {
    val place: AdsManager.Companion.Place

    fun show(
        activityContext: Activity,
        onRewarded: (RewardItem) -> Unit,
        onAdDismissed: () -> Unit
    ): Boolean
}
