/*
 * Holds the app's single ad coordinator. It reads a JSON list of ad network rules from the app
 * repository, picks one rule for the configured country, starts the Mobile Ads SDK when that rule
 * names AdMob, and builds interstitial and rewarded helpers from it. init must complete
 * successfully before getBanner, getRewardedAds and showInterstitialAds do real work; until then
 * they return null or just run the caller's callback. The companion object fills a banner
 * container with either a cross-promo link or a premium-purchase banner, plays one of ten random
 * attention animations, waits a configured timeout and then calls back. Place maps rule strings to
 * rewarded-ad placements.
 */
package com.sylerel.medical.app.ads

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dialogs.AppUtilities
import app.animation.AnimationConfig
import com.adcolony.sdk.AdColonyAppOptions
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sylerel.medical.app.ads.adsnetworks.admob.AdsBannerAdMobHelper
import com.sylerel.medical.app.ads.adsnetworks.admob.InterstitialAdsHelperAdMob
import com.sylerel.medical.app.ads.adsnetworks.admob.RewardedAdsHelperAdMob
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.sylerel.medical.app.ads.adsnetworks.base.InterstitialAdsHelper
import com.sylerel.medical.app.ads.adsnetworks.base.RewardedAdsHelper
import com.sylerel.medical.app.ads.models.AdsNetowrksRule
import com.sylerel.medical.app.ads.models.AdsNetworkInterstitial
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.jalnevo.dictionaries.dictionary16.R
import app.dictionary.search.AppConstants
import app.dictionary.search.LinkProvider
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import events.ShowAdsFailedEvent
import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private, so the shared instance comes from getAdsManagerInstance. init fills
 * the fields below, and the get and show methods only read them afterwards.
 */
class AdsManager private constructor() {
    /**
     * Parsed from the repository JSON by init. It stays empty if the JSON is empty or parsing
     * fails.
     */
    private var adsNetworksRules: List<AdsNetowrksRule> = ArrayList()
    /**
     * The rule chosen by getRules. While it is null, both fill methods and initializeAdsNetworks
     * return without adding anything.
     */
    private var currentRules: AdsNetowrksRule? = null
    /**
     * Kept in the order of the rule's adsNetworksInterstitial entries. showInterstitialAds uses
     * this order as priority when looking for a ready network.
     */
    private val interstitialAdsNetworks: MutableList<InterstitialAdsHelper> = ArrayList()
    /**
     * Searched by Place in getRewardedAds. If two entries share a place, the first one added wins.
     */
    private val rewardedAds: MutableList<RewardedAdsHelper> = ArrayList()
    /**
     * Becomes true only after every init step has succeeded. The public methods use it as their
     * gate, and init uses it to run only once.
     */
    var isInit: Boolean = false
        private set

    /**
     * Appends to interstitialAdsNetworks without clearing it. Only an exact
     * "InterstitialAdsHelperAdMob" class name produces a helper; every other entry is skipped by
     * continue, so the null check below never sees null.
     */
    private fun fillInterstitialAdsNetworks(context: Context) {
        val mCurrentRules = currentRules ?: return
        val interstitialAds: List<AdsNetworkInterstitial> = mCurrentRules.adsNetworksInterstitial
        for (interstitialAdsItem in interstitialAds) {
            var adsNetworkInterstitial: InterstitialAdsHelper? = null
            // Names such as "InterstitialAdsHelperAerServ" are recognised by initializeAdsNetworks
            // but produce no helper here.
            adsNetworkInterstitial = if ((interstitialAdsItem.classname == "InterstitialAdsHelperAdMob")) {
                InterstitialAdsHelperAdMob(context, interstitialAdsItem.params.unitId)
            } else {
                continue
            }
            if (adsNetworkInterstitial != null) {
                interstitialAdsNetworks.add(adsNetworkInterstitial)
            }
        }
    }

    /**
     * Mirrors fillInterstitialAdsNetworks for rewarded ads, except that each helper is also tied
     * to the Place parsed from the entry's place string.
     */
    private fun fillRewardedAds(context: Context) {
        val mCurrentRules = currentRules ?: return

        val rewarededAds = mCurrentRules.adsNetworksRewarded
        for (rewardedAdsItem in rewarededAds) {
            val adsNetwork = if ((rewardedAdsItem.classname == "RewardedAdsHelperAdMob")) {
                val unitId = rewardedAdsItem.params.unitId
                // An unknown or misspelled place string maps to History, so it can collide with a
                // real "history" entry.
                val place = Place.getPlaceFromSting(rewardedAdsItem.place)
                RewardedAdsHelperAdMob(context, unitId, place)
            } else {
                continue
            }
            if (adsNetwork != null) {
                rewardedAds.add(adsNetwork)
            }
        }
    }

    /**
     * Picks one rule for StaticData.DEFAULT_COUNTRY_ISO3_CODE in two passes: an exact country
     * match first, then the fallback described below. It returns null only when adsNetworksRules
     * is empty.
     */
    private fun getRules(): AdsNetowrksRule? {
        // The country comes from this StaticData constant, not from the device locale, so the
        // choice is fixed for a given value of that constant.
        val userISO3CountryCode = StaticData.DEFAULT_COUNTRY_ISO3_CODE
        for (networkRule in adsNetworksRules) {
            // The first matching rule wins, so the order of the JSON list decides between
            // duplicate countries.
            if (networkRule.ISO3Country != null && (networkRule.ISO3Country == userISO3CountryCode)) {
                return networkRule
            }
        }
        // Falls back to the rule without a country; if there is none, the last rule is returned
        var defaultRule: AdsNetowrksRule? = null
        // Example with no country match: for rules [RUS, null, USA] the loop stops at the
        // null-country rule and returns it; for [RUS, USA] it runs to the end and returns USA.
        for (networkRule in adsNetworksRules) {
            defaultRule = networkRule
            if (networkRule.ISO3Country == null) {
                break
            }
        }
        return defaultRule
    }

    /**
     * Collects the networks named across the interstitial, banner and rewarded entries into a set,
     * so AdMob is started at most once even if all three lists use it. Only the "AdMob" label
     * leads to an SDK call.
     */
    private suspend fun initializeAdsNetworks(activity: Activity) {
        withContext(Dispatchers.Default) {

            // Despite its name, this is a set of network labels, not a Context.
            val appContext: MutableSet<String?> = HashSet<String?>()

            val mCurrentRules = currentRules ?: return@withContext

            for (interstitialAds in mCurrentRules.adsNetworksInterstitial) {
                when (interstitialAds.classname) {
                    "InterstitialAdsHelperAdMob" -> {
                        appContext.add("AdMob")
                    }

                    "InterstitialAdsHelperAerServ" -> {
                        appContext.add("AerServ")
                    }

                    "InterstitialAdsHelperYandex" -> {
                        appContext.add("Yandex")
                    }
                }
            }

            for (bannerAds in mCurrentRules.adsNetworksBannerBanner) {
                val classname = bannerAds.classname
                if (classname == "AdsBannerAdMobHelper") {
                    appContext.add("AdMob")
                } else if (classname == "AdsBannerYandexHelper") {
                    appContext.add("Yandex")
                }
            }

            for (reewardedAds in mCurrentRules.adsNetworksRewarded) {
                val classname = reewardedAds.classname
                if (classname == "RewardedAdsHelperAdMob") {
                    appContext.add("AdMob")
                } else if (classname == "RewardedAdsHelperYandex") {
                    appContext.add("Yandex")
                }
            }

            for (adsNetwork in appContext) {
                if (adsNetwork == "OperaApprupt") {
                } else if (adsNetwork == "AdMob") {
                    // The AdColony mediation options are configured before MobileAds.initialize,
                    // so the adapter has the GDPR settings when mediation starts.
                    val builder = AdColonyMediationAdapter.getAppOptions()

                    // One flag drives both values. Non-personalized true gives privacy required
                    // with consent "0"; false gives not required with consent "1".
                    val isNeedUserConsent = StaticData.getNonPersonalizedAdsStatus()
                    builder.setPrivacyFrameworkRequired(
                        AdColonyAppOptions.GDPR,
                        isNeedUserConsent
                    )
                    var userConsent = "1"
                    if (StaticData.getNonPersonalizedAdsStatus()) userConsent = "0"
                    builder.setPrivacyConsentString(AdColonyAppOptions.GDPR, userConsent)
                    // MobileAds.initialize is called on the main thread and reports completion
                    // asynchronously. This method returns after the call is made, not after the
                    // SDK has finished starting.
                    withContext(Dispatchers.Main) {
                        MobileAds.initialize(activity, object : OnInitializationCompleteListener {
                            override fun onInitializationComplete(status: InitializationStatus) {
                                // setAppVolume takes a value from 0 to 1, so ads play at a quarter
                                // of full volume once the SDK is ready.
                                MobileAds.setAppVolume(0.25f)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Maps the activity to a placement, asks the current rule which banner network serves that
     * placement, and builds an AdMob banner helper inside parentFrameAds. It returns null before
     * init, when no rule or placement entry exists, or when the entry names any class other than
     * AdsBannerAdMobHelper.
     */
    suspend fun getBanner(
        activity: Activity,
        parentFrameAds: ViewGroup,
        createEventShowCrossPromo: () -> Unit
    ): AdsBannerBaseHelper? {
        return withContext(Dispatchers.Default) {
            if (!isInit) {
                return@withContext null
            }

            // Compares exact class names, so a subclass of DetailActivity or GalleryActivity falls
            // through to "main-screen".
            val activiyName: String = activity.javaClass.name
            var adsPlace = "main-screen"

            adsPlace = if (activiyName == DetailActivity::class.java.name) {
                "detail-screen"
            } else if (activiyName == GalleryActivity::class.java.name) {
                "gallery-screen"
            } else "main-screen"


            val mCurrentRules = currentRules ?: return@withContext null
            val bannerRule = mCurrentRules.getCurrentAdsNetwork(adsPlace)

            val adsNetworksBanner: AdsBannerAdMobHelper? = if (bannerRule == null) {
                null
            } else if ((bannerRule.classname == "AdsBannerAdMobHelper")) {
                // The helper is built on the main thread because it receives and works with views.
                withContext(Dispatchers.Main) {
                    AdsBannerAdMobHelper(
                        activity,
                        parentFrameAds,
                        bannerRule.params.unitId,
                        createEventShowCrossPromo
                    )
                }
            } else {
                null
            }

            // sponsoredText becomes INVISIBLE, keeping its layout space, for AdMob, and VISIBLE
            // for any other class name. If there is no bannerRule, its visibility is left
            // unchanged.
            withContext(Dispatchers.Main.immediate) {
                val tv = activity.findViewById<TextView>(R.id.sponsoredText)
                if (bannerRule != null) {
                    tv.setVisibility(
                        if ((bannerRule.classname == "AdsBannerAdMobHelper")) View.INVISIBLE else if ((bannerRule.classname == "AdsBannerYandexHelper")) View.VISIBLE else View.VISIBLE
                    )
                }
            }
            return@withContext adsNetworksBanner
        }
    }

    /**
     * Runs a linear search and returns the first helper with this place. Place is an enum, so the
     * identity comparison behaves like equality.
     */
    fun getRewardedAds(place: Place): RewardedAdsHelper? {
        if (!isInit) {
            return null
        }

        for (ads in rewardedAds) {
            if (ads.place === place) {
                return ads
            }
        }

        return null
    }

    /**
     * Does nothing once it has succeeded. An empty JSON string returns silently, and any exception
     * is logged and sent to Crashlytics; both paths leave isInit false, so a later call tries
     * again.
     */
    suspend fun init(activity: Activity) {

        withContext(Dispatchers.Default) {
            if (isInit) {
                return@withContext
            }

            // The anonymous TypeToken subclass keeps the generic List element type, which Gson
            // needs to build AdsNetowrksRule objects instead of maps.
            val type = object : TypeToken<List<AdsNetowrksRule?>?>() {
            }.type

            val jsonData =
                MyApplication.getAppContext().repository.adsNetworksData
            if (jsonData.isEmpty()) {
                return@withContext
            }

            try {
                adsNetworksRules = Gson().fromJson(jsonData, type)

                // This must run before the three calls below, because all of them read
                // currentRules.
                currentRules = getRules()

                initializeAdsNetworks(activity)

                // The helpers are created once the SDK initialize call has been made, but possibly
                // before the SDK has finished.
                fillInterstitialAdsNetworks(activity)
                fillRewardedAds(activity)
                // Set last, so an exception in any earlier step leaves the manager uninitialised.
                isInit = true
            } catch (e: Throwable) {
                AppConstants.logError(TAG, "init adsManager error", e)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Within this class, the stored status is read only by initializeAdsNetworks, which runs
     * during init.
     */
    fun setNonPersonalizedAdsStatus(context: Context, status: Boolean) {
        StaticData.setNonPersonalizedAdsStatus(context, status)
    }

    /**
     * Shows one interstitial if one is ready and the frequency gate allows it. If the helper's
     * show returns true, the helper is handed afterFullscreenShow; on every other path this method
     * calls it directly, on the Default dispatcher.
     */
    suspend fun showInterstitialAds(activity: Activity, afterFullscreenShow: () -> Unit) {
        withContext(Dispatchers.Default) {
            // Before init, or when ads are disabled in preferences, the caller continues straight
            // away with no ad.
            if (!isInit || PreferencesHelper.isAdsDisabled(activity)) {
                afterFullscreenShow()
                return@withContext
            }

            var adsNetwork: InterstitialAdsHelper? = null
            // The loop leaves adsNetwork on the first ready helper, or on the last helper if none
            // is ready. Example: [A not ready, B ready, C] picks B; [A, B] with neither ready
            // leaves B, which the isReady check below rejects.
            for (interstitalAds in interstitialAdsNetworks) {
                adsNetwork = interstitalAds
                if ((adsNetwork.isReady)) {
                    break
                }
            }

            var afterShow = true
            if (adsNetwork != null && adsNetwork.isReady) {
                val finalAdsNetwork: InterstitialAdsHelper = adsNetwork
                // PreferencesHelper decides whether enough events have passed. Its counter is
                // reset only after a show that reports success.
                if (PreferencesHelper.isNeedFullscreenAdsShow(activity)) {

                    withContext(Dispatchers.Main) {
                        // A true result means the ad took over and will run the callback itself,
                        // so the local fallback call is suppressed.
                        if (finalAdsNetwork.show(activity) { afterFullscreenShow() }) {
                            afterShow = false
                            PreferencesHelper.resetCountFullscreenAds()
                        }
                    }
                }
            }
            // When this path runs, the callback executes on Dispatchers.Default, so a callback
            // that touches views has to switch threads itself.
            if (afterShow) {
                afterFullscreenShow()
            }
        }
    }

    companion object {
        const val TAG: String = "AdsManager"

        @Volatile
        private var s_AdsManager: AdsManager? = null
        /**
         * Counts cross-promo banners shown since the last premium banner. It is shared by every
         * showCrossPromoBanner call and is publicly writable.
         */
        var countCrossPromoShow: Int = 0

        @JvmStatic
        fun getAdsManagerInstance(): AdsManager {
            if (s_AdsManager == null) {
                synchronized(AdsManager::class.java) {
                    if (s_AdsManager == null) {
                        s_AdsManager = AdsManager()
                    }
                }
            }
            return s_AdsManager!!
        }

        /**
         * Replaces the container's content with the banner_ads layout, 60dp high and filling the
         * width, coloured from crossPromoSettings. A tap anywhere on the container opens the
         * premium purchase screen.
         */
        private suspend fun showBayPremiumBanner(activity: Activity, adsContainer: ViewGroup) {
            withContext(Dispatchers.Main) {
                val inflater =
                    LayoutInflater.from(activity)
                val inflaterView =
                    inflater.inflate(R.layout.banner_ads, adsContainer, false)
                inflaterView.setBackgroundColor(
                    MyApplication.getAppContext().repository.crossPromoSettings.backgroundColor
                )
                val text_disable_ads =
                    inflaterView.findViewById<TextView>(R.id.text_disable_ads)
                text_disable_ads
                    .setTextColor(MyApplication.getAppContext().repository.crossPromoSettings.textColor)
                val params =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtilities.dpToPx(60)
                    )
                // The listener is set on the container, not on the inflated view. Each banner
                // routine replaces the previous listener, so the routine that ran last decides
                // what a tap does.
                adsContainer.setOnClickListener(View.OnClickListener {
                    TrackerUtils.crosspromo_banner_close_ads_premium_bay()
                    PremiumBayActivity.startPremiumBayActivity(
                        R.string.BuyEventStartFromAds,
                        activity
                    )
                })
                adsContainer.removeAllViews()
                adsContainer.addView(inflaterView, params)
                // Reports the show with 0 where the cross-promo variant reports link.id.
                withContext(Dispatchers.Default) {
                    TrackerUtils.crosspromo_show(0)
                }
            }
        }

        /**
         * Replaces the container's content with a 60dp cross-promo banner for link. The close icon
         * opens the premium screen, and a tap on the container records the click and opens
         * link.url.
         */
        private suspend fun showCrossPromoBannerAds(
            activity: Activity, adsContainer: ViewGroup, link: Link
        ) {
            withContext(Dispatchers.Main) {
                val inflater =
                    LayoutInflater.from(activity)
                val inflaterView =
                    inflater.inflate(R.layout.banner_crosspromo_ads, adsContainer, false)
                inflaterView.setBackgroundColor(
                    MyApplication.getAppContext().repository.crossPromoSettings.backgroundColor
                )
                val text_crosspromo =
                    inflaterView.findViewById<TextView>(R.id.text_crosspromo)
                // link.definition is parsed as HTML, so markup in it is rendered as styled text.
                text_crosspromo.text = Html.fromHtml(link.definition)
                text_crosspromo.setTextColor(MyApplication.getAppContext().repository.crossPromoSettings.textColor)
                // The close icon does not remove the banner; it sends the user to the premium
                // purchase screen.
                val icon_close_ads = inflaterView.findViewById<ImageView>(R.id.icon_close_ads)
                icon_close_ads.setOnClickListener(View.OnClickListener {
                    TrackerUtils.crosspromo_icon_close_ads_premium_bay()
                    PremiumBayActivity.startPremiumBayActivity(
                        R.string.BuyEventStartFromAds,
                        activity
                    )
                })
                val params =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtilities.dpToPx(60)
                    )
                adsContainer.setOnClickListener(View.OnClickListener {
                    // If link.id is null, the !! throws when the user taps.
                    val id = (link.id)!!
                    TrackerUtils.crosspromo_click(id)

                    val usedLinks = LinkProvider.linksUsed
                    // The clicked application id is saved before the external view opens.
                    // ShowAdsFailedEvent is posted with a string naming this listener as its
                    // source.
                    StaticData.AppIdLinksClicked.add(link.applicationId)
                    StaticData.save(activity)
                    EventBus.getDefault()
                        .post(ShowAdsFailedEvent("AdsManager showCrossPromoBannerAds - setOnClickListener"))
                    // Opens link.url with an ACTION_VIEW intent and an empty options bundle, so
                    // the system picks the handling app.
                    ContextCompat.startActivity(
                        activity,
                        Intent(Intent.ACTION_VIEW, Uri.parse(link.url)),
                        Bundle()
                    )
                })

                adsContainer.removeAllViews()
                adsContainer.addView(inflaterView, params)
                withContext(Dispatchers.Default) {
                    TrackerUtils.crosspromo_show(link.id)
                }
            }
        }

        /**
         * Chooses between a cross-promo banner and the premium banner, plays a random animation on
         * the container, waits showTimeout milliseconds and then calls createEventShowCrossPromo.
         * When ads are disabled it only hides the container and returns without calling back.
         */
        suspend fun showCrossPromoBanner(
            activity: Activity,
            adsContainer: ViewGroup,
            createEventShowCrossPromo: suspend () -> Unit
        ) {
            withContext(Dispatchers.Default) {
                if (PreferencesHelper.isAdsDisabled(activity)) {
                    withContext(Dispatchers.Main) { adsContainer.visibility = View.GONE }
                    return@withContext
                }

                // A null link means nothing is available at LOW priority, and the premium banner
                // is shown instead.
                val icon_ad_link = LinkProvider.getLink(Link.PRIORITY.LOW, null)
                withContext(Dispatchers.Main) { adsContainer.visibility = View.VISIBLE }

                // With crossPromoBannerInterval 3, successive calls show cross-promo while the
                // counter is 0, 1 and 2 (rising to 3), then the premium banner, which resets it to
                // 0. An interval of 0 shows premium every time.
                if (icon_ad_link == null) {
                    showBayPremiumBanner(activity, adsContainer)
                    countCrossPromoShow = 0
                } else if ((countCrossPromoShow <
                            MyApplication.getAppContext().repository.crossPromoSettings.crossPromoBannerInterval)
                ) {
                    showCrossPromoBannerAds(
                        activity,
                        adsContainer, icon_ad_link
                    )
                    countCrossPromoShow++
                } else {
                    showBayPremiumBanner(activity, adsContainer)
                    countCrossPromoShow = 0
                }

                val config = AnimationConfig(activity)
                // nextInt(10) returns 0 to 9, each equally likely. Values 1 to 9 have their own
                // branch, and 0 falls through to the final else.
                val animationIndex = Random().nextInt(10)
                var animations: AnimatorSet? = null

                if (animationIndex == 1) {
                    animations = AnimatorSet()

                    // translationY is in pixels: the container hops up 30, drops back, then hops
                    // up 15 and settles.
                    val spinOut = ObjectAnimator.ofFloat(
                        adsContainer,
                        "translationY",
                        0f,
                        0f,
                        -30f,
                        0f,
                        -15f,
                        0f,
                        0f
                    )

                    animations.playTogether(spinOut)
                } else if (animationIndex == 2) {
                    animations = AnimatorSet()

                    // A single 10% pulse on both axes.
                    val spinOutScaleY =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "scaleY",
                            1f,
                            1.1f,
                            1f
                        )
                    val spinOutScaleX =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "scaleX",
                            1f,
                            1.1f,
                            1f
                        )

                    animations.playTogether(spinOutScaleY, spinOutScaleX)
                } else if (animationIndex == 3) {
                    animations = AnimatorSet()

                    // Squash and stretch: X and Y move in opposite directions at each keyframe.
                    // Branch 7 repeats this one exactly, so this effect has twice the chance of
                    // the others.
                    val spinOutScaleY = ObjectAnimator.ofFloat(
                        adsContainer,
                        "scaleX",
                        1f,
                        1.25f,
                        0.75f,
                        1.15f,
                        1f
                    )
                    val spinOutScaleX = ObjectAnimator.ofFloat(
                        adsContainer,
                        "scaleY",
                        1f,
                        0.75f,
                        1.25f,
                        0.85f,
                        1f
                    )

                    animations.playTogether(spinOutScaleY, spinOutScaleX)
                } else if (animationIndex == 4) {
                    animations = AnimatorSet()

                    // A side-to-side wobble in degrees that shrinks (10, 6, 3) before returning to
                    // rest.
                    val spinOutRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "rotation",
                        0f,
                        10f,
                        -10f,
                        6f,
                        -6f,
                        3f,
                        -3f,
                        0f
                    )

                    animations.playTogether(spinOutRotation)
                } else if (animationIndex == 5) {
                    animations = AnimatorSet()

                    // The pivot is placed at the horizontal centre of the padded content and at
                    // the bottom above padding. Example: width 400 with 20 padding each side gives
                    // innerWidth 180 and pivotX 200. Width and height read 0 before layout.
                    val innerWidth =
                        (adsContainer.width - adsContainer.paddingLeft - adsContainer.paddingRight) / 2
                    val innerHeight = adsContainer.height - adsContainer.paddingBottom

                    val spinOutRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "rotation",
                        12f,
                        -12f,
                        3f,
                        -3f,
                        0f
                    )

                    // The pivot animators hold one constant value, so the pivot stays fixed while
                    // the rotation runs.
                    val spinOutPivotXRotation =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "pivotX",
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat()
                        )

                    val spinOutPivotYRotation =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "pivotY",
                            innerHeight.toFloat(),
                            innerHeight.toFloat(),
                            innerHeight.toFloat(),
                            innerHeight.toFloat(),
                            innerHeight.toFloat()
                        )

                    animations.playTogether(
                        spinOutRotation,
                        spinOutPivotXRotation,
                        spinOutPivotYRotation
                    )
                } else if (animationIndex == 6) {
                    animations = AnimatorSet()

                    // Fades out and back in twice.
                    val spinOutAlpha = ObjectAnimator.ofFloat(
                        adsContainer,
                        "alpha",
                        1f,
                        0f,
                        1f,
                        0f,
                        1f
                    )

                    animations.playTogether(spinOutAlpha)
                } else if (animationIndex == 7) {
                    animations = AnimatorSet()

                    val spinOutScaleY =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "scaleX",
                            1f,
                            1.25f,
                            0.75f,
                            1.15f,
                            1f
                        )
                    val spinOutScaleX =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "scaleY",
                            1f,
                            0.75f,
                            1.25f,
                            0.85f,
                            1f
                        )

                    animations.playTogether(spinOutScaleY, spinOutScaleX)
                } else if (animationIndex == 8) {
                    animations = AnimatorSet()

                    val innerWidth =
                        (adsContainer.width - adsContainer.paddingLeft - adsContainer.paddingRight) / 2
                    val innerHeight = adsContainer.height - adsContainer.paddingBottom

                    val spinOutPivotXRotation =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "pivotX",
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat(),
                            (adsContainer.paddingLeft + innerWidth).toFloat()
                        )

                    val spinOutPivotYRotation =
                        ObjectAnimator.ofFloat(
                            adsContainer,
                            "pivotY",
                            innerHeight.toFloat(),
                            innerHeight.toFloat(),
                            innerHeight.toFloat(),
                            innerHeight.toFloat(),
                            innerHeight.toFloat()
                        )

                    // Tips forward 55 degrees around the horizontal axis and swings back to flat,
                    // pivoting on the bottom centre set above.
                    val spinOutXRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "rotationX",
                        55f,
                        -30f,
                        15f,
                        -15f,
                        0f
                    )

                    animations.playTogether(
                        spinOutPivotXRotation,
                        spinOutPivotYRotation,
                        spinOutXRotation
                    )
                } else if (animationIndex == 9) {
                    animations = AnimatorSet()

                    // Shrinks to 0.9, grows to 1.1 and holds there while the rotation alternates
                    // ±3 degrees, then returns to normal size and angle.
                    val spinOutXRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "scaleX",
                        1f,
                        0.9f,
                        0.9f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1f
                    )
                    val spinOutYRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "scaleY",
                        1f,
                        0.9f,
                        0.9f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1.1f,
                        1f
                    )
                    val spinOutRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "rotation",
                        0f,
                        -3f,
                        -3f,
                        3f,
                        -3f,
                        3f,
                        -3f,
                        3f,
                        -3f,
                        0f
                    )

                    animations.playTogether(spinOutXRotation, spinOutYRotation, spinOutRotation)
                } else {
                    animations = AnimatorSet()

                    val deviceWidth = adsContainer.width
                    // The shake is measured in hundredths of the container width. Example: width
                    // 500 gives displacement 5, so translationX goes 0, -125, 100, -75, 50, -25
                    // and back to 0 pixels.
                    val displacement = (deviceWidth / 100.0).toFloat()

                    val spinOut = ObjectAnimator.ofFloat(
                        adsContainer,
                        "translationX",
                        0f + displacement * 0,
                        -25f * displacement,
                        20f * displacement,
                        -15f * displacement,
                        10f * displacement,
                        -5f * displacement,
                        0 + displacement * 0,
                        +0f,
                    )

                    val spinOutRotation = ObjectAnimator.ofFloat(
                        adsContainer,
                        "rotation",
                        0f,
                        -5f,
                        3f,
                        -3f,
                        2f,
                        -1f,
                        0f,
                    )

                    animations.playTogether(spinOut, spinOutRotation)
                }

                // AnimationConfig supplies the duration. The set is started on the main thread
                // because ObjectAnimator needs a Looper thread.
                config.animatorSet = animations
                withContext(Dispatchers.Main) {
                    config.animatorSet.setDuration(config.duration)
                    config.animatorSet.setInterpolator(AccelerateInterpolator())
                    config.animatorSet.start()
                }

                // The coroutine suspends for showTimeout milliseconds after the animation starts,
                // so the caller resumes only after this wait and the callback.
                delay(MyApplication.getAppContext().repository.crossPromoSettings.showTimeout.toLong())

                createEventShowCrossPromo()
            }
        }

        /**
         * Placements for rewarded ads, matched by identity in getRewardedAds.
         */
        enum class Place(val id: String) {
            History("history"), ScannerOnline("scanner-online"), ScannerImage("scanner-image"), PdfExport(
                "pdf-export"
            );

            companion object {
                /**
                 * Matches literal strings rather than the id fields. Any unrecognised value,
                 * including an empty string, becomes History.
                 */
                fun getPlaceFromSting(place: String): Place {
                    return when (place) {
                        "scanner-online" -> ScannerOnline
                        "scanner-image" -> ScannerImage
                        "pdf-export" -> PdfExport
                        "history" -> History
                        else -> History
                    }
                }
            }
        }
    }
}
