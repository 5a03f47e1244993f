/*
 * Shared by the query listener and the debounce task: latest text, pending timer, delay and search
 * callback.
 */
package app.dictionary.search

import androidx.appcompat.app.AppCompatActivity
import java.util.Timer

class SearchState(
    val activity: AppCompatActivity,
    val onQueryChanged: (String) -> Unit
) {
    val delayMs: Int = 300
    var query: String = ""
    var debounceTimer: Timer? = null
}
