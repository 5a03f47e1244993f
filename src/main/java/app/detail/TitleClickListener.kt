/*
 * A click handler that picks an int id by type and passes it to clickItem. Type 0 reads a Detail's
 * id, 1 a PreviewViewHolder's title id, and any other value a NoPreviewViewHolder's title id.
 */
package app.detail

import android.view.View
import com.sylerel.medical.app.data.models.Detail
import app.ui.listeners.TitleListAdapter

class TitleClickListener(
    private val owner: Any,
    private val type: Int,
    private val clickItem: Function1<Int, Unit>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // owner must match type, or the cast throws ClassCastException.
        when (type) {
            0 -> {
                val detail = owner as Detail
                clickItem(detail.id)
            }
            1 -> {
                val vh = owner as TitleListAdapter.PreviewViewHolder
                clickItem(vh.title!!.id)
            }
            else -> {
                val vh = owner as TitleListAdapter.NoPreviewViewHolder
                clickItem(vh.title!!.id)
            }
        }
    }
}
