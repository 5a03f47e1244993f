package app.consent

import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Shows the wait dialog and an interstitial ad, then opens the detail screen. */
suspend fun showInterstitialAd(slot: Int, activity: BaseItemListActivity) {
    // The thread name is only read for tracing
    Thread.currentThread().name
    
    // The wait dialog has to be shown on the main thread. showNow commits it at once.
    withContext(Dispatchers.Main.immediate) {
        Thread.currentThread().name
        activity.waitDialog.showNow(
            activity.supportFragmentManager,
            "waitDlgItem"
        )
    }
    
    AdsManager.getAdsManagerInstance().showInterstitialAds(activity) {
        // The detail screen is started on the main thread, whichever thread the ad callback runs
        // on.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            openDetail(activity, slot)
        }
    }
}
