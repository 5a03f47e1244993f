/*
 * Room database in the file purchase_db that holds SKU details, purchases and premium info, using
 * the type converters from AppUtilities and exposing one DAO for each. getInstance caches one
 * instance together with the application context it was built for. A call that passes a different
 * application context builds a new database and replaces the cached instance.
 */
package com.sylerel.medical.app.billingrepo.localbilling

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.billing.db.AugmentedSkuDao
import app.billing.db.AugmentedSkuDetails
import app.billing.db.PlaceholderDao
import app.billing.db.PremiumInfo
import app.billing.db.PurchaseDao
import app.billing.db.PurchaseEntity
import app.dialogs.AppUtilities

@Database(
    entities = [AugmentedSkuDetails::class, PurchaseEntity::class, PremiumInfo::class],
    version = 1, exportSchema = false
)
@TypeConverters(AppUtilities::class)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun augmentedSkuDao(): AugmentedSkuDao
    abstract fun getPurchasesDao(): PurchaseDao
    abstract fun premiumDao(): PlaceholderDao

    companion object {
        @Volatile
        private var INSTANCE: LocalBillingDb? = null
        /**
         * builtFor is read and written only inside the synchronized getInstance.
         */
        private var builtFor: Context? = null
        private const val DATABASE_NAME = "purchase_db"

        /** One database per application object (each Robolectric test has its own). */
        @JvmStatic
        fun getInstance(context: Context): LocalBillingDb = synchronized(this) {
            val app = context.applicationContext
            // Contexts are compared by identity. The same application reuses INSTANCE, while a new
            // application object, such as a fresh test application, gets a newly built database
            // that is then cached.
            INSTANCE?.takeIf { builtFor === app } ?: buildDatabase(app).also { INSTANCE = it; builtFor = app }
        }

        private fun buildDatabase(app: Context) =
            Room.databaseBuilder(app, LocalBillingDb::class.java, DATABASE_NAME).build()
    }
}
