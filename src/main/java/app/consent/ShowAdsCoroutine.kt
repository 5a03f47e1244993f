/*
 * Shows a banner ad inside the activity's ad frame. It fires an in-app messaging trigger, finds
 * and clears the frame on the main thread, asks AdsManager for a banner, stores it on the activity
 * and shows it with the ad keywords string. A ShowAdsFailedEvent goes to the default EventBus when
 * no banner is returned or the banner callback fires.
 */
package app.consent

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import events.ShowAdsFailedEvent
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.jalnevo.dictionaries.dictionary16.R
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun showAds(activity: ItemsListActivity) {
    try {

        val firebaseInAppMessaging = FirebaseInAppMessaging.getInstance()
        // Trigger an in-app message on an app action.
        firebaseInAppMessaging.triggerEvent("mainScreenShowAdsTrigger")

        // If the layout has no ad frame, the function returns without touching ads; Main.immediate
        // runs at once when already on the main thread.
        val adsFrame = withContext(Dispatchers.Main.immediate) {
            activity.findViewById<ViewGroup>(R.id.adFrame)
        } ?: return

        // Clearing the frame and detaching the previous banner first keeps repeated calls from
        // stacking old banners.
        withContext(Dispatchers.Main.immediate) {
            adsFrame.removeAllViews()
            activity.adsBannerHelper?.removeFromParent(adsFrame)
        }

        val adsManager = AdsManager.getAdsManagerInstance()
        adsManager.init(activity)

        activity.adsBannerHelper =
            adsManager.getBanner(activity, adsFrame) {
                // The failure post waits until the activity is resumed.
                activity.lifecycleScope.launchWhenResumed {
                    withContext(Dispatchers.Default) {
                        EventBus.getDefault().post(ShowAdsFailedEvent("${activity.logTag}    - onShowAds - after delay"))
                    }
                }
            }

        // Null here means getBanner returned no helper.
        if (activity.adsBannerHelper != null) {
            withContext(Dispatchers.Main.immediate) {
                activity.adsBannerHelper?.show(activity, activity.getString(R.string.adsKeywords))
            }
        } else {
            EventBus.getDefault().post(ShowAdsFailedEvent("onShowAds adsHelper is null - from ${activity.logTag}   "))
        }
    } finally {
        withContext(NonCancellable) {
        }
    }
}

/** showAds as a coroutine block. */
@Suppress("FunctionName")
fun ShowAdsCoroutine(activity: ItemsListActivity): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { showAds(activity) }
