package logging

import app.dictionary.search.AppConstants

/** The app's log settings. */
object LogConfig {
    @JvmStatic
    val level: Int get() = AppConstants.logLevel
}
