/*
 * Shows or hides the gallery banner ad, depending on whether the user has premium. The input is a
 * pair of a detail and optional premium info. Without premium, it counts a fullscreen-ad cycle and
 * shows the close view. It builds ad keywords from the detail, then swaps the banner in the ad
 * frame on a background coroutine. View work is done on the main thread, and a failure event is
 * posted when no banner is available. With premium, the close view and ad frame are hidden.
 */
package app.gallery

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import events.ShowAdsFailedEvent
import org.greenrobot.eventbus.EventBus
import com.sylerel.medical.app.ads.AdConfig
import com.sylerel.medical.app.ads.AdsManager
import app.billing.db.PremiumInfo
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryAdObserver(val activity: GalleryActivity) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        // Only the Pair type itself is checked at runtime; its element types are erased, so a
        // wrong element type fails only where the value is used.
        val (detail, info) = o as Pair<Detail, PremiumInfo?>
        // A missing premium record is treated the same as an inactive one.
        if (info == null || info.active.not()) {
            PreferencesHelper.incFullscreenAdsCycleCount(
                activity
            )
            activity.adsCloseView.visibility = View.VISIBLE
            activity.adsCloseView.setBackgroundResource(0)
            // Example: name "Heart" with keywords "cardio" gives "heart,cardio"; only the name is
            // lowercased, using the current locale.
            val words = detail.name.lowercase(
                LocaleHelper.getCurrentLocale()
            ) + "," + detail.keywords
            val config = AdConfig(words)
            activity.lifecycleScope.launch(Dispatchers.Default) {
                try {
                    val adFrame =
                        withContext(Dispatchers.Main) { activity.findViewById<ViewGroup>(R.id.adFrame) }
                    adFrame?.let {
                        withContext(Dispatchers.Main) {
                            // The frame is emptied and the old banner detached before a new one is
                            // requested, so the frame never holds two banners.
                            adFrame.removeAllViews()
                            activity.adsBannerHelper?.removeFromParent(adFrame)
                        }
                        activity.adsBannerHelper = AdsManager.getAdsManagerInstance().getBanner(
                            activity,
                            adFrame,
                        ) {
                            // The failure callback posts its event only once the activity is
                            // resumed.
                            activity.lifecycleScope.launchWhenResumed {
                                withContext(Dispatchers.Default) {
                                    EventBus.getDefault().post(ShowAdsFailedEvent(activity.tag + " - onShowAds  - after delay"))
                                }
                            }
                        }
                        // getBanner can return null; then a failure event is posted instead of
                        // showing anything.
                        if (activity.adsBannerHelper != null) {
                            withContext(Dispatchers.Main) {
                                activity.adsBannerHelper?.show(
                                    activity,
                                    config.keywords
                                )
                            }
                        } else {
                            EventBus.getDefault().post(ShowAdsFailedEvent("onShowAds adsHelper is null- from " + activity.tag))
                        }
                    }
                } finally {
                    // completes even when the coroutine has been cancelled
                    withContext(NonCancellable) {
                    }
                }
            }
        } else {
            activity.adsCloseView.visibility = View.GONE
            val adFrame =
                activity.findViewById<ViewGroup>(R.id.adFrame)
            // Hiding the frame as well as the close view leaves no empty ad space for premium
            // users.
            adFrame.visibility = View.GONE
        }
    }

}
