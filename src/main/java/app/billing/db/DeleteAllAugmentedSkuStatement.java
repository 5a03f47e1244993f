/*
 * Shared Room statement that deletes every row of AugmentedSkuDetails; Room compiles it once and
 * reuses it through acquire and release.
 */
package app.billing.db;

import androidx.room.SharedSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class DeleteAllAugmentedSkuStatement extends SharedSQLiteStatement {
	public DeleteAllAugmentedSkuStatement(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final String createQuery() {
		return "DELETE FROM AugmentedSkuDetails";
	}
}
