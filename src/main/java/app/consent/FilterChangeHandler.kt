/*
 * Wraps each new filter string in a Bundle under the key "filter" and restarts loader 0, whose
 * callbacks are the list activity itself.
 */
package app.consent

import android.os.Bundle
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity

/** Restarts the list loader with the new filter text. */
class FilterChangeHandler(private val activity: BaseItemListActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        val args = Bundle().apply {
            putString("filter", text)
        }
        activity.supportLoaderManager.restartLoader(
            0,
            args,
            activity
        )
    }
}
