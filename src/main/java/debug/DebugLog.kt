package debug

import app.dictionary.search.AppConstants

/** The app's log level, as the screens read it. */
object DebugLog {
    val level: Int get() = AppConstants.logLevel
}
