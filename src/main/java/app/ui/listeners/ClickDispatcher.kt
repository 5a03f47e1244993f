package app.ui.listeners

/** Opens the entry of a full, compact or no-preview row. */
typealias ClickDispatcher = ItemClickListener2
