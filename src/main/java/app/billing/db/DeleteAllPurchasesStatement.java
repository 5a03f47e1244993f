/*
 * Shared Room statement that deletes every row of purchase_table, compiled once and reused through
 * acquire and release.
 */
package app.billing.db;

import androidx.room.SharedSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class DeleteAllPurchasesStatement extends SharedSQLiteStatement {
	public DeleteAllPurchasesStatement(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final String createQuery() {
		return "DELETE FROM purchase_table";
	}
}
