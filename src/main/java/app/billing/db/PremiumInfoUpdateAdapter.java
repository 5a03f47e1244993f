/*
 * Rewrites a premium_info row found by the record's id, setting entitled as 1 or 0. The id is
 * bound twice, for SET and for WHERE, so the row keeps its id. OR ABORT stops the statement on a
 * constraint failure.
 */
package app.billing.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class PremiumInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<PremiumInfo> {

	public PremiumInfoUpdateAdapter(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final void bind(SupportSQLiteStatement stmt, PremiumInfo value) {
		stmt.bindLong(1, value.entitled ? 1 : 0);
		stmt.bindLong(2, value.id);
		stmt.bindLong(3, value.id);
	}

	@Override
	public final String createQuery() {
		return "UPDATE OR ABORT `premium_info` SET `entitled` = ?,`id` = ? WHERE `id` = ?";
	}
}
