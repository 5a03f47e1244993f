package com.sylerel.medical.app.billingrepo.localbilling

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.billing.db.AugmentedSkuDao
import app.billing.db.AugmentedSkuDetails
import app.billing.db.PlaceholderDao
import app.billing.db.PremiumInfo
import app.billing.db.PurchaseDao
import app.billing.db.PurchaseEntity
import app.dialogs.AppUtilities

/**
 * Changing any entity requires raising version. Because exportSchema is false, no schema file is
 * written.
 */
@Database(
    entities = [AugmentedSkuDetails::class, PurchaseEntity::class, PremiumInfo::class],
    version = 1, exportSchema = false
)
/**
 * AppUtilities supplies converters for entity fields Room cannot store directly.
 */
@TypeConverters(AppUtilities::class)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun getDetailsDao(): AugmentedSkuDao
    abstract fun getPurchasesDao(): PurchaseDao
    abstract fun getItemsDao(): PlaceholderDao

    companion object {
        @Volatile
        private var INSTANCE: LocalBillingDb? = null

    }
}
