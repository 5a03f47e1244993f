/*
 * Runs a prepared Room query against the purchase table and rebuilds each row into a
 * PurchaseEntity. Each row's data column holds the original JSON and the signature joined by '|'.
 * The call method splits that text back into the two Purchase constructor arguments and copies the
 * id column onto the entity.
 */
package app.billing.db

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.android.billingclient.api.Purchase
import java.util.concurrent.Callable

class PurchaseQueryCallable(private val database: PurchaseDao2, private val query: RoomSQLiteQuery) : Callable<ArrayList<PurchaseEntity>> {
    /**
     * Releases the prepared query when this callable is finalized.
     */
    fun finalize() {
        query.release()
    }

    override fun call(): ArrayList<PurchaseEntity> {
        val cursor = DBUtil.query(database.database, query, false, null)
        return try {
            val cursorIndexOfIdData = CursorUtil.getColumnIndexOrThrow(cursor, "data")
            val cursorIndexOfIdId = CursorUtil.getColumnIndexOrThrow(cursor, "id")

            // The list is sized to the row count up front. Example: a stored value '{json}|sig'
            // yields Purchase('{json}', 'sig').
            ArrayList<PurchaseEntity>(cursor.count)
                    .apply {while (cursor.moveToNext()){
                        val data: String = cursor.getString(cursorIndexOfIdData)        //from local billing database
                        // stored as "<original json>|<signature>"
                        val parts = data.split('|')
                        add(PurchaseEntity(
                                Purchase(parts[0], parts[1])
                        ).apply { id = cursor.getInt(cursorIndexOfIdId) })
                    }}

        } finally {
            // Closing in finally frees the cursor even when a column lookup or a parse throws.
            cursor.close()
        }
    }

}
