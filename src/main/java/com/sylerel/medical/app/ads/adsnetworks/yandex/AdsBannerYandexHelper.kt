/*
 * Banner helper for the Yandex network, built from an activity, a host view group, a unit id and a
 * cross-promo callback.
 */
package com.sylerel.medical.app.ads.adsnetworks.yandex

import android.app.Activity
import android.view.ViewGroup

class AdsBannerYandexHelper(
    activity: Activity,
    parentFrameAds: ViewGroup,
    unitId: String,
    createEventShowCrossPromo: () -> Unit
)
