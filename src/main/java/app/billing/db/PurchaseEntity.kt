/*
 * Room entity for purchase_table that wraps one Purchase, which is stored through the AppUtilities
 * type converters. Equality and hashing both go through the wrapped Purchase.
 */
package app.billing.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.dialogs.AppUtilities
import com.android.billingclient.api.Purchase

@Entity(tableName = "purchase_table")
@TypeConverters(AppUtilities::class)// converts the stored Purchase to and from text
class PurchaseEntity(val data: Purchase){
    init {
        data.purchaseToken
        if (data.skus.isNotEmpty()) {
            val sku = data.skus[0]
        }
    }

    /**
     * Zero marks a row that has not been saved yet; Room assigns the real id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0

    val purchase: Purchase get() = data

    /**
     * An entity is equal to another entity, or to a bare Purchase, when the wrapped Purchase is
     * equal, so checks against either form match.
     */
    override fun equals(other: Any?): Boolean {
        if(other is PurchaseEntity)
            return data.equals(other.data)
        else if(other is Purchase) return data.equals(other)
        return false
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

}
