/*
 * Gallery screen that loads an item's detail from the launch intent and lets the ad observer react
 * to that detail together with the user's premium state. Lifecycle callbacks go to the banner
 * helper whenever one is set. When showing an ad fails, a cross-promotion banner is placed in the
 * ad frame instead.
 */
package com.sylerel.medical.app.ui.galleryscreen

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.billing.ui.BillingViewModel
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ads.adsnetworks.base.AdsBannerBaseHelper
import com.jalnevo.dictionaries.dictionary16.R
import app.detail.DetailViewModel
import app.gallery.BaseGalleryActivity
import app.gallery.GalleryAdObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.livedata.zip.combine
import events.ShowAdsFailedEvent
import org.greenrobot.eventbus.EventBus

class GalleryActivity : BaseGalleryActivity() {

    /**
     * Includes the instance hash so log and event messages from different activity instances can
     * be told apart.
     */
    val tag = "GalleryActivity ${hashCode()}"
    var adsBannerHelper: AdsBannerBaseHelper? = null

    lateinit var adsCloseView: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModelProvider = ViewModelProvider(this)
        val detailViewModel = viewModelProvider[DetailViewModel::class.java]
        // Throws if the activity was started without extras, since the detail is loaded from them.
        detailViewModel.loadDetail(intent.extras!!)

        val billingViewModel = viewModelProvider[BillingViewModel::class.java]
        // Observation is bound to this activity's lifecycle, and the observer gets one combined
        // value built from both sources.
        combine(detailViewModel.detail, billingViewModel.premiumInfo)
            .observe(this, GalleryAdObserver(this))

        adsCloseView = findViewById(R.id.adclose_container)
        // Hidden at start; nothing in this class shows it again.
        adsCloseView.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        adsBannerHelper?.apply {
            destroy(this@GalleryActivity)
            // Cleared after destroy so any later forwarding call is skipped.
            adsBannerHelper = null
        }
    }

    override fun onPause() {
        super.onPause()
        adsBannerHelper?.pause(this)
    }

    override fun onResume() {
        super.onResume()
        adsBannerHelper?.resume(this)
    }

    override fun onStart() {
        super.onStart()
        adsBannerHelper?.start(this)
    }

    override fun onStop() {
        super.onStop()
        adsBannerHelper?.stop(this)
    }

    override fun onShowAdsFailed(showAds: ShowAdsFailedEvent) {
        lifecycleScope.launch(Dispatchers.Default) {
            val adsFrame: ViewGroup = withContext(Dispatchers.Main) {
                findViewById<ViewGroup>(R.id.ad_layout)
            } ?: return@launch

            try {
                withContext(Dispatchers.Main.immediate) {
                    findViewById<View>(R.id.sponsoredText).visibility = View.VISIBLE
                }

                // When the banner calls back, a new failure event is posted once the activity is
                // resumed, which can route back into this handler if it is subscribed.
                AdsManager.showCrossPromoBanner(this@GalleryActivity, adsFrame) {
                    lifecycleScope.launchWhenResumed {
                        withContext(Dispatchers.Default) {
                            EventBus.getDefault().post(
                                ShowAdsFailedEvent("$tag - onShowAdsFailed  - after delay")
                            )
                        }
                    }
                }
            } finally {
                withContext(NonCancellable) {
                    // Runs even if the coroutine was cancelled
                }
            }
        }
    }
}
