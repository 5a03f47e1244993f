/*
 * Queues the interstitial-ad flow for the slot to run once the screen is resumed, returning
 * without waiting for it.
 */
package app.consent

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resumeLaunch(slot: Int, activity: BaseItemListActivity) {
    activity.lifecycleScope.launchWhenResumed {
        withContext(Dispatchers.Default) {
            showInterstitialAd(slot, activity)
        }
    }
}
