/*
 * Shared Room statement that sets canPurchase on AugmentedSkuDetails rows with a given sku:
 * argument 1 is the flag and argument 2 the sku.
 */
package app.billing.db;

import androidx.room.SharedSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class UpdateCanPurchaseStatement extends SharedSQLiteStatement {
	public UpdateCanPurchaseStatement(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final String createQuery() {
		return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
	}
}
