/*
 * Runs a prepared query against the PremiumDao's database and maps only its first row to a
 * PremiumInfo. id is set after construction because the constructor takes only entitled. With no
 * rows the result is null. The query is released only in finalize, so each call reuses it.
 */
package app.billing.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class PremiumInfoQuery implements Callable<PremiumInfo> {
	public final PremiumDao dao;
	public final RoomSQLiteQuery query;

	public PremiumInfoQuery(PremiumDao dao, RoomSQLiteQuery query) {
		this.dao = dao;
		this.query = query;
	}

	@Override
	public final PremiumInfo call() throws Exception {
		PremiumInfo _result = null;
		Cursor _cursor = DBUtil.query(dao.database, query, false, null);
		try {
			int _cursorIndexOfEntitled = CursorUtil.getColumnIndexOrThrow(_cursor, "entitled");
			int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			if (_cursor.moveToFirst()) {
				boolean _tmpEntitled;
				_tmpEntitled = _cursor.getInt(_cursorIndexOfEntitled) != 0;
				_result = new PremiumInfo(_tmpEntitled);
				_result.id = _cursor.getInt(_cursorIndexOfId);
			}
		} finally {
			_cursor.close();
		}
		return _result;
	}

	@Override
	public final void finalize() {
		query.release();
	}
}
