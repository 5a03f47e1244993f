/*
 * Debounces search typing. Each change cancels the pending timer, stores the text in the shared
 * SearchState and schedules a DebounceTask after delayMs. Only the last change in that window
 * triggers a search.
 */
package app.dictionary.search

import androidx.appcompat.widget.SearchView
import java.util.Timer

class SearchQueryListener(
    private val state: SearchState
) : SearchView.OnQueryTextListener {

    /**
     * Submit is consumed without any action.
     */
    override fun onQueryTextSubmit(query: String): Boolean = true

    override fun onQueryTextChange(newText: String): Boolean {
        state.debounceTimer?.cancel()

        state.debounceTimer = Timer().also { timer ->
            state.query = newText
            timer.schedule(
                DebounceTask(state),
                state.delayMs.toLong()
            )
        }

        return true
    }
}
