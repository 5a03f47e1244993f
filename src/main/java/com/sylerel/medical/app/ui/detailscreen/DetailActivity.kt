/*
 * Shows a detail screen whose content comes from the launching intent's extras, loaded through
 * DetailViewModel and observed together with the billing premium state by an ObserverDispatcher.
 * An optional banner helper is driven by the activity lifecycle callbacks and released on destroy.
 * When showing ads fails, a cross-promotion banner fills the ad layout instead.
 */
package com.sylerel.medical.app.ui.detailscreen

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.billing.ui.BillingViewModel
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.jalnevo.dictionaries.dictionary16.R
import app.detail.DetailPdfActivity
import app.detail.DetailViewModel
import app.detail.LoadDetailAds
import com.sylerel.medical.app.ads.AdConfig
import app.detail.ObserverDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.livedata.zip.combine
import events.ShowAdsFailedEvent
import org.greenrobot.eventbus.EventBus

class DetailActivity : DetailPdfActivity() {
    val logTag = "DetailActivity ${hashCode()}"
    var bannerHelper: AdsBannerBaseHelper? = null

    lateinit var adsCloseView: ViewGroup

    /**
     * Suspends until LoadDetailAds finishes loading with the given config and returns its result.
     */
    suspend fun requestAd(config: AdConfig) = LoadDetailAds(this, config).loadAds()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this)
        provider[DetailViewModel::class.java].apply {
            // The non-null assertion throws if the activity was started without extras.
            loadDetail(intent.extras!!)
            // Detail and premium info are observed as one combined source, bound to this
            // activity's lifecycle.
            combine(detail, provider[BillingViewModel::class.java].premiumInfo).observe(
                this@DetailActivity,
                ObserverDispatcher(this@DetailActivity, 1)
            )
        }
        adsCloseView = findViewById(R.id.adclose_container)
        // The ad close container starts hidden.
        adsCloseView.visibility = View.GONE

    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle forward is skipped while no banner helper has been assigned.
        bannerHelper?.start(this)
    }

    override fun onResume() {
        super.onResume()
        bannerHelper?.resume(this)
    }

    override fun onPause() {
        super.onPause()
        bannerHelper?.pause(this)
    }

    override fun onStop() {
        super.onStop()
        bannerHelper?.stop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerHelper?.destroy(this)
        // Clearing the reference makes any later lifecycle call a no-op.
        bannerHelper = null
    }

    override fun onShowAdsFailed(showAds: ShowAdsFailedEvent) {
        lifecycleScope.launch(Dispatchers.Default) {
            // View lookups run on the main thread because views must only be touched there.
            val adsFrame: ViewGroup? = withContext(Dispatchers.Main) {
                findViewById<ViewGroup>(R.id.ad_layout)
            }
            // Without an ad_layout container in this layout, no fallback banner is shown.
            if (adsFrame == null) {
                return@launch
            }

            try {
                withContext(Dispatchers.Main.immediate) {
                    findViewById<TextView>(R.id.sponsoredText).visibility = View.VISIBLE
                }
                // The callback waits until the activity is resumed, then posts a new
                // ShowAdsFailedEvent off the main thread.
                AdsManager.showCrossPromoBanner(this@DetailActivity, adsFrame) {
                    lifecycleScope.launchWhenResumed {
                        withContext(Dispatchers.Default) {
                            EventBus.getDefault().post(ShowAdsFailedEvent("$logTag  - onShowAdsFailed  - after delay"))
                        }
                    }
                }
            } finally {
                withContext(NonCancellable) {
                }
            }
        }
    }
}
