/*
 * Room DAO that stores Purchase objects by wrapping each one in a PurchaseEntity. The batch method
 * inserts the whole list inside one transaction, so one failed insert rolls back the rest.
 */
package app.billing.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Transaction
import com.android.billingclient.api.Purchase
import java.util.ArrayList

@Dao
interface PurchaseDao {

        @Insert
        fun insertPurchase(purchaseEntity: PurchaseEntity)

        @Transaction
        fun insertPurchases(purchases: ArrayList<Purchase>){
                purchases.forEach{insertPurchase(PurchaseEntity(data = it))}
        }


}
