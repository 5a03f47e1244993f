/*
 * Kotlin tests of the dictionary content provider, run through the application's ContentResolver.
 * install sets the language and unpacks and copies the databases directly through DatabaseManager,
 * with an optional full-text database and a listener that ignores progress. rows, search and idOf
 * are small readers over provider URIs that close their cursors when done, and observe gathers
 * change notifications. The tests cover title order by language, the search filter, ranked
 * full-text rows with highlighting, favourites and history together with their notifications, and
 * where entry images come from.
 */
package provider

import android.app.Application
import android.content.ContentUris
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import com.sylerel.medical.app.data.models.History
import com.sylerel.medical.app.data.models.RepoImages
import com.sylerel.medical.app.data.models.StaticData
import database.DatabaseManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import progress.ProgressListener
import java.text.Collator
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DictionaryProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /**
     * The full-text flag is set after initialize and before unzipping, so the copy step includes
     * the full-text database only when asked for.
     */
    private fun install(lang: String, fulltext: Boolean = false) {
        StaticData.lang = lang
        val manager = DatabaseManager.getInstance(app)
        manager.initialize()
        manager.withFulltextSearch = fulltext
        val listener = ProgressListener { _, _, _, _ -> }
        manager.unzipDatabases(listener)
        manager.copyDatabases(listener)
    }

    /**
     * Reads one column from every row until moveToNext returns false. By default that is column 1,
     * which holds the title.
     */
    private fun rows(uri: Uri, column: Int = 1) = resolver.query(uri, null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getString(column) else null }.toList()
    }

    /**
     * The search text goes in as the "filter" query parameter of the search URI.
     */
    private fun search(filter: String) = Contract.Word.CONTENT_SEARCH_URI.buildUpon().appendQueryParameter("filter", filter).build()

    /**
     * Maps each title in column 1 to its id in column 0. getValue throws if the name is missing,
     * and a repeated name keeps the id of its last row.
     */
    private fun idOf(name: String) = resolver.query(Contract.Word.CONTENT_TITLES_URI, null, null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getString(1) to c.getInt(0) else null }.toMap().getValue(name)
    }

    @Test
    fun titlesComeInTheAlphabeticalOrderOfTheLanguage() {
        for (lang in listOf("en", "de")) {
            install(lang)
            val names = rows(Contract.Word.CONTENT_TITLES_URI)
            assertEquals(35, names.size)
            // The order must match the language's Collator, not a plain character sort.
            assertEquals(names.sortedWith(Collator.getInstance(Locale(lang))), names)
        }
        // After the German install, "Anämie" comes before "Aneurysma", as the collator places "ä"
        // near "a". A character-code sort would put "ä" after every ASCII letter.
        assertTrue(rows(Contract.Word.CONTENT_TITLES_URI).indexOf("Anämie") < rows(Contract.Word.CONTENT_TITLES_URI).indexOf("Aneurysma"))
    }

    @Test
    fun searchFilterNarrowsTitlesPrefixMatchesFirst() {
        install("en")
        // Titles starting with "in" (Influenza, Insulin) come first, then titles that only contain
        // it.
        assertEquals(listOf("Influenza", "Insulin", "Angina", "Hemoglobin", "Migraine", "Myocardial infarction", "Vaccine"), rows(search("in")))
        // A filter containing "%" is expected to match no title.
        assertEquals(listOf<String>(), rows(search("100%")))
    }

    @Test
    fun fullTextSearchGivesRankedRowsWithSnippets() {
        install("en", fulltext = true)
        resolver.query(search("red blood"), null, null, null, null)!!.use { c ->
            assertEquals(7, c.columnCount)
            // Columns 1, 2, 4 and 6 of each hit are read: the title, the text, a kind and a rank.
            val hits = generateSequence { if (c.moveToNext()) listOf(c.getString(1), c.getString(2), c.getString(4), c.getString(6)) else null }.toList()
            // The top hit is the entry whose title matches both words, with each word wrapped in
            // the highlight font tag.
            assertEquals(listOf("<font color=\"#6495ED\">Red</font> <font color=\"#6495ED\">blood</font> cell", "png"), hits[0].slice(listOf(0, 2)))
            assertTrue(hits.any { it[0] == "Anemia" && it[1].contains("<font color=\"#6495ED\">red</font> <font color=\"#6495ED\">blood</font>") })
            assertTrue(hits.size > 2)
            // The ranks are parsed as numbers and must already come in ascending order.
            assertEquals(hits.map { it[3].toDouble() }.sorted(), hits.map { it[3].toDouble() })
        }
        // "fractures" is expected to find the highlighted "Fracture", and German "Knochenbrüche"
        // to find "Knochenbruch".
        assertTrue(rows(search("fractures")).contains("<font color=\"#6495ED\">Fracture</font>"))
        install("de", fulltext = true)
        assertTrue(rows(search("Knochenbrüche")).contains("<font color=\"#6495ED\">Knochenbruch</font>"))
    }

    @Test
    fun favouriteIsAddedCountedListedAndRemoved() {
        install("en")
        val uri = ContentUris.withAppendedId(DictionaryContract.Favorites.CONTENT_URI, idOf("Stroke").toLong())
        // The observer watches the favourites list, including its descendant URIs, so a change
        // made through the per-entry URI is seen too.
        val changes = observe(Contract.Word.CONTENT_FAVORITES_URI)
        fun count() = resolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, count())
        resolver.insert(uri, null)
        assertEquals(1, count())
        assertEquals(listOf("Stroke"), rows(Contract.Word.CONTENT_FAVORITES_URI))
        assertEquals(1, resolver.delete(uri, null, null))
        assertEquals(0, count())
        assertEquals(listOf<String>(), rows(Contract.Word.CONTENT_FAVORITES_URI))
        // Exactly one notification is expected for the insert and one for the delete.
        assertEquals(2, changes.size)
    }

    @Test
    fun historyRecordsOpenedEntriesNewestFirst() {
        install("en")
        val changes = observe(Contract.History.CONTENT_HISTORY_URI)
        History.add2history(app, idOf("Fever"))
        // Keeps the two additions apart in time, so newest-first order is clear.
        Thread.sleep(2)
        History.add2history(app, idOf("Asthma"))
        assertEquals(listOf("Asthma", "Fever"), rows(Contract.History.CONTENT_HISTORY_URI))
        assertEquals(2, changes.size)
    }

    @Test
    fun entryImagesComeBackFromAssetsOrTheImageServer() {
        install("en")
        // The same entry yields asset paths when this flag is on and server URLs when it is off.
        StaticData.module_assest = true
        val images = RepoImages.getImagesInfo4Item(app, idOf("Influenza"))
        assertEquals(listOf("file:///android_asset/m/en/images/virus.png", "file:///android_asset/m/en/images/thermometer.png"), images.map { it.url })
        assertTrue(images[0].description.contains("virus"))
        StaticData.module_assest = false
        // The server base comes from the app.images.server system property, with the language and
        // image path added after it.
        assertEquals(System.getProperty("app.images.server") + "/en/images/virus.png", RepoImages.getImagesInfo4Item(app, idOf("Influenza"))[0].url)
        // An entry without images yields an empty list.
        assertEquals(0, RepoImages.getImagesInfo4Item(app, idOf("Sepsis")).size)
    }

    private fun observe(uri: Uri): MutableList<Uri?> {
        val changes = mutableListOf<Uri?>()
        // No Handler is given, so notifications are recorded without a looper step and can be
        // counted right after the calls.
        resolver.registerContentObserver(uri, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, changed: Uri?) {
                changes.add(changed)
            }
        })
        return changes
    }
}
