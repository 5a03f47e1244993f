package app.dialogs

import android.widget.Toast

/** The timer for a callback Java hands over as a raw Function0 (NullCallbackFunction), whose result is not Unit. */
fun ToastCountdownTimer(toast: Toast, onFinish: Function0<*>) = ToastCountdownTimer(toast) { onFinish() }
