package z0

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog

typealias LogMessage = core.LogMessage2

/** A tapped cross-reference link. */
typealias UrlClickEvent = events.UrlEvent
