package app.dictionary.search

import java.util.TimerTask

class DebounceTask(
    private val state: SearchState
) : TimerTask() {

    override fun run() {
        // The timer thread isn't the UI thread. state.query is read here, so the latest text is
        // used.
        state.activity.runOnUiThread {
            // A screen closed meanwhile (rotated, left) no longer searches.
            if (state.activity.isDestroyed) return@runOnUiThread
            state.onQueryChanged(state.query)
        }
    }
}
