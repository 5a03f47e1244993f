/*
 * Interstitial helper for the Yandex network, built from a context and a stored ad unit id.
 */
package com.sylerel.medical.app.ads.adsnetworks.yandex

import android.content.Context

class InterstitialAdsHelperYandex(
    context: Context,
    private val adUnitId: String
)
