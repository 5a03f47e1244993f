/*
 * Decides from premium.entitled whether the list activity gets an ItemsRefreshTask or has its ad
 * views hidden. load() checks the flag off the main thread, then either defers the task until the
 * activity is resumed or changes view visibility on the main thread.
 */
package app.consent

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.billing.db.PremiumInfo
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.jalnevo.dictionaries.dictionary16.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ItemsListLoader(
    private val premium: PremiumInfo,
    private val activity: ItemsListActivity
) {
    suspend fun load() {
        withContext(Dispatchers.Default) {
            if (!premium.entitled) {
                activity.runOnActivity {
                    activity.lifecycleScope.launchWhenResumed {
                        ItemsRefreshTask(activity).execute()
                    }
                }
            } else {
                // Views may only be touched on the main thread; Main.immediate runs this block at
                // once when the caller is already there.
                withContext(Dispatchers.Main.immediate) {
                    activity.adsCloseView.visibility = View.GONE
                    activity.findViewById<ViewGroup>(R.id.adFrame).visibility = View.GONE
                    activity.runOnActivity { }
                }
            }
        }
    }

}
