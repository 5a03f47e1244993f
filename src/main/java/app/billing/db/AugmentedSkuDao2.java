/*
 * Room access object for the AugmentedSkuDetails table over a LocalBillingDb. It inserts one
 * record through an insert-or-replace adapter, reads one record by sku by mapping each column into
 * the constructor, and sets canPurchase through a shared update statement. Both writes run between
 * beginTransaction and endTransaction and are marked successful only after the statement returns,
 * so a thrown exception rolls them back.
 */
package app.billing.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylerel.medical.app.billingrepo.localbilling.LocalBillingDb;

public final class AugmentedSkuDao2 implements AugmentedSkuDao {
	public final RoomDatabase database;
	public final AugmentedSkuDetailsInsertAdapter insertAdapter;
	public final UpdateCanPurchaseStatement updateStatement;
	public final RoomDatabase __db;

	public AugmentedSkuDao2(LocalBillingDb database) {
		this.database = database;
		this.__db = database;
		this.insertAdapter = new AugmentedSkuDetailsInsertAdapter(database);
		this.updateStatement = new UpdateCanPurchaseStatement(database);
		new DeleteAllAugmentedSkuStatement(database);
	}

	public final void insertAugmentedSku(AugmentedSkuDetails details) {
		// Room's check that this blocking call is not made inside a suspending transaction.
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			insertAdapter.insert(details);
			// Without this mark, endTransaction rolls the insert back instead of committing it.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public final AugmentedSkuDetails findBySku(String sku) {
		// Taken from Room's pool with room for one argument; it is returned in the finally block.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE sku = ?", 1);
		int _argIndex = 1;
		if (sku == null) {
			// Binding NULL makes the comparison sku = NULL, which matches no row in SQL, so a null
			// sku yields a null result.
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, sku);
		}
		database.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(database, _statement, false, null);
		try {
			// Each lookup throws if the result lacks that column, so a table without one of these
			// seven columns fails here and not during mapping.
			final int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
			final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
			final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
			final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
			final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
			final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
			final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
			final AugmentedSkuDetails _result;
			// Only the first matching row is read; with no match the method returns null.
			if (_cursor.moveToFirst()) {
                // SQLite keeps the flag as an integer: 0 is false and any other value is true.
                final boolean _tmpCanPurchase = _cursor.getInt(_cursorIndexOfCanPurchase) != 0;
                final String _tmpSku = _cursor.getString(_cursorIndexOfSku);
                final String _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
				_result = new AugmentedSkuDetails(_tmpCanPurchase, _tmpSku, _tmpType, _tmpPrice, _tmpTitle, _tmpDescription, _tmpOriginalJson);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			// The query goes back to the pool only after the cursor is closed, even when mapping
			// throws.
			_statement.release();
		}
	}

	public final void updateCanPurchase(String sku, boolean canPurchase) {
		database.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = updateStatement.acquire();
		// Index 1 is the SET value and index 2 the WHERE sku, matching the order of placeholders
		// in the update statement.
		_stmt.bindLong(1, canPurchase ? 1 : 0);
		_stmt.bindString(2, sku);
		database.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// Released after the transaction ends, so the shared compiled statement can be
			// acquired again by the next call.
			updateStatement.release(_stmt);
		}
	}
}
