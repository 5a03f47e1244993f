/*
 * Re-shows the toast on each one-second tick for five seconds, then runs onFinish.
 */
package app.dialogs

import android.os.CountDownTimer
import android.widget.Toast

class ToastCountdownTimer(
    private val toast: Toast,
    private val onFinish: () -> Unit
) : CountDownTimer(5000L, 1000L) {

    override fun onTick(millisUntilFinished: Long) = toast.show()

    override fun onFinish() = onFinish.invoke()
}
