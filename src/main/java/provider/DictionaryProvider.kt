/*
 * Maps each content URI to one SQL query or change on the main database, or, for the search URI,
 * to a full-text or LIKE search. Every access goes through manager, which fetches the shared
 * DatabaseManager and opens its main database first. Query cursors are registered on their URI,
 * and insert and delete post change notices, so registered cursors can learn of favourite and
 * history changes.
 */
package provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import app.dictionary.search.buildFtsQuery
import com.sylerel.medical.app.data.models.StaticData
import database.DatabaseManager

/** Serves the URIs of [Contract] and [DictionaryContract] from the databases of [DatabaseManager]. */
class DictionaryProvider : ContentProvider() {
    /**
     * "#" matches digits only and "*" matches any single segment, so definitions/12 is DEFINITION
     * and definitions/name/Aorta is DEFINITION_BY_NAME.
     */
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(Contract.AUTHORITY, "titles", TITLES)
        addURI(Contract.AUTHORITY, "favorites", FAVORITES)
        addURI(Contract.AUTHORITY, "favorites/#", FAVORITE)
        addURI(Contract.AUTHORITY, "search", SEARCH)
        addURI(Contract.AUTHORITY, "history", HISTORY)
        addURI(Contract.AUTHORITY, "history/#", HISTORY_ENTRY)
        addURI(Contract.AUTHORITY, "definitions/#", DEFINITION)
        addURI(Contract.AUTHORITY, "definitions/name/*", DEFINITION_BY_NAME)
        addURI(Contract.AUTHORITY, "blocks/#", BLOCK)
        addURI(Contract.AUTHORITY, "images/#", IMAGES)
    }

    /**
     * open runs on every access but returns early once the main database is open.
     */
    private val manager get() = DatabaseManager.getInstance(context!!).apply { open() }

    /**
     * No database is opened here; the first query or change opens it through manager.
     */
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val db = manager.database
        // The last segment is the id or the name; the list URIs ignore it.
        val key = arrayOf(uri.lastPathSegment)
        val cursor = when (matcher.match(uri)) {
            TITLES -> db.rawQuery("$LIST ORDER BY Name COLLATE LOCALIZED", null)
            FAVORITES -> db.rawQuery("$LIST WHERE is_favorites = 1 ORDER BY Name COLLATE LOCALIZED", null)
            SEARCH -> search(uri.getQueryParameter("filter").orEmpty())
            // viewed holds the time in milliseconds written by insert, so the latest viewed entry
            // comes first.
            HISTORY -> db.rawQuery("SELECT d._id, d.Name, d.is_favorites, d.Ext, d.SmallId FROM history h JOIN dictionary d ON d._id = h._id ORDER BY h.viewed DESC", null)
            FAVORITE -> db.rawQuery("SELECT count(*) FROM dictionary WHERE _id = ? AND is_favorites = 1", key)
            DEFINITION -> db.rawQuery("$ENTRY WHERE _id = ?", key)
            // NOCASE lets a link find an entry whose name differs only in letter case.
            DEFINITION_BY_NAME -> db.rawQuery("$ENTRY WHERE Name = ? COLLATE NOCASE", key)
            BLOCK -> db.rawQuery("SELECT Content FROM blocks WHERE _id = ?", key)
            // Matched by the offset id, not the entry id: images/100042 lists the images of entry
            // 42.
            IMAGES -> db.rawQuery("SELECT urlSmall, urlFull, urlDescription FROM images WHERE item_id = ? ORDER BY _id", key)
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        // Lets the cursor be notified when insert or delete report a change on this URI.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    /** Full-text search when the full-text database is there, otherwise titles starting with the text, then titles containing it. */
    private fun search(filter: String): Cursor {
        val manager = manager
        manager.openFulltextDatabase()
        // Non-null only when full-text search is on and the file opened.
        if (manager.fulltextDatabase != null) {
            // The language id is the list position plus 1, so "de" gives 3; a language not in the
            // list gives 0. An empty query falls through to the LIKE search.
            val sql = buildFtsQuery(FTS_LANGUAGES.indexOf(StaticData.lang) + 1, filter, true)
            if (sql.isNotEmpty()) return manager.queryFulltext(sql)
        }
        // The backslash is escaped first so the escapes added for % and _ are not doubled: "50%_"
        // becomes "50\%\_".
        val like = filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
        // NOT LIKE gives 0 for names starting with the text, so for "ab" the name "abc" sorts
        // before "cab". An empty filter matches every name.
        return manager.database.rawQuery(
            "$LIST WHERE Name LIKE ? ESCAPE '\\' ORDER BY Name NOT LIKE ? ESCAPE '\\', Name COLLATE LOCALIZED",
            arrayOf("%$like%", "$like%")
        )
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = uri.lastPathSegment
        when (matcher.match(uri)) {
            // An unknown id changes no row, yet the same URI is returned and a change is still
            // posted.
            FAVORITE -> manager.database.execSQL("UPDATE dictionary SET is_favorites = 1 WHERE _id = ?", arrayOf(id))
            // Selecting from dictionary means an unknown id adds no history row; REPLACE moves the
            // time of an entry viewed again.
            HISTORY_ENTRY -> manager.database.execSQL(
                "INSERT OR REPLACE INTO history (_id, viewed) SELECT _id, ? FROM dictionary WHERE _id = ?",
                arrayOf(System.currentTimeMillis(), id)
            )
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        context!!.contentResolver.notifyChange(uri, null)
        return uri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        require(matcher.match(uri) == FAVORITE) { "Unknown URI $uri" }
        // The is_favorites = 1 condition makes the count 0 when the entry was not a favourite.
        val count = manager.database.compileStatement("UPDATE dictionary SET is_favorites = 0 WHERE _id = ? AND is_favorites = 1")
            .use { it.bindString(1, uri.lastPathSegment); it.executeUpdateDelete() }
        context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("Unknown URI $uri")

    override fun getType(uri: Uri): String? = null

    private companion object {
        const val TITLES = 1
        const val FAVORITES = 2
        const val FAVORITE = 3
        const val SEARCH = 4
        const val HISTORY = 5
        const val HISTORY_ENTRY = 6
        const val DEFINITION = 7
        const val DEFINITION_BY_NAME = 8
        const val BLOCK = 9
        const val IMAGES = 10
        const val LIST = "SELECT _id, Name, is_favorites, Ext, SmallId FROM dictionary"
        const val ENTRY = "SELECT _id, Name, Ext, SmallId, Ref, KwRef FROM dictionary"

        /** The language ids of buildFtsQuery, from 1. */
        val FTS_LANGUAGES = listOf("ru", "en", "de", "pt", "fr", "it", "es")
    }
}
