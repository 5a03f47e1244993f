package app.detail

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.billing.db.PremiumInfo
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import tuple.Quad

// 0: detail for DetailPdfActivity, 1: detail with premium info for DetailActivity, else: PremiumBayActivity state
class ObserverDispatcher(private val activity: AppCompatActivity, private val kind: Int) : Observer<Any> {
    /**
     * The kind passed at construction fixes how every value is cast. A value of the wrong
     * type for that code throws ClassCastException instead of being ignored.
     */
    override fun onChanged(value: Any) {
        when (kind) {
            0 -> {
                value as Detail
                val a = activity as DetailPdfActivity
                // The load starts only once the activity is resumed, not at the moment the value
                // arrives.
                a.lifecycleScope.launchWhenResumed { DetailLoadCoroutine(a, value).run() }
            }
            1 -> {
                value as Pair<Detail, PremiumInfo>
                val a = activity as DetailActivity
                a.lifecycleScope.launchWhenResumed { updateDetailAds(value.second, a, value.first) }
            }
            else -> {
                PremiumBayActivity.dispatchUiState(activity as PremiumBayActivity, value as Quad<*, *, *, *>)
            }
        }
    }
}
