/*
 * Scroll listener for the item list: each scroll-state change may hide the search view's keyboard,
 * and every scroll offset goes to a Glide preloader so images further down start loading ahead of
 * view.
 */
package app.consent

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.sylerel.medical.app.ui.mainscreen.BaseItemListActivity
import app.dictionary.search.AppConstants

class ListScrollListener(
    private val activity: BaseItemListActivity,
    private val preloader: RecyclerViewPreloader<String>
) : RecyclerView.OnScrollListener() {

    // Hides the soft keyboard while the list is scrolled on the resumed screen
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Any state change, including the return to idle, triggers the hide, but only on the
        // resumed screen.
        if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
            val manager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val searchView = activity.searchView
            // Without a search view there is no window token, so nothing is hidden; errors from
            // the input manager are logged, not thrown.
            if (searchView != null) {
                try {
                    manager.hideSoftInputFromWindow(searchView.windowToken, 0)
                } catch (exc: Exception) {
                    AppConstants.logError("BaseItemListActivity", "onScrollStateChanged", exc)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        preloader.onScrolled(recyclerView, dx, dy)
    }
}
