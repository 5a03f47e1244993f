/*
 * Shared Room statement that deletes purchase_table rows whose data column equals its one bound
 * argument; if nothing matches, nothing is deleted.
 */
package app.billing.db;

import androidx.room.SharedSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class DeletePurchaseByDataStatement extends SharedSQLiteStatement {
	public DeletePurchaseByDataStatement(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final String createQuery() {
		return "DELETE FROM purchase_table WHERE data = ?";
	}
}
