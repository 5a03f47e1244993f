package com.sylerel.medical.app.ads.models

import android.graphics.Color
import androidx.annotation.Keep

/**
 * How the app's own cross-promo banner looks and behaves (remote config "crosspromo_settings",
 * read and written by CrossPromoSettingsAdapter).
 */
@Keep
class CrossPromoSettings() {
    var backgroundColor: Int = Color.parseColor("#5FD1DF")
    var textColor: Int = Color.parseColor("#5C16CC")
    /** Milliseconds the cross-promo banner stays before the next one. */
    var showTimeout: Int = 45000
    var showLinksInDetailView: Boolean = true
    /** Cross-promo banners shown before the buy-premium banner takes a turn. */
    var crossPromoBannerInterval: Int = 5
    var debug: Boolean = false

    constructor(defbuttoncolor: String, realbuttoncolor: String, showInterval: Int, debug: Boolean, crossPromoTimer: Int) : this() {
        backgroundColor = Color.parseColor(defbuttoncolor)
        textColor = Color.parseColor(realbuttoncolor)
        showTimeout = showInterval
        this.debug = debug
        crossPromoBannerInterval = crossPromoTimer
    }
}
