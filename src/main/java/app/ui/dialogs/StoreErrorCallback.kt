package app.ui.dialogs

import app.dialogs.NoOpCallback

/** The end of the store-error toast: nothing more to do. */
class StoreErrorCallback : () -> Unit by NoOpCallback
