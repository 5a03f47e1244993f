package app.core

import app.modules.AppLogger
import app.modules.FileManager

/** Where the JSON helpers reach their logger and file manager. */
object AppLog {
    @JvmStatic
    fun getLogs() = this

    val errors = AppLogger
    val fileManager = FileManager
}
