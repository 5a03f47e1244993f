/*
 * Shows a given message as a long toast on the wrapped activity and starts a ToastCountdownTimer
 * built from that toast and NoOpCallback.
 */
package app.consent

import android.widget.Toast
import app.dialogs.NoOpCallback
import app.dialogs.ToastCountdownTimer
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity

internal class ShowToastLambda(
        private val activity: ItemsListActivity
) : Function1<String, Unit> {
    override operator fun invoke(msg: String) {
        val onFinish = NoOpCallback
        val toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG)
        // The timer is built before show, so it already holds the toast when it appears.
        val timer = ToastCountdownTimer(toast, onFinish)
        toast.show()
        timer.start()
    }
}
