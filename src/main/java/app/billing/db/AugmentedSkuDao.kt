package app.billing.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.android.billingclient.api.SkuDetails

/**
 * Data access object for AugmentedSkuDetails table
 */
@Dao
interface AugmentedSkuDao {

    /**
     * Gets augmented SKU details by its sku
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE sku = :sku")
    fun findBySku(sku: String): AugmentedSkuDetails?

    /**
     * Saves an augmented SKU details to the database
     */
    @Insert(entity = AugmentedSkuDetails::class, onConflict = OnConflictStrategy.REPLACE)
    fun insertAugmentedSku(augmentedSkuDetails: AugmentedSkuDetails)

    /**
     * Sets whether the sku can be purchased.
     */
    @Query("UPDATE AugmentedSkuDetails SET canPurchase = :canPurchase WHERE sku = :sku")
    fun updateCanPurchase(sku: String, canPurchase: Boolean)

    /**
     * If the sku has already been inserted, sets the canPurchase field to the provided value,
     * otherwise inserts a new entry for it.
     */
    @Transaction
    fun upsertSku(sku: String, canPurchase: Boolean) {
        // Runs as one transaction, so the lookup and the following write can't interleave with
        // another write.
        val inserted = findBySku(sku)
        if (inserted != null) {
            updateCanPurchase(sku, canPurchase)
        } else {
            // A new row gets only sku and canPurchase; the detail fields stay null until
            // insertSkuDetails fills them.
            insertAugmentedSku(AugmentedSkuDetails(
                    sku = sku,
                    canPurchase = canPurchase,
                    type = null,
                    price = null,
                    title = null,
                    description = null,
                    originalJson = null))
        }
    }

    /**
     * Inserts the SkuDetails into the database, along with setting canPurchase by default.
     */
    @Transaction
    fun insertSkuDetails(skuDetails: SkuDetails) {
        val inserted = findBySku(skuDetails.sku)
        // Keeps an existing row's canPurchase flag; a sku seen for the first time defaults to
        // purchasable.
        val canPurchaseForEntitledUser =
                if (inserted != null) inserted.canPurchase else true
        // REPLACE overwrites the whole row, so every field comes from skuDetails except the
        // preserved canPurchase.
        insertAugmentedSku(AugmentedSkuDetails(
                sku = skuDetails.sku,
                canPurchase = canPurchaseForEntitledUser,
                type = skuDetails.type,
                price = skuDetails.price,
                title = skuDetails.title,
                description = skuDetails.description,
                originalJson = skuDetails.toString().substring(12)))
    }

    /** upsertSku for Java callers. */
    object AugmentedSkuDaoTransactions {
        @JvmStatic
        fun upsertSku(dao: AugmentedSkuDao, sku: String, canPurchase: Boolean) = dao.upsertSku(sku, canPurchase)
    }
}
