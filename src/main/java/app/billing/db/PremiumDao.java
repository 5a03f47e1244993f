/*
 * Builds the Room helpers for premium_info over one LocalBillingDb. It keeps the insert adapter
 * and the delete-all statement, and also constructs a delete adapter and an update adapter without
 * storing them. __db and __insertionAdapterOfIgnoreType refer to the same objects as database and
 * insertAdapter.
 */
package app.billing.db;

import androidx.room.RoomDatabase;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class PremiumDao implements PlaceholderDao {
    public final RoomDatabase database;
    public final PremiumInfoInsertAdapter insertAdapter;
    public final DeleteAllPremiumInfoStatement deleteAllStatement;
    public final RoomDatabase __db;
    public final PremiumInfoInsertAdapter __insertionAdapterOfIgnoreType;

    public PremiumDao(LocalBillingDb database) {
        this.database = database;
        this.insertAdapter = new PremiumInfoInsertAdapter(database);
        new PremiumInfoDeleteAdapter(database);
        new PremiumInfoUpdateAdapter(database);
        this.deleteAllStatement = new DeleteAllPremiumInfoStatement(database);
        this.__db = database;
        this.__insertionAdapterOfIgnoreType = insertAdapter;
    }
}
