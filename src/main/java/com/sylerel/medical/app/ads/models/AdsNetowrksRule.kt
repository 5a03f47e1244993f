package com.sylerel.medical.app.ads.models

import androidx.annotation.Keep

/**
 * The ad networks of one country (ISO3Country; null for every other country), as Gson reads them
 * from the adsNetworksData JSON.
 */
@Keep
class AdsNetowrksRule {
    var ISO3Country: String? = null
    var adsNetworksInterstitial: List<AdsNetworkInterstitial> = emptyList()
    var adsNetworksBannerBanner: List<AdsNetworkInterstitial> = emptyList()
    var adsNetworksRewarded: List<AdsNetworkInterstitial> = emptyList()

    /** The banner of a place ("main-screen", "detail-screen", "gallery-screen"), or null. */
    fun getCurrentAdsNetwork(place: String) = adsNetworksBannerBanner.firstOrNull { it.place == place }
}

/** One ad network of a rule: its helper class, its ad unit and, for banners and rewarded ads, its place. */
@Keep
class AdsNetworkInterstitial {
    var classname: String = ""
    var place: String = ""
    var params: Params = Params()

    @Keep
    class Params {
        var unitId: String = ""
    }
}
