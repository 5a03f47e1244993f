package app.ui.listeners

import app.dictionary.search.AppConstants

/** Told by the unzip service when the dictionary databases have passed their check. */
class DatabaseIntegrityChecker {
    companion object {
        @JvmStatic
        fun onDatabaseReady() = AppConstants.log("DatabaseIntegrityChecker", "dictionary databases ready")
    }
}
