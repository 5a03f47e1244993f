/*
 * Shared Room statement that deletes every row of premium_info, compiled once and reused through
 * acquire and release.
 */
package app.billing.db;

import androidx.room.SharedSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class DeleteAllPremiumInfoStatement extends SharedSQLiteStatement {
	public DeleteAllPremiumInfoStatement(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final String createQuery() {
		return "DELETE FROM premium_info";
	}
}
