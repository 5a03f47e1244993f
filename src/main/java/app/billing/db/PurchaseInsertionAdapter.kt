/*
 * Binds a PurchaseEntity into an insert on purchase_table, writing the Purchase as one text column
 * and the id as the second. PurchaseQueryCallable splits this same text format apart when it reads
 * rows back.
 */
package app.billing.db

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb

class PurchaseInsertionAdapter(private val database: PurchaseDao2, db: LocalBillingDb)
    : EntityInsertionAdapter<PurchaseEntity>(db) {

    override fun createQuery(): String {
        // nullif turns a bound id of 0 into NULL, so SQLite generates the key for new entities; OR
        // ABORT fails the statement on a key conflict.
        return "INSERT OR ABORT INTO `purchase_table` (`data`,`id`) VALUES (?,nullif(?, 0))"
    }

    override fun bind(statement: SupportSQLiteStatement, value: PurchaseEntity) {
        // stored as "<original json>|<signature>"
        val purchaseData = value.data.run {
            "$originalJson|$signature"
        }
        if (purchaseData == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, purchaseData)
        }
        statement.bindLong(2, value.id.toLong())
    }

}
