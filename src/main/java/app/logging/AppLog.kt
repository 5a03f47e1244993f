package app.logging

/** Exception reports go to Crashlytics through AppUtilities. */
typealias AppLog = app.dialogs.AppUtilities
