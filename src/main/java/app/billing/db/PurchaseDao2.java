/*
 * Room access object for purchase_table over a LocalBillingDb. insertPurchase writes one
 * PurchaseEntity through the insertion adapter inside a transaction that commits only when the
 * insert returns normally. The constructor also builds delete helpers, and of those only the
 * delete-all statement is stored.
 */
package app.billing.db;

import androidx.room.RoomDatabase;

import app.dialogs.AppUtilities;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class PurchaseDao2 implements PurchaseDao {

	public final AppUtilities lock = AppUtilities.INSTANCE;

	public final RoomDatabase database;

	public final PurchaseInsertionAdapter insertAdapter;

	public final DeleteAllPurchasesStatement deleteAllStatement;

	public PurchaseDao2(LocalBillingDb database) {
		this.database = database;
		this.insertAdapter = new PurchaseInsertionAdapter(this, database);
		new PurchaseDeleteAdapter(database);
		this.deleteAllStatement = new DeleteAllPurchasesStatement(database);
		new DeletePurchaseByDataStatement(database);
	}

	public final void insertPurchase(PurchaseEntity purchaseEntity) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			insertAdapter.insert(purchaseEntity);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
