package com.sylerel.medical.app.log

/** The app's event bus: see events.AppLog. */
typealias AppLog = events.AppLog

typealias LogMessage2 = core.LogMessage2
