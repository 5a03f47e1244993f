package app.modules

import android.util.Log

/** The error logger of the JSON helpers. */
object AppLogger {
    @JvmStatic
    fun log(message: String, type: Int, level: Int, report: Boolean) {
        Log.e("AppLogger", message)
    }
}
