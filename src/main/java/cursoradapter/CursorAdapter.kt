/*
 * Binds rows of a database cursor to a RecyclerView and tracks through a DataSetObserver whether
 * the cursor's data is usable. swapCursor moves the observer from the old cursor to the new one,
 * reads the "_id" column index and sets the validity flag. getItemCount, getItemId and
 * onBindViewHolder all check that flag. onBindViewHolder requires the adapter to be a
 * TitleListAdapter, picks a column layout by the holder's view type and builds a Title from the
 * current row. It then fills the holder's star, title, optional image and definition text, and a
 * title id found in TitleListAdapter.seenTitles shows as favorite whatever the cursor holds.
 */
package cursoradapter

import android.database.Cursor
import android.database.DataSetObserver
import android.text.Html
import android.text.TextUtils
import android.text.util.Linkify
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.jalnevo.dictionaries.dictionary16.R

import app.ui.listeners.ActivityLinkHandler
import app.ui.listeners.TitleListAdapter
import links.LinkMovementHandler

/**
 * Subclasses supply holder creation, and the binding below assumes the concrete adapter is a
 * TitleListAdapter whose holders are that class's nested holder types.
 */
abstract class CursorAdapter<ViewHolder : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Current data source; replace it through swapCursor so the observer registration and
     * idColumnIndex stay in step with it.
     */
    var cursor: Cursor? = null
    /**
     * False when there is no cursor or it reported invalidation; while false the adapter reports
     * zero items and id 0.
     */
    var dataValid = false
    /**
     * Index of the "_id" column in cursor, or -1 when there is no cursor.
     */
    var idColumnIndex = -1
    /**
     * A single observer instance, so the same object registered on a cursor can later be
     * unregistered from it.
     */
    val observer: CursorChangeObserver = CursorChangeObserver()

    /**
     * Inner class so it can write dataValid and call notifyDataSetChanged on the enclosing
     * adapter.
     */
    inner class CursorChangeObserver : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            // The cursor's data changed but is still usable, so the adapter marks it valid and
            // redraws all rows.
            dataValid = true
            notifyDataSetChanged()
        }

        override fun onInvalidated() {
            super.onInvalidated()
            // After invalidation getItemCount returns 0, so this full refresh empties the list.
            dataValid = false
            notifyDataSetChanged()
        }
    }

    // Returns the previous cursor, or null when the same cursor is passed in.
    fun swapCursor(newCursor: Cursor?): Cursor? {
        // The same instance, or null passed while already null, means nothing to rebind; returning
        // null tells the caller there is no outgoing cursor to deal with.
        if (newCursor === cursor) {
            return null
        }
        val oldCursor = cursor
        // The observer is detached first so changes on the outgoing cursor stop refreshing this
        // adapter; the old cursor is not closed here and goes back to the caller.
        oldCursor?.unregisterDataSetObserver(observer)
        cursor = newCursor
        if (newCursor != null) {
            newCursor.registerDataSetObserver(observer)
            // Throws IllegalArgumentException if the new cursor has no "_id" column; getItemId
            // reads from this index.
            idColumnIndex = newCursor.getColumnIndexOrThrow("_id")
            dataValid = true
            notifyDataSetChanged()
        } else {
            // Clearing the state makes getItemCount return 0 and getItemId return 0 until a new
            // cursor arrives.
            idColumnIndex = -1
            dataValid = false
            notifyDataSetChanged()
        }
        return oldCursor
    }

    override fun getItemCount(): Int {
        var counter = 0
        // Example: a valid cursor of 12 rows gives 12, and the same cursor after onInvalidated
        // gives 0.
        if (dataValid && cursor != null) counter = cursor!!.count
        return counter
    }

    // Stable ids are always on; they come from the "_id" column.
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        var id: Long = 0
        // Returns the row's "_id", or 0 when data is invalid, there is no cursor or moveToPosition
        // fails for an out-of-range position; it also moves the cursor as a side effect.
        if (dataValid && cursor != null && cursor!!.moveToPosition(position)) {
            id = cursor!!.getLong(idColumnIndex)
        }
        return id
    }

    override fun getItemViewType(position: Int): Int {
        // The layout is chosen by column count alone and applies to every row. A six-column cursor
        // (id, name, definition, favorite, preview URL, view type) gives 1, and a five-column one
        // (id, name, favorite, preview URL, view type) gives 0.
        return if (cursor != null && cursor!!.getColumnCount() > 5) 1 else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Throws ClassCastException unless the concrete adapter is a TitleListAdapter; the smart
        // cast lets activityRef and glideRequests below resolve to its members.
        this as TitleListAdapter
        // Each branch casts holder to the matching TitleListAdapter holder and reads columns in
        // its own order, so the view type must agree with the cursor's column layout.
        when (holder!!.getItemViewType()) {
            0 -> {
                val previewViewHolder = holder as TitleListAdapter.PreviewViewHolder
                // Both checks throw IllegalStateException, and moveToPosition also places the
                // cursor on the row that the following column reads use.
                check(dataValid) { "this should only be called when the cursor is valid" }
                check(cursor!!.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor!!.getInt(0)
                val name = cursor!!.getString(1)
                val previewUrl = cursor!!.getString(3)
                // A title already in seenTitles forces the favorite flag to 1: for example, id 42
                // in the set shows the filled star even if column 2 holds 0.
                val isFavorite = if (TitleListAdapter.seenTitles.contains(id)) 1 else cursor!!.getInt(2)
                val viewType = cursor!!.getInt(4)
                previewViewHolder.title = Title(
                    id,
                    name,
                    null,
                    isFavorite,
                    previewUrl,
                    viewType
                )
                // With an activity, the image is shown and loaded through Glide with full disk
                // caching; without one, the image's parent view is hidden instead.
                if (activityRef.get() != null) {
                    previewViewHolder.previewImage.setVisibility(View.VISIBLE)
                    // A null title or preview URL becomes an empty string, so the isEmpty test
                    // below falls through to the placeholder drawable.
                    val imageUrl =
                        if (previewViewHolder.title != null && previewViewHolder.title!!.previewUrl != null) previewViewHolder.title!!.previewUrl else ""
                    if (!TextUtils.isEmpty(imageUrl)) {
                        // Nothing is loaded when glideRequests is null, which leaves whatever
                        // image the recycled holder already had.
                        if (glideRequests != null) glideRequests!!.load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(previewViewHolder.previewImage)
                    } else {
                        if (glideRequests != null) glideRequests!!.load(R.drawable.appbar_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(previewViewHolder.previewImage)
                    }
                } else {
                    (previewViewHolder.previewImage.parent as View).visibility = View.GONE
                }
                // Any isFavorite value above 0 counts as favorite.
                previewViewHolder.favoriteIcon.setImageResource(
                    if (previewViewHolder.title!!.isFavorite > 0) R.drawable.btn_star_big_on
                    else
                        R.drawable.btn_star_big_off
                )
                // The name is parsed as HTML, so markup in the stored text is rendered rather than
                // shown literally.
                previewViewHolder.titleText.text =
                    Html.fromHtml(previewViewHolder.title!!.name)
                // Size follows the shared StaticData.fontSize at bind time, so rows bound after a
                // change pick up the new size.
                previewViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                return
            }

            1 -> {
                val fullViewHolder = holder as TitleListAdapter.FullViewHolder
                check(dataValid) { "this should only be called when the cursor is valid" }
                check(cursor!!.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor!!.getInt(0)
                val name = cursor!!.getString(1)
                val definition = cursor!!.getString(2)
                // In the full layout favorite is column 3 and the preview URL is column 4, one
                // later than in the preview layout because column 2 holds the definition.
                val isFavorite = if (TitleListAdapter.seenTitles.contains(id)) 1 else cursor!!.getInt(3)
                val previewUrl = cursor!!.getString(4)
                val viewType = cursor!!.getInt(5)
                fullViewHolder.title = Title(
                    id,
                    name,
                    definition,
                    isFavorite,
                    previewUrl,
                    viewType
                )
                val activity =
                    activityRef.get()
                if (activity != null) {
                    fullViewHolder.previewImage.setVisibility(View.VISIBLE)
                    val imageUrl =
                        if (fullViewHolder.title != null && fullViewHolder.title
                                ?.previewUrl != null
                        ) fullViewHolder.title?.previewUrl else ""
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (glideRequests != null) glideRequests!!.load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(fullViewHolder.previewImage)
                    } else {
                        if (glideRequests != null) glideRequests!!.load(R.drawable.appbar_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(fullViewHolder.previewImage)
                    }
                } else {
                    (fullViewHolder.previewImage.parent as View).visibility = View.GONE
                }
                fullViewHolder.favoriteIcon.setImageResource(
                    if (fullViewHolder.title!!.isFavorite > 0) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off
                )
                fullViewHolder.titleText.text =
                    Html.fromHtml(fullViewHolder.title!!.name)
                // Definition text has three outcomes: the stored definition when non-empty, the
                // need_restart message when PreferencesHelper reports ads disabled, and otherwise
                // the premium prompt.
                if (!TextUtils.isEmpty(fullViewHolder.title!!.definition)) {
                    fullViewHolder.definitionText.text =
                        Html.fromHtml(
                            fullViewHolder.title!!.definition
                        )
                } else if (PreferencesHelper.isAdsDisabled(
                        fullViewHolder.m_view.context
                    )
                ) {
                    fullViewHolder.definitionText.text = Html.fromHtml(
                        MyApplication.appContext.resources.getString(R.string.need_restart)
                    )
                } else {
                    // Link handling is set up only when an activity is available, since both click
                    // and long-click go to an ActivityLinkHandler built on it.
                    if (activity != null) {
                        val textView =
                            fullViewHolder.definitionText
                        val linkHandler = LinkMovementHandler()
                        arrayOf(textView).forEach {
                            it.movementMethod = linkHandler
                            Linkify.addLinks(it, Linkify.ALL)
                        }
                        linkHandler.linkClickHandler = ActivityLinkHandler(activity)
                        linkHandler.linkLongClickHandler = ActivityLinkHandler(activity)
                    }
                    fullViewHolder.definitionText.text = Html.fromHtml(
                        MyApplication.appContext.resources.getString(R.string.fulltext_search_in_premium)
                    )
                }
                fullViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                // Definition text is 80% of the title size: for example, fontSize 20 gives 16.0f.
                fullViewHolder.definitionText.textSize =
                    (StaticData.fontSize * 0.8).toFloat()
                return
            }

            2 -> {
                val compactViewHolder = holder as TitleListAdapter.CompactViewHolder
                check(dataValid) { "this should only be called when the cursor is valid" }
                check(cursor!!.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor!!.getInt(0)
                val name = cursor!!.getString(1)
                // The compact layout reads only id, name and favorite from columns 0 to 2, so the
                // Title gets no definition, preview URL or view type.
                val isFavorite = if (TitleListAdapter.seenTitles.contains(id)) 1 else cursor!!.getInt(2)
                compactViewHolder.title = Title(
                    id,
                    name,
                    null,
                    isFavorite,
                    null,
                    null
                )
                compactViewHolder.favoriteIcon.setImageResource(
                    if (compactViewHolder.title!!.isFavorite > 0
                    ) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off
                )
                compactViewHolder.titleText.text =
                    Html.fromHtml(compactViewHolder.title!!.name)
                compactViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                return
            }

            3 -> {
                val noPreviewViewHolder = holder as TitleListAdapter.NoPreviewViewHolder
                check(dataValid) { "this should only be called when the cursor is valid" }
                check(cursor!!.moveToPosition(position)) { "couldn't move cursor to position $position" }
                val id = cursor!!.getInt(0)
                val name = cursor!!.getString(1)
                val definition = cursor!!.getString(2)
                // The no-preview layout reads the definition from column 2 and favorite from
                // column 3, and does no image loading.
                val isFavorite = if (TitleListAdapter.seenTitles.contains(id)) 1 else cursor!!.getInt(3)
                noPreviewViewHolder.title = Title(
                    id,
                    name,
                    definition,
                    isFavorite,
                    null,
                    null
                )
                // Used only to build the link handler in the premium-prompt branch below.
                val activity =
                    activityRef.get()
                noPreviewViewHolder.favoriteIcon.setImageResource(
                    if (noPreviewViewHolder.title!!.isFavorite > 0
                    ) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off
                )
                noPreviewViewHolder.titleText.text =
                    Html.fromHtml(noPreviewViewHolder.title!!.name)
                // The same three-way definition choice as the full layout.
                if (!TextUtils.isEmpty(noPreviewViewHolder.title!!.definition)) {
                    noPreviewViewHolder.definitionText.text =
                        Html.fromHtml(
                            noPreviewViewHolder.title!!.definition
                        )
                } else if (PreferencesHelper.isAdsDisabled(
                        noPreviewViewHolder.m_view.context
                    )
                ) {
                    noPreviewViewHolder.definitionText.text = Html.fromHtml(
                        MyApplication.appContext.resources.getString(R.string.need_restart)
                    )
                } else {
                    if (activity != null) {
                        val textView =
                            noPreviewViewHolder.definitionText
                        val linkHandler = LinkMovementHandler()
                        arrayOf(textView).forEach {
                            it.movementMethod = linkHandler
                            Linkify.addLinks(it, Linkify.ALL)
                        }
                        linkHandler.linkClickHandler = ActivityLinkHandler(activity)
                        linkHandler.linkLongClickHandler = ActivityLinkHandler(activity)
                    }
                    noPreviewViewHolder.definitionText.text = Html.fromHtml(
                        MyApplication.appContext.resources.getString(R.string.fulltext_search_in_premium)
                    )
                }
                noPreviewViewHolder.titleText.textSize = StaticData.fontSize.toFloat()
                noPreviewViewHolder.definitionText.textSize =
                    (StaticData.fontSize * 0.8).toFloat()
                return
            }
        }
    }

    init {
        run { cursor?.registerDataSetObserver(observer) }
    }
}
