/*
 * Binds entitled as 1 or 0, then id, to an INSERT OR REPLACE into premium_info. A row that
 * conflicts on a unique or primary key is replaced rather than making the insert fail.
 */
package app.billing.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class PremiumInfoInsertAdapter extends EntityInsertionAdapter<PremiumInfo> {
	public PremiumInfoInsertAdapter(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final void bind(SupportSQLiteStatement stmt, PremiumInfo value) {
		stmt.bindLong(1, value.entitled ? 1 : 0);
		stmt.bindLong(2, value.id);
	}

	@Override
	public final String createQuery() {
		return "INSERT OR REPLACE INTO `premium_info` (`entitled`,`id`) VALUES (?,?)";
	}
}
