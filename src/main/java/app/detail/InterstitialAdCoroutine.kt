/*
 * Shows an interstitial ad at most once per 3000 ms across every DetailPdfActivity, using the
 * shared lastAdTime. Once that gap has passed, it shows the wait dialog on the main thread. It
 * then asks AdsManager to show the ad, with a callback that opens the gallery for itemId.
 */
package app.detail

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InterstitialAdCoroutine(
    private val activity: DetailPdfActivity,
    private val itemId: Int
) {

    suspend fun run() {
        // With lastAdTime at 10000 and now at 12500, the gap is 2500, so it returns. At 13500 the
        // gap is 3500, so it goes on.
        if (SystemClock.elapsedRealtime() - DetailPdfActivity.lastAdTime <= 3000L) return
        DetailPdfActivity.lastAdTime = SystemClock.elapsedRealtime()

        // Показ диалога — на главном потоке
        withContext(Dispatchers.Main.immediate) {
            WaitDialogCoroutine(activity).run()
        }

        AdsManager.getAdsManagerInstance().showInterstitialAds(
            activity,
            GalleryLaunchLambda(activity, itemId)
        )
    }

    class WaitDialogCoroutine(private val activity: DetailPdfActivity) {
        fun run() {
            activity.waitDialog.showNow(activity.supportFragmentManager, "waitDlg")
        }
    }

    class GalleryLaunchLambda(
        private val activity: DetailPdfActivity,
        private val itemId: Int
    ) : Function0<Unit> {

        override fun invoke() {
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                OpenGalleryCoroutine(activity, itemId).run()
            }
        }
    }
}
