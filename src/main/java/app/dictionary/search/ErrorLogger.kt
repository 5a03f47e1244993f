package app.dictionary.search

/** The dialogs' error log is the app's own log. */
typealias ErrorLogger = AppConstants
