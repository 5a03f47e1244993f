/*
 * Runs a prepared Room query against the DAO's database and turns every returned row into an
 * AugmentedSkuDetails. The query is released only in finalize, so the same Callable can be called
 * again and re-runs it each time. Each call opens and closes its own cursor.
 */
package app.billing.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AugmentedSkuQuery implements Callable<List<AugmentedSkuDetails>> {
	public final AugmentedSkuDao2 dao;
	public final RoomSQLiteQuery query;

	public AugmentedSkuQuery(AugmentedSkuDao2 dao, RoomSQLiteQuery query) {
		this.dao = dao;
		this.query = query;
	}

	@Override
	public final List<AugmentedSkuDetails> call() throws Exception {
		AugmentedSkuDetails _item;
		List<AugmentedSkuDetails> _result;
		Cursor _cursor = DBUtil.query(dao.database, query, false, null);
		try {
			int _cursorIndexOfCanPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "canPurchase");
			int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
			int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
			int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
			int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
			int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
			int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
			// Sized from the row count; with no rows the result is an empty list, not null.
			_result = new ArrayList<>(_cursor.getCount());
			// The cursor starts before the first row, so moveToNext visits every row once.
			while (_cursor.moveToNext()) {
				final boolean _tmpCanPurchase = _cursor.getInt(_cursorIndexOfCanPurchase) != 0;
				final String _tmpSku = _cursor.getString(_cursorIndexOfSku);
				final String _tmpType = _cursor.getString(_cursorIndexOfType);
				final String _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
				final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
				final String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
				final String _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
				_item = new AugmentedSkuDetails(_tmpCanPurchase, _tmpSku, _tmpType, _tmpPrice, _tmpTitle, _tmpDescription, _tmpOriginalJson);
				_result.add(_item);
			}
		} finally {
			// Only the cursor is closed here; the query stays acquired for later calls.
			_cursor.close();
		}
		return _result;
	}

	@Override
	public final void finalize() {
		// Runs when the object is garbage collected, so the query returns to the pool at a time
		// the VM chooses.
		query.release();
	}
}
