/*
 * Shows or hides the ad area of a DetailActivity based on premium entitlement, and for users who
 * are not entitled, requests an ad targeted on the detail. It works on the Default dispatcher and
 * switches to Main for every view change.
 */
package app.detail

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.ads.AdConfig
import app.billing.db.PremiumInfo
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun updateDetailAds(premiumInfo: PremiumInfo, activity: DetailActivity, detail: Detail) {
    withContext(Dispatchers.Default) {
        // Entitled users get both ad views hidden, and the function returns before counting an ad
        // cycle or requesting an ad.
        if (premiumInfo.entitled) {
            withContext(Dispatchers.Main) {
                activity.adsCloseView.setVisibility(View.GONE)
                val ad = activity.findViewById<ViewGroup>(R.id.adFrame)
                ad.visibility = View.GONE
            }
            return@withContext
        }
        PreferencesHelper.incFullscreenAdsCycleCount(
            activity
        )
        withContext(Dispatchers.Main) {
            activity.adsCloseView.setVisibility(View.VISIBLE)
            activity.adsCloseView.setBackgroundResource(0)
        }
        // Targeting text is the lowercased name, a comma and the keywords; for example, "Aspirin"
        // with "pain,fever" gives "aspirin,pain,fever".
        val s = detail.name.lowercase(
            LocaleHelper.getCurrentLocale()
        ) + "," + detail.keywords
        val config = AdConfig(s)
        // Launched in the activity's scope, so this function returns without waiting, and the
        // request is cancelled with the activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            activity.requestAd(config)
        }
    }
}
