/*
 * Room entity holding one entitlement flag; since every instance gets the same id of 1, the
 * premium_info table keeps at most one row.
 */
package app.billing.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "premium_info")
data class PremiumInfo(@JvmField val entitled: Boolean){
    val active: Boolean get() = entitled

    @PrimaryKey
    @JvmField
    var id: Int = 1
}
