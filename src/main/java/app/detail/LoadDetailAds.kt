/*
 * Puts a fresh banner into the detail screen's ad frame. On the main thread it finds the frame,
 * clears it and detaches the previous bannerHelper. It then asks the AdsManager singleton for a
 * banner bound to that frame and stores it on the activity. The banner is shown with the
 * configured keywords, or a ShowAdsFailedEvent is posted when no banner comes back.
 */
package app.detail

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.jalnevo.dictionaries.dictionary16.R
import com.sylerel.medical.app.ads.AdConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import events.ShowAdsFailedEvent

class LoadDetailAds(private val detailActivity: DetailActivity, private val adConfig: AdConfig) {
    suspend fun loadAds() {
        try {
            val adsFrame = withContext(Dispatchers.Main) {
                detailActivity.findViewById<ViewGroup>(R.id.adFrame)
            }
                ?: run {
                    return
                }
            withContext(Dispatchers.Main) {
                adsFrame.removeAllViews()

                // The old banner must leave the frame before a new one is assigned below.
                detailActivity.bannerHelper?.removeFromParent(adsFrame)
            }

            val ad1 = AdsManager.getAdsManagerInstance()
            withContext(Dispatchers.Main) {
                // When the banner requests it, log once the activity is resumed again
                detailActivity.bannerHelper = ad1.getBanner(detailActivity, adsFrame, {
                    detailActivity.lifecycleScope.launchWhenResumed {
                        DelayedAdsLambda(detailActivity).loadDelayed()
                    }
                })
                if (detailActivity.bannerHelper == null) {
                    EventBus.getDefault()
                        .post(ShowAdsFailedEvent("onShowAds adsHelper is null - from ${detailActivity.logTag} "))
                    // This leaves only the main-thread block, so show is skipped for a null
                    // banner.
                    return@withContext
                }
                withContext(Dispatchers.Main) {
                    detailActivity.bannerHelper?.show(
                        detailActivity, adConfig.keywords
                    )
                }
            }
        } finally {
            withContext(NonCancellable) {
            }
        }
    }
}
