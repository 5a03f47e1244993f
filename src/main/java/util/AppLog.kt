package util

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog
