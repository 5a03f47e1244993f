/*
 * Deletes a purchase_table row by the record's id, bound from getId() as the statement's only
 * argument. The Room deletion adapter runs it once for each record passed in.
 */
package app.billing.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class PurchaseDeleteAdapter extends EntityDeletionOrUpdateAdapter<PurchaseEntity> {
	public PurchaseDeleteAdapter(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final void bind(SupportSQLiteStatement stmt, PurchaseEntity value) {
		stmt.bindLong(1, value.getId());
	}

	@Override
	public final String createQuery() {
		return "DELETE FROM `purchase_table` WHERE `id` = ?";
	}
}
