package log

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog

typealias LogMessage = core.LogMessage2
