/*
 * Wraps an ItemsListActivity as a no-argument callback that calls its showClearHistoryDialog.
 */
package app.consent

import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

internal class ActivityCallbackLambda(
        private val activity: ItemsListActivity
) : Function0<Unit> {
    override operator fun invoke() {
        activity.showClearHistoryDialog()
    }
}
