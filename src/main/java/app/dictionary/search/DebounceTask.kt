package app.dictionary.search

import java.util.TimerTask

class DebounceTask(
    private val state: SearchState
) : TimerTask() {

    override fun run() {
        // The timer thread isn't the UI thread. state.query is read here, so the latest text is
        // used.
        state.activity.runOnUiThread {
            state.onQueryChanged(state.query)
        }
    }
}
