package dialogs

/** The privacy-policy dialog's accept button: see app.dialogs.DismissClickListener. */
typealias CallbackClickListener = app.dialogs.DismissClickListener
