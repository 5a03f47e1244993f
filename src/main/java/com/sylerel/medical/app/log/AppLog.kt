package com.sylerel.medical.app.log

/** The event bus tracker (events.AppLog) and the app-wide module id counter. */
object AppLog {
    @JvmStatic
    fun tracker() = events.AppLog

    @JvmStatic
    fun state() = this

    private val moduleIds = IdCounter()

    fun moduleIdCounter() = moduleIds

    class IdCounter {
        var nextId = 1
    }
}

typealias LogMessage2 = core.LogMessage2
