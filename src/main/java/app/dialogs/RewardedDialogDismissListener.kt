package app.dialogs

/** The rewarded offer's Cancel button: DismissClickListener with kind 0. */
typealias RewardedDialogDismissListener = DismissClickListener
