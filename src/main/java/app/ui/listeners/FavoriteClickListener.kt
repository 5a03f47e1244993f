/*
 * Handles a tap on a preview row's star by toggling that row's title in favorites, then swapping
 * the star image and showing a toast that matches the result.
 */
package app.ui.listeners

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.sylerel.medical.app.data.models.Favorite
import com.jalnevo.dictionaries.dictionary16.R

internal class FavoriteClickListener(val holder: TitleListAdapter.PreviewViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        val id = holder.title!!.id
        // Ids of zero or below are ignored, so such a tap changes nothing.
        if (id > 0) {
            val result: Boolean = Favorite.toggelFavarite(v.context, id)
            // findViewById also matches v itself, so with this listener on the star (as
            // PreviewViewHolder sets it) this returns that same star.
            val icon = v.findViewById<ImageView>(R.id.imageViewTitleList)
            if (!result) {
                icon.setImageResource(R.drawable.btn_star_big_off)
                Toast.makeText(v.context, v.context.getString(R.string.deletefavorite), Toast.LENGTH_SHORT).show()
            } else {
                icon.setImageResource(R.drawable.btn_star_big_on)
                Toast.makeText(v.context, v.context.getString(R.string.addfavorite), Toast.LENGTH_SHORT).show()
            }
        }

    }
}
