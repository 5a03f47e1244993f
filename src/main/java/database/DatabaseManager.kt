/*
 * Unpacks each needed database from its zipped asset into a cache folder, then copies it into the
 * app's database folder, reporting progress to one ProgressListener: unpacking covers 0 to 50 and
 * copying covers 50 to 100. unzipDatabases must run before copyDatabases, because the copy reads
 * the unpacked files and then deletes them. One instance per application context holds the open
 * handles; the main database opens read-write on demand, and full-text queries use their own JDBC
 * connection. initialize and close drop those handles when the language changes, so the file names
 * follow the new language.
 */
package database

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import app.dictionary.search.AppConstants
import com.jalnevo.dictionaries.dictionary16.R
import com.sylerel.medical.app.data.models.StaticData
import config.AppConfig
import org.sqlite.SQLiteConfig
import progress.ProgressListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipInputStream

/**
 * The dictionary databases of one language: `dictionary_<lang>.db` (entries, blocks, images,
 * favourites, history) and, with full-text search, `fulltext_<lang>.db` (FTS5 table `fts`). They
 * are unpacked from the assets `databases/<name>.zip`; an installed file of the same data version
 * is kept, and a newer one takes over the favourites and history of the old.
 */
class DatabaseManager private constructor(private val context: Context) {
    private val app: Context = context.applicationContext ?: context
    /**
     * Captured when the instance is built; every file name derives from it, and initialize brings
     * it up to date.
     */
    private var lang = StaticData.lang

    @JvmField
    var withFulltextSearch = false
    @JvmField
    var mainDatabase: SQLiteDatabase? = null
    @JvmField
    var fulltextDatabase: SQLiteDatabase? = null

    /** The main database; [open] must have run. */
    val database: SQLiteDatabase
        get() = mainDatabase ?: throw SQLiteException("database is not open")

    /**
     * Rebuilt on each use, so for lang "de" these give dictionary_de, fulltext_de and the cache
     * folder cacheDir/unzip.
     */
    private val mainName get() = "dictionary_$lang"
    private val fulltextName get() = "fulltext_$lang"
    private val unzipDir get() = File(app.cacheDir, "unzip")

    /**
     * withFulltextSearch must be set before unzipping and copying, or the full-text file is
     * neither unpacked nor installed.
     */
    private fun names() = if (withFulltextSearch) listOf(mainName, fulltextName) else listOf(mainName)

    /** Takes the files of the current language, closing those of another one. */
    @Synchronized
    fun initialize() {
        // Without close, openMainDatabase would keep reusing the still-open handle of the old
        // language's file.
        if (lang != StaticData.lang) {
            close()
            lang = StaticData.lang
        }
    }

    @Throws(IOException::class)
    fun unzipDatabases(listener: ProgressListener) {
        // Cleared first so that files left over from an earlier run are never copied.
        unzipDir.deleteRecursively()
        unzipDir.mkdirs()
        val names = names()
        names.forEachIndexed { i, name ->
            ZipInputStream(app.assets.open("databases/$name.zip")).use { zip ->
                val entry = zip.nextEntry ?: throw IOException("databases/$name.zip is empty")
                // Only the first entry of each zip is read. With two names, the first reports 0 to
                // 25 and the second 25 to 50; a zip entry of unknown size (-1) reports only its
                // start value.
                copy(zip, File(unzipDir, "$name.db"), entry.size, listener, R.string.unpack_progress, i * 50 / names.size, 50 / names.size)
            }
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun copyDatabases(listener: ProgressListener) {
        // Handles are closed before any database file is deleted and replaced.
        close()
        val names = names()
        names.forEachIndexed { i, name ->
            val source = File(unzipDir, "$name.db")
            val target = app.getDatabasePath("$name.db")
            // Null when there is no file or it cannot be opened; null never equals the source
            // version, so such a file is always replaced, without carrying over user data.
            val installed = if (target.exists()) runCatching { version(target) }.getOrNull() else null
            // A file of the same version stays as it is, with its user data; the unpacked copy is
            // still deleted below.
            if (installed != version(source)) {
                // User data is written into the unpacked file before it replaces the installed
                // one; the full-text database has none to keep.
                if (installed != null && name == mainName) keepUserData(source, target)
                // Android's deleteDatabase also removes the journal files that belong to the old
                // database.
                SQLiteDatabase.deleteDatabase(target)
                target.parentFile?.mkdirs()
                source.inputStream().use {
                    // Copying starts at 50: a single name reports 50 to 100, and two names report
                    // 50 to 75, then 75 to 100.
                    copy(it, target, source.length(), listener, R.string.copy_progress, 50 + i * 50 / names.size, 50 / names.size)
                }
            }
            source.delete()
        }
    }

    /**
     * getVersion reads SQLite's user_version, so the packaged file's version number decides
     * whether the copy is done.
     */
    private fun version(file: File) =
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { it.version }

    /** Carries the favourites and the history of the installed database into the new one. */
    private fun keepUserData(source: File, target: File) {
        try {
            // The new file is opened with the installed one attached as "old". Favourites are
            // matched by _id, and history rows whose entries no longer exist are dropped.
            SQLiteDatabase.openDatabase(source.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                db.execSQL("ATTACH DATABASE ? AS old", arrayOf(target.path))
                db.execSQL("UPDATE dictionary SET is_favorites = 1 WHERE _id IN (SELECT _id FROM old.dictionary WHERE is_favorites = 1)")
                db.execSQL("INSERT OR REPLACE INTO history (_id, viewed) SELECT _id, viewed FROM old.history WHERE _id IN (SELECT _id FROM dictionary)")
                db.execSQL("DETACH DATABASE old")
            }
        } catch (e: SQLiteException) {
            // On an SQL failure the error is logged and the copy still goes ahead, without the old
            // favourites and history.
            AppConstants.logError("DatabaseManager", "keepUserData", e)
        }
    }

    private fun copy(input: InputStream, to: File, size: Long, listener: ProgressListener, step: Int, from: Int, span: Int) {
        // The step text is looked up once per file, not once per buffer.
        val stepText = context.getString(step)
        FileOutputStream(to).use { out ->
            val buffer = ByteArray(65536)
            var done = 0L
            var sent = -1
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                done += n
                // Example: span 25, size 1000 and done 400 give 25 * 400 / 1000 = 10, so from + 10
                // is reported; minOf keeps the value at from + span if more bytes arrive than size
                // says.
                val progress = from + if (size > 0) (span * minOf(done, size) / size).toInt() else 0
                // The listener is called only when the integer progress changes, not after every
                // buffer.
                if (progress != sent) {
                    sent = progress
                    listener.sendProgressStatus(progress, 1, stepText, to.name)
                }
            }
        }
    }

    @Synchronized
    fun open() = openMainDatabase()

    @Synchronized
    fun openMainDatabase() {
        // Returns early while a handle is open, so callers may call it on every access; after
        // close it reopens the file.
        if (mainDatabase?.isOpen != true) {
            // The locale set here is what COLLATE LOCALIZED uses when the provider sorts names.
            mainDatabase = SQLiteDatabase.openDatabase(app.getDatabasePath("$mainName.db").path, null, SQLiteDatabase.OPEN_READWRITE)
                .apply { setLocale(Locale(lang)) }
        }
    }

    @Synchronized
    fun openFulltextDatabase() {
        // When full-text search is off, fulltextDatabase stays null, and the provider uses that to
        // fall back to a LIKE search.
        if (withFulltextSearch && fulltextDatabase?.isOpen != true) {
            fulltextDatabase = SQLiteDatabase.openDatabase(app.getDatabasePath("$fulltextName.db").path, null, SQLiteDatabase.OPEN_READONLY)
        }
    }

    /**
     * Runs a query of buildFtsQuery (search = true) on the full-text database, with the main
     * database attached as "dict". The platform SQLite has no FTS5, so this goes through SQLite JDBC.
     */
    fun queryFulltext(sql: String): Cursor {
        val config = SQLiteConfig().apply { setReadOnly(true) }
        // Each call opens and closes its own read-only connection, apart from the platform
        // handles.
        config.createConnection("jdbc:sqlite:" + app.getDatabasePath("$fulltextName.db").path).use { connection ->
            connection.prepareStatement("ATTACH DATABASE ? AS dict").use {
                it.setString(1, app.getDatabasePath("$mainName.db").path)
                it.execute()
            }
            connection.createStatement().use { statement ->
                statement.executeQuery(sql).use { rows ->
                    val columns = rows.metaData.columnCount
                    // Every row is copied into a MatrixCursor because the JDBC result and
                    // connection close when this returns; columns keep their SQL labels.
                    val cursor = MatrixCursor(Array(columns) { rows.metaData.getColumnLabel(it + 1) })
                    while (rows.next()) cursor.addRow(Array(columns) { rows.getObject(it + 1) })
                    return cursor
                }
            }
        }
    }

    /** Columns id, name, dsc, pages, parent: the dictionary has no descriptions or parents; pages counts the images. */
    fun queryTitle(id: Int): Cursor = database.rawQuery(
        "SELECT d._id, d.Name, NULL, (SELECT count(*) FROM images WHERE item_id = d._id + ?), 0 FROM dictionary d WHERE d._id = ?",
        arrayOf(AppConfig.imageIdOffset.toString(), id.toString())
    )

    @Synchronized
    fun close() {
        // Fields are set to null so the next open makes new handles.
        mainDatabase?.close()
        mainDatabase = null
        fulltextDatabase?.close()
        fulltextDatabase = null
    }

    companion object {
        private var instance: DatabaseManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DatabaseManager {
            val app = context.applicationContext ?: context
            // The same application context gets the existing instance; any other one closes the
            // old instance's databases and replaces it.
            instance?.let { if (it.app === app) return it }
            instance?.close()
            return DatabaseManager(context).also { instance = it }
        }
    }
}
