/*
 * Forwards a tap on a list row to clickItem with the id of the holder's title, choosing the
 * holder's class from viewType.
 */
package app.ui.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemClickListener(private val clickItem: (Int) -> Unit, private val holder: RecyclerView.ViewHolder, private val viewType: Int) : View.OnClickListener {

    // 0: holder is a PreviewViewHolder, otherwise a FullViewHolder
    override fun onClick(v: View) {
        // The cast must match the holder passed in, or it throws ClassCastException; title!!
        // throws if the holder's title is still null.
        when (viewType) {
            0 -> {
                with(holder as TitleListAdapter.PreviewViewHolder) {
                    clickItem(title!!.id)
                }
            }
            else -> {
                with(holder as TitleListAdapter.FullViewHolder) {
                    clickItem(title!!.id)
                }
            }
        }
    }

}
