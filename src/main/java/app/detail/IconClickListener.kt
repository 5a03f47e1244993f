/*
 * Handles icon taps in one of two ways, chosen by kind. Kind 0 asks the DetailPdfActivity hosting
 * a DetailFragment to export a PDF. Kind 1 and all other kinds toggle the favorite state of the
 * title in a compact or no-preview list row. Those two branches differ only in the holder type
 * they cast to: each flips the stored favorite, swaps the star image and shows a toast.
 */
package app.detail

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.sylerel.medical.app.data.models.Favorite
import app.ui.listeners.TitleListAdapter
import com.jalnevo.dictionaries.dictionary16.R

class IconClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val fragment = target as DetailFragment
                // A detached fragment has no activity and throws here; an attached one must be a
                // DetailPdfActivity, or the cast fails.
                val context = fragment.activity
                    ?: throw NullPointerException("null cannot be cast to non-null type com.sylerel.medical.app.ui.detailscreen.BaseDetailActivity_V2")
                (context as DetailPdfActivity).requestPdfExport()
            }
            1 -> {
                val holder = target as TitleListAdapter.CompactViewHolder
                val title = holder.title!!
                val itemId = title.id
                // Ids of zero or below are ignored, so no toggle, icon change or toast happens.
                if (itemId > 0) {
                    // The returned value is taken as the new state: true means the title is now a
                    // favorite, giving the "on" star and the addfavorite toast. A null view
                    // throws.
                    val isFavorite = Favorite.toggelFavarite(v!!.context, itemId)
                    // The star is looked up inside the clicked view, so that view must be or
                    // contain imageViewTitleList.
                    val favoriteImageView = v.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!isFavorite) {
                        favoriteImageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            v.context,
                            v.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        favoriteImageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            v.context,
                            v.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            else -> {
                // Same steps as kind 1, for no-preview rows.
                val holder = target as TitleListAdapter.NoPreviewViewHolder
                val title = holder.title!!
                val itemId = title.id
                if (itemId > 0) {
                    val isFavorite = Favorite.toggelFavarite(v!!.context, itemId)
                    val favoriteImageView = v.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!isFavorite) {
                        favoriteImageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(
                            v.context,
                            v.context.getString(R.string.deletefavorite),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        favoriteImageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(
                            v.context,
                            v.context.getString(R.string.addfavorite),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}
