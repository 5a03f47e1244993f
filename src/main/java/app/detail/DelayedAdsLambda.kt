package app.detail

import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog
import logging.LogMessage

class DelayedAdsLambda(private val detailActivity: DetailActivity) {
    suspend fun loadDelayed() {
        // Logs on Default, off the main thread, after the activity is resumed again.
        withContext(Dispatchers.Default) {
            val logTag = detailActivity.logTag
            AppLog.getInstance().d(LogMessage("$logTag  - onShowAds  - after delay"))
        }
    }
}
