/*
 * Posts a ShowAdsFailedEvent to the default EventBus from the Default dispatcher, and labels the
 * message with the detail activity's log tag and an "after delay" note.
 */
package app.detail

import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import events.ShowAdsFailedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class DelayedAdsLambda(private val detailActivity: DetailActivity) {
    suspend fun loadDelayed() {
        withContext(Dispatchers.Default) {
            val logTag = detailActivity.logTag
            EventBus.getDefault().post(ShowAdsFailedEvent("$logTag  - onShowAds  - after delay"))
        }
    }
}
