package bridge

import android.util.Log

object EventPublisher {
    /** Reports [event] of the ad session [sessionId]. */
    @JvmStatic
    fun publish(sessionId: String, event: String) {
        Log.i("EventPublisher", "$event $sessionId")
    }
}
