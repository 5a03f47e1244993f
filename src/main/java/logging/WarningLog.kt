/*
 * Writes warning messages to the Android log under the tag "Animation".
 */
package logging

import android.util.Log

object WarningLog {
    @JvmStatic
    fun warn(message: String) {
        Log.w("Animation", message)
    }
}
