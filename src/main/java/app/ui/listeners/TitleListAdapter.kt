/*
 * Binds a cursor of titles to a RecyclerView in four row layouts and gives Glide's ListPreloader
 * each row's preview URL. onCreateViewHolder maps the view type to a layout and a holder class,
 * and each holder wires its views to click listeners that carry clickItem. getPreloadItems reads
 * the cursor row at the same position, with columns that depend on the view type, and
 * getPreloadRequestBuilder turns each URL into a Glide load. The holders' title fields start null;
 * ItemClickListener and FavoriteClickListener read them with !!, so a tap before a title is set
 * throws.
 */
package app.ui.listeners

import adapters.AlphabetIndexer
import android.app.Activity
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.glide.GlideApp
import com.sylerel.medical.app.glide.GlideRequests
import app.detail.IconClickListener
import app.detail.TitleClickListener
import com.sylerel.medical.cylavik.FullTextFavoriteClickListener
import cursoradapter.CursorAdapter
import com.jalnevo.dictionaries.dictionary16.R
import java.lang.ref.WeakReference
import java.util.Collections

internal class TitleListAdapter(
    activity: Activity,
    private val preloadSizeProvider: ViewPreloadSizeProvider<String>,
    private val clickItem: (Int) -> Unit) : CursorAdapter<RecyclerView.ViewHolder>(), ListPreloader.PreloadModelProvider<String> {

    /**
     * Layouts by view type: the preview layout is the default, and the full-search and no-picture
     * variants serve types 1 to 3.
     */
    private val layoutRes = R.layout.mainscreen_item_list_content
    private val layoutResFullSearch = R.layout.mainscreen_item_list_content_fullsearch
    private val layoutResNoPics = R.layout.mainscreen_item_list_content_without_pics
    private val layoutResFullSearchNoPics = R.layout.mainscreen_item_list_content_fullsearch_without_pics
    /**
     * Held weakly, so the adapter alone does not keep the activity alive.
     */
    var activityRef = WeakReference(activity)
    private var rowCache = DictionaryChangeNotifier()
    /**
     * When set to null, getPreloadRequestBuilder returns null and nothing is preloaded.
     */
    var glideRequests: GlideRequests? = GlideApp.with(activity)
    /**
     * Reading this while no cursor is set throws NullPointerException.
     */
    val m_cursor: Cursor get() = cursor!!

    /** The side index's letters and first rows, for the cursor shown now. */
    var alphabetIndexer = AlphabetIndexer()
        get() = field.also { it.cursor = cursor }

    // view types: 1 full search, 2 without pictures, 3 full search without pictures, otherwise with preview
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Example: type 3 inflates the full-search layout without pictures and gets a
        // NoPreviewViewHolder; type 2 gets a CompactViewHolder.
        val layout = when (viewType) {
            1 -> layoutResFullSearch
            2 -> layoutResNoPics
            3 -> layoutResFullSearchNoPics
            else -> layoutRes
        }
        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Only the holders that look up imgPreview receive preloadSizeProvider.
        return when (viewType) {
            1 -> FullViewHolder(itemView,preloadSizeProvider, clickItem)
            2 -> CompactViewHolder(itemView, clickItem)
            3 -> NoPreviewViewHolder(itemView, clickItem)
            else -> PreviewViewHolder(itemView,preloadSizeProvider, clickItem)
        }
    }

    override fun getPreloadItems(position: Int): MutableList<String> {
        // The cursor is moved to the preloader's position so the column reads below apply to that
        // row; a failed move throws instead of reading another row.
        if (!m_cursor.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position $position")
        }
        val viewHolderId = getItemViewType(position)
        val url:String

        val title: Title
        // Column indexes shift by type: type 1 rows carry six columns, type 3 four, type 2 three
        // and other types five. Null fills the Title arguments that a type lacks.
        when (viewHolderId) {
            1 -> {
                title = Title(
                    m_cursor.getInt(0),
                    m_cursor.getString(1),
                    m_cursor.getString(2),
                    m_cursor.getInt(3),
                    m_cursor.getString(4),
                    m_cursor.getInt(5))

            }
            2 -> {
                title = Title(
                    m_cursor.getInt(0),
                    m_cursor.getString(1),
                    null,
                    m_cursor.getInt(2),
                    null,
                    null)
            }
            3 -> {
                title = Title(
                    m_cursor.getInt(0),
                    m_cursor.getString(1),
                    m_cursor.getString(2),
                    m_cursor.getInt(3),
                    null,
                    null)
            }
            else -> {
                title = Title(
                    m_cursor.getInt(0),
                    m_cursor.getString(1),
                    null,
                    m_cursor.getInt(2),
                    m_cursor.getString(3),
                    m_cursor.getInt(4))
            }
        }
        // A null or empty URL gives an empty list, so Glide preloads nothing for the row;
        // otherwise exactly one URL is returned.
        url = title.previewUrl ?: ""
        if (TextUtils.isEmpty(url)) return Collections.emptyList()
        return Collections.singletonList(url)
    }

    /**
     * Called for each URL that getPreloadItems returns.
     */
    override fun getPreloadRequestBuilder(item: String): RequestBuilder<*>? = glideRequests?.load(item)

    /**
     * Holder for view type 1.
     */
    internal class FullViewHolder internal constructor(
        val m_view: View,
        preloadSizeProvider: ViewPreloadSizeProvider<String>,
        clickItem: (Int) -> Unit
    ) : RecyclerView.ViewHolder(m_view) {
        val titleText: TextView = m_view.findViewById(R.id.textTitle)
        val definitionText: TextView = m_view.findViewById(R.id.textDefinition)
        val favoriteIcon: ImageView = m_view.findViewById(R.id.imageViewTitleList)
        var previewImage: ImageView = m_view.findViewById(R.id.imgPreview)
        var title: Title? = null

        companion object {
            internal val viewType = 0
        }

        override fun toString(): String = "${super.toString()} '${titleText.text}'"

        // setView gives the preloader this image's size. The definition tap passes viewType 1 to
        // ItemClickListener, which casts back to FullViewHolder.
        init {
            preloadSizeProvider.setView(previewImage)
            titleText.setOnClickListener(ClickDispatcher(clickItem, this, 0))
            definitionText.setOnClickListener(ItemClickListener(clickItem, this, 1))
            favoriteIcon.setOnClickListener(FullTextFavoriteClickListener(this, 1))
        }
    }

    internal class PreviewViewHolder internal constructor(
        view: View,
        preloadSizeProvider: ViewPreloadSizeProvider<String>,
        clickItem: (Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.textTitle)
        val favoriteIcon: ImageView = view.findViewById(R.id.imageViewTitleList)
        var previewImage: ImageView = view.findViewById(R.id.imgPreview)
        var title: Title? = null

        companion object {
            internal val viewType = 0
        }

        override fun toString(): String = "${super.toString()} '${titleText.text}'"

        /**
         * The image tap passes viewType 0 to ItemClickListener, matching its cast to
         * PreviewViewHolder; the star's FavoriteClickListener reads title!!.id.
         */
        init {
            preloadSizeProvider.setView(previewImage)
            favoriteIcon.setOnClickListener(FavoriteClickListener(this))
            previewImage.setOnClickListener(ItemClickListener(clickItem, this, 0))
            titleText.setOnClickListener(TitleClickListener(this, 1, clickItem))
        }
    }

    /**
     * Holder for view type 3; it has no image, so no preload size is registered.
     */
    internal class NoPreviewViewHolder internal constructor(
        val m_view: View,
        clickItem: (Int) -> Unit
    ) : RecyclerView.ViewHolder(m_view) {
        val titleText: TextView = m_view.findViewById(R.id.textTitle)
        val definitionText: TextView = m_view.findViewById(R.id.textDefinition)
        val favoriteIcon: ImageView = m_view.findViewById(R.id.imageViewTitleList)
        var title: Title? = null

        companion object {
            internal val viewType = 0
        }

        override fun toString(): String = "${super.toString()} '${titleText.text}'"

        init {
            titleText.setOnClickListener(TitleClickListener(this, 2, clickItem))
            definitionText.setOnClickListener(ClickDispatcher(clickItem, this, 2))
            favoriteIcon.setOnClickListener(IconClickListener(this, 2))
        }
    }


    /**
     * Holder for view type 2, with only a title and a star.
     */
    internal class CompactViewHolder internal constructor(
        view: View,
        clickItem: (Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.textTitle)
        val favoriteIcon: ImageView = view.findViewById(R.id.imageViewTitleList)
        var title: Title? = null

        companion object {
            internal val viewType = 0
        }

        override fun toString(): String = "${super.toString()} '${titleText.text}'"

        init {
            titleText.setOnClickListener(ClickDispatcher(clickItem, this, 1))
            favoriteIcon.setOnClickListener(IconClickListener(this, 1))
        }
    }

    companion object {
        @JvmField
        var seenTitles = HashSet<Int>()
    }

}
