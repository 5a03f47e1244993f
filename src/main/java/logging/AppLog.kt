package logging

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog

typealias LogMessage3 = core.LogMessage2
typealias LogMessage = core.LogMessage2
