/*
 * Holds one ad measurement session (its context, partner and three progress flags), next to the
 * owner, creative-type and render-mode enums and two small value types.
 */
package cylalix

/** A measurement session of one ad. */
class AdSession(@JvmField val adSessionContext: AdSessionContext, @JvmField val partner: Partner) {
    /**
     * The three flags start false; startSession is the one method here that sets a flag, and the
     * others are plain public fields.
     */
    @JvmField
    var started = false
    @JvmField
    var finished = false
    @JvmField
    var impressionSent = false

    fun startSession() {
        started = true
    }
}

enum class Owner { NATIVE, JAVASCRIPT, NONE }

enum class CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }

enum class RenderMode { BEGIN_TO_RENDER }

class Partner(val name: String, val version: String)

class MediaEvents
