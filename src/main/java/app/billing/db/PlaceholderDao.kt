/*
 * Declares a Room DAO interface that has no queries or methods.
 */
package app.billing.db

import androidx.room.Dao

@Dao
interface PlaceholderDao {


}
