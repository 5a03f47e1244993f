/*
 * Binds a PremiumInfo's id as the only argument of a DELETE on premium_info, so only the row with
 * that id goes; the entitled field plays no part.
 */
package app.billing.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class PremiumInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter<PremiumInfo> {
	public PremiumInfoDeleteAdapter(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final void bind(SupportSQLiteStatement stmt, PremiumInfo value) {
		stmt.bindLong(1, value.id);
	}

	@Override
	public final String createQuery() {
		return "DELETE FROM `premium_info` WHERE `id` = ?";
	}
}
