/*
 * Kotlin tests of database setup on a plain Application: the unzip service, the DatabaseManager
 * upgrade path and loading a Detail. Because the app's own application class does not run, setUp
 * sets MyApplication.appContext and turns on StaticData.module_assest by hand. unzip sets
 * StaticData.lang, initializes the manager, clears earlier broadcasts, starts the service with the
 * splash's action and fulltext extra, and lets driver.startPending run it. It returns only the
 * STATUS broadcasts, which the tests read as progress steps followed by a final done or error
 * status. Later tests call unzip first, so the dictionary database exists before favourites,
 * history or Detail are used.
 */
package database

import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import com.jalnevo.dictionaries.dictionary16.AppDriver
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import provider.Contract
import provider.DictionaryContract

/**
 * A plain Application keeps the app's own application class from running, so setUp provides the
 * state it would set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseSetupTest {
    private val driver = AppDriver()
    private val app = driver.app

    @Before
    fun setUp() {
        MyApplication.appContext = app
        // With this flag on, the tests expect image paths inside the app's assets.
        StaticData.module_assest = true
    }

    /** Starts the unzip service as the splash does and returns the statuses it broadcast. */
    private fun unzip(lang: String, fulltext: Boolean = false): List<Intent> {
        // The language chooses which dictionary archive the service unpacks.
        StaticData.lang = lang
        DatabaseManager.getInstance(app).initialize()
        // Only this run's broadcasts are returned, not those of an earlier unzip in the same test.
        shadowOf(app).clearBroadcastIntents()
        app.startService(Intent(app, UnzipAndCopyDatabaseService::class.java)
            .setAction("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP").putExtra("withFulltextSearch", fulltext))
        driver.startPending()
        return shadowOf(app).broadcastIntents.filter { it.action == "com.sylerel.medical.app.data.unzip.action.STATUS" }
    }

    /**
     * Looks up an entry's id by its name through Detail, which needs the database already
     * unpacked.
     */
    private fun id(name: String) = Detail(app, name, false).id

    @Test
    fun serviceUnpacksTheDatabasesAndReportsDone() {
        val statuses = unzip("en", fulltext = true)
        // The last status must be 2, which this test reads as done.
        assertEquals(2, statuses.last().getIntExtra("process_status", 0))
        // All earlier statuses must be 1, and their progress values must not go down: 10, 40, 40,
        // 100 equals its sorted copy, while 10, 50, 40 does not.
        val progress = statuses.dropLast(1).map { it.getIntExtra("progress", -1) }
        assertTrue(statuses.dropLast(1).all { it.getIntExtra("process_status", 0) == 1 })
        assertEquals(progress.sorted(), progress)
        assertTrue(app.getDatabasePath("dictionary_en.db").exists() && app.getDatabasePath("fulltext_en.db").exists())
    }

    @Test
    fun missingLanguageDataEndsInError() {
        // No data exists for "xx", so the last status is 3 and its message names the missing
        // archive.
        val statuses = unzip("xx")
        assertEquals(3, statuses.last().getIntExtra("process_status", 0))
        assertTrue(statuses.last().getStringExtra("message")!!.contains("dictionary_xx.zip"))
    }

    @Test
    fun favouritesAndHistorySurviveANewDataVersion() {
        unzip("en")
        val favorite = ContentUris.withAppendedId(DictionaryContract.Favorites.CONTENT_URI, id("Stroke").toLong())
        app.contentResolver.insert(favorite, null)
        app.contentResolver.insert(ContentUris.withAppendedId(DictionaryContract.HistoryEntries.CONTENT_URI_BY_ID, id("Fever").toLong()), null)
        // Setting the version to 0 makes the stored data look older, so the next unzip must
        // replace it while keeping the user's rows.
        DatabaseManager.getInstance(app).apply { open(); database.version = 0; close() }
        unzip("en")
        // After the second unzip the version is back at 1, and the favourite and history row
        // inserted before it are still there.
        assertEquals(1, DatabaseManager.getInstance(app).apply { open() }.database.version)
        app.contentResolver.query(favorite, null, null, null, null)!!.use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        app.contentResolver.query(Contract.History.CONTENT_HISTORY_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Fever", it.getString(1))
        }
    }

    @Test
    fun detailLoadsByIdAndByLinkNameWithItsTextCutFromTheBlocks() {
        unzip("en")
        val anemia = Detail(app, id("Anemia"), true)
        assertEquals("Anemia", anemia.name)
        assertTrue(anemia.definition.startsWith("<p>A condition in which the blood"))
        assertTrue(anemia.definition.contains("<a href=\"https://local/Red%20blood%20cell\">red blood cells</a>"))
        assertTrue(anemia.definition.endsWith("</p>"))
        assertEquals("anemia,blood,iron,tiredness,pale skin", anemia.keywords)
        assertEquals("file:///android_asset/m/en/thumbnails/1_small.png", anemia.mainImage)
        // The link name is lower case but still finds "Red blood cell", as a link inside a
        // definition would.
        val linked = Detail(app, Bundle().apply { putString("url", "red blood cell") })
        assertEquals("Red blood cell", linked.name)
        assertTrue(linked.definition.startsWith("<p>A small, disc-shaped blood cell"))
        val vaccine = Detail(app, id("Vaccine"), true)
        assertEquals("vaccine,vaccination,immunity", vaccine.keywords)
        // An entry without a main image yields an empty string rather than a path.
        assertEquals("", Detail(app, id("Sepsis"), true).mainImage)
        // Unpacking German replaces the language, so the German name is found afterwards.
        unzip("de")
        assertTrue(Detail(app, "Anämie", true).definition.contains("Blutarmut"))
    }
}
