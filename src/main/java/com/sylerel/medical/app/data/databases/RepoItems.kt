/*
 * Looks up titles in the content database. That database is opened once, on first use, through the
 * application's DatabaseManager. getTitleByEntityId maps the first row returned by queryTitle to a
 * Title by column position. It returns a placeholder Title with id -1 when no row matches or when
 * an error is thrown, and it logs any such error.
 */
package com.sylerel.medical.app.data.databases

import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.Title
import database.DatabaseManager
import app.dialogs.AppUtilities

object RepoItems {

    /**
     * If the initializer throws, Kotlin's lazy keeps no value, so the next access tries to open
     * the database again.
     */
    val contentDatabase by lazy(ContentDatabaseInitializer)

    fun getTitleByEntityId(me: Int): Title {

        val notfind = "not find item by me: $me"
        var ti = Title(-1, notfind, "", 0, null, 0)
        try {
            val cursor = contentDatabase.queryTitle(me)
            // use closes the cursor even when reading a column throws, before the catch below logs
            // the error.
            cursor.use {
                if (it.moveToFirst()) {
                    // The expected column order is 0 id, 1 name, 2 dsc, 3 pages and 4 parent.
                    val id = it.getInt(0)
                    val name = it.getString(1)
                    val dsc = it.getString(2)
                    val pages = it.getInt(3)
                    val parent = it.getInt(4)
                    ti = Title(id, name, parent = parent, dsc = dsc, pages = pages)
                }
            }
        } catch (e: Throwable) {
            AppUtilities.logExceptionWithMessage("RepoItems.getTitleByEntityId is error", e)
        }

        return ti
    }

    object ContentDatabaseInitializer : () -> DatabaseManager {
        override fun invoke(): DatabaseManager {
            val instance = DatabaseManager.getInstance(MyApplication.getInstance())
            instance.open()
            return instance
        }
    }
}
