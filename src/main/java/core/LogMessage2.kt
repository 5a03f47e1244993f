package core

/** Posted when a screen's banner could not be shown; the screen shows its cross-promo banner instead. */
class LogMessage2(val message: String)
