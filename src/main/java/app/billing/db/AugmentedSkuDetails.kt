package app.billing.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Representation of a SkuDetail from the Play Billing Library.
 *
 * All of the fields of a SkuDetail can be found here:
 * https://developer.android.com/reference/com/android/billingclient/api/SkuDetails.html
 */
@Entity
data class AugmentedSkuDetails(
        val canPurchase: Boolean,
        @PrimaryKey val sku: String,
        val type: String?,

        val price: String?,
        val title: String?,
        val description: String?,

        /**
         * The original JSON that generated this SKU details.
         */
        val originalJson: String?
)
