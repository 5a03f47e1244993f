/*
 * Maps an AugmentedSkuDetails onto the seven placeholders of an INSERT OR REPLACE into
 * AugmentedSkuDetails. The Room insertion adapter compiles createQuery's text and calls bind for
 * each record it inserts.
 */
package app.billing.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class AugmentedSkuDetailsInsertAdapter extends EntityInsertionAdapter<AugmentedSkuDetails> {
	public AugmentedSkuDetailsInsertAdapter(LocalBillingDb database) {
		super(database);
	}

	@Override
	public final void bind(SupportSQLiteStatement stmt, AugmentedSkuDetails value) {
		// Indexes 1 to 7 follow the column order in createQuery. The flag is stored as 1 or 0.
		stmt.bindLong(1, value.canPurchase ? 1 : 0);
		if (value.sku == null) {
			// Null strings are bound as SQL NULL explicitly instead of passing null to bindString.
			stmt.bindNull(2);
		} else {
			stmt.bindString(2, value.sku);
		}
		if (value.type == null) {
			stmt.bindNull(3);
		} else {
			stmt.bindString(3, value.type);
		}
		if (value.price == null) {
			stmt.bindNull(4);
		} else {
			stmt.bindString(4, value.price);
		}
		if (value.title == null) {
			stmt.bindNull(5);
		} else {
			stmt.bindString(5, value.title);
		}
		if (value.description == null) {
			stmt.bindNull(6);
		} else {
			stmt.bindString(6, value.description);
		}
		if (value.originalJson == null) {
			stmt.bindNull(7);
		} else {
			stmt.bindString(7, value.originalJson);
		}
	}

	@Override
	public final String createQuery() {
		// On a unique or primary key conflict the old row is removed and this one inserted, so
		// inserting again overwrites.
		return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
	}
}
