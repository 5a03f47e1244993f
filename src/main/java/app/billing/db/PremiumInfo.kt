package app.billing.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "premium_info")
data class PremiumInfo(val entitled: Boolean){

    /**
     * Every instance gets key 1, so the table holds at most one row.
     */
    @PrimaryKey
    var id: Int = 1
}
