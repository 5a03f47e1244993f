package com.sylerel.medical.app.logging

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog

/** What the definition view posts when a cross-reference link is tapped. */
typealias LogMessage = events.UrlEvent
