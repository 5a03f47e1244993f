package app.modules

import android.util.Log

/**
 * The error logger of the JSON helpers, and the deep-link types as int codes (code = ordinal + 1):
 * 1 opens the app, 2 a sale on the premium screen.
 */
object AppLogger {
    @JvmStatic
    fun log(message: String, type: Int, level: Int, report: Boolean) {
        Log.e("AppLogger", message)
    }

    /** The codes of the first [count] deep-link types. */
    @JvmStatic
    fun values(count: Int) = IntArray(count) { it + 1 }

    @JvmStatic
    fun ordinal(code: Int) = code - 1
}
