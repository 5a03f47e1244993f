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
        @JvmField
        val canPurchase: Boolean,
        @JvmField
        @PrimaryKey val sku: String,
        @JvmField
        val type: String?,

        @JvmField
        val price: String?,
        @JvmField
        val title: String?,
        @JvmField
        val description: String?,

        /**
         * The original JSON that generated this SKU details.
         */
        @JvmField
        val originalJson: String?
)
