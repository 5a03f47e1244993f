/*
 * Toggles the favourite flag of the title bound to a full-text row when its star is tapped, then
 * sets the star image and shows a short toast for the new state.
 */
package com.sylerel.medical.cylavik

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.ui.listeners.TitleListAdapter
import com.jalnevo.dictionaries.dictionary16.R
import com.sylerel.medical.app.data.models.Favorite

/** The star of a full-text row: toggles the title's favourite and shows its new state. */
internal class FullTextFavoriteClickListener(private val holder: TitleListAdapter.FullViewHolder, kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The `!!` throws if the holder has no title bound when the star is tapped.
        val id = holder.title!!.id
        // Ids of zero or below change nothing and give no feedback.
        if (id > 0) {
            // The returned flag is the new state: true means the title is now a favourite, and
            // both the image and the toast follow it.
            val favorite = Favorite.toggelFavarite(v.context, id)
            (v as ImageView).setImageResource(if (favorite) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off)
            Toast.makeText(v.context, if (favorite) R.string.addfavorite else R.string.deletefavorite, Toast.LENGTH_SHORT).show()
        }
    }
}
