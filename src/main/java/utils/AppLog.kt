package utils

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog

typealias LogMessage3 = core.LogMessage2
typealias LogMessage2 = core.LogMessage2
