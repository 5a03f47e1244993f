package app.logging

/** Exception reports go to Crashlytics through AppUtilities. */
typealias AppLog = app.dialogs.AppUtilities

fun logExceptionWithMessage(message: String?, e: Throwable) = app.dialogs.AppUtilities.logExceptionWithMessage(message, e)
