/*
 * createOpenHelper wires a version-1 delegate into RoomOpenHelper, which creates the three tables
 * on first open and starts invalidation tracking on each open. The same TABLES names drive
 * dropping, clearing and the tracker, so a rename must change all of them together with the CREATE
 * statements. Each DAO getter is synchronized and builds its DAO once, then returns that one on
 * every later call.
 */
package com.sylerel.medical.app.billingrepo.localbilling;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.billing.db.AugmentedSkuDao;
import app.billing.db.AugmentedSkuDao2;
import app.billing.db.PlaceholderDao;
import app.billing.db.PremiumDao;
import app.billing.db.PurchaseDao;
import app.billing.db.PurchaseDao2;

/**
 * What Room's annotation processor makes for LocalBillingDb (it does not run in this build): the tables of the
 * three entities and the hand-kept DAO implementations. Room.databaseBuilder finds this class by its name.
 */
public final class LocalBillingDb_Impl extends LocalBillingDb {
    /**
     * The order here is the order used for DROP and DELETE, and these names are what the tracker
     * and BillingRepository's table LiveData watch.
     */
    private static final String[] TABLES = {"AugmentedSkuDetails", "purchase_table", "premium_info"};
    /**
     * Passed as both identity hashes; RoomOpenHelper stores it and, for a database of the same
     * version, refuses to open one whose stored hash differs.
     */
    private static final String IDENTITY = "7b1f0c2e9d4a4c55a0e6f3d18b2c9e41";

    private AugmentedSkuDao2 detailsDao;
    private PurchaseDao2 purchasesDao;
    private PremiumDao premiumDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // sku is the key, so inserting details for a sku already stored depends on the
                // DAO's conflict rule.
                db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
                // Each insert gets a new autoincrement id, so BillingRepository deletes all rows
                // before inserting to avoid duplicates.
                db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`data` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `premium_info` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets this run on a database missing some tables.
                for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Without starting the tracker here, the LiveData from createLiveData would never
                // learn of table changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Any schema found on disk is accepted as is.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(new RoomOpenHelper(configuration, delegate, IDENTITY, IDENTITY)).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Room throws if this is called on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Inside the transaction the three deletes apply together or not at all.
            for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized AugmentedSkuDao augmentedSkuDao() {
        return detailsDao != null ? detailsDao : (detailsDao = new AugmentedSkuDao2(this));
    }

    @Override
    public synchronized PurchaseDao getPurchasesDao() {
        return purchasesDao != null ? purchasesDao : (purchasesDao = new PurchaseDao2(this));
    }

    /**
     * Declared as PlaceholderDao, so BillingRepository casts the result back to PremiumDao.
     */
    @Override
    public synchronized PlaceholderDao premiumDao() {
        return premiumDao != null ? premiumDao : (premiumDao = new PremiumDao(this));
    }
}
