package cylalix

/** A measurement session of one ad; AppUtilities reads it as k_2 (f = started, g = finished, b = context). */
class AdSession(@JvmField val adSessionContext: AdSessionContext, @JvmField val partner: Partner) {
    @JvmField
    var started = false
    @JvmField
    var finished = false
    @JvmField
    var impressionSent = false

    val f get() = started
    val g get() = finished
    val b get() = adSessionContext

    fun startSession() {
        started = true
    }
}

typealias k_2 = AdSession
typealias i_2 = Owner

enum class Owner { NATIVE, JAVASCRIPT, NONE }

enum class CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }

enum class RenderMode { BEGIN_TO_RENDER }

class Partner(val name: String, val version: String)

class MediaEvents
