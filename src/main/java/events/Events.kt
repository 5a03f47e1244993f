package events

/** A link in a definition was tapped: value is the linked entry's name (or URL). */
class UrlEvent(val url: String)

/** Sticky: the main list's section changed, the toolbar title follows it. */
class SectionChangedEvent

/** A purchase completed while ads were still on: the premium screen restarts the app. */
class PurchaseEvent

/** Posted when a screen's banner could not be shown; the screen shows its cross-promo banner instead. */
class ShowAdsFailedEvent(val message: String)
