/*
 * Rewarded ad helper for the Yandex network that keeps its ad unit id and its AdsManager
 * placement; the context is only a constructor argument.
 */
package com.sylerel.medical.app.ads.adsnetworks.yandex

import android.content.Context
import com.sylerel.medical.app.ads.AdsManager

class RewardedAdsHelperYandex(
    context: Context,
    private val adUnitId: String,
    private val place: AdsManager.Companion.Place
)
