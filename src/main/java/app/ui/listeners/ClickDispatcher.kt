package app.ui.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Opens the entry of a full, compact or no-preview row. */
class ClickDispatcher(
    private val clickItem: (id: Int) -> Unit,
    private val holder: RecyclerView.ViewHolder,
    private val viewType: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // viewType picks the holder type: 0 full, 1 compact, anything else no-preview. A
        // mismatched holder throws.
        val itemId: Int = when (viewType) {
            0 -> (holder as TitleListAdapter.FullViewHolder).title!!.id
            1 -> (holder as TitleListAdapter.CompactViewHolder).title!!.id
            else -> (holder as TitleListAdapter.NoPreviewViewHolder).title!!.id
        }
        clickItem(itemId)
    }
}
