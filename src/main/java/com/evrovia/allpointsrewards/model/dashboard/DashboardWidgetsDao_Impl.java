/*
 * Reads and writes the dashboard widgets row through Room. insertWidgets stores a blob under its
 * id with INSERT OR REPLACE inside a transaction. getWidgets streams the row with id 0 as an
 * RxJava Flowable that reruns its query when Room reports a change to dashboard_widgets. Both
 * methods share the RoomDatabase passed in.
 */
package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;

@SuppressWarnings("unchecked")
public final class DashboardWidgetsDao_Impl implements DashboardWidgetsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DashboardWidgetsBlob> __insertionAdapterOfDashboardWidgetsBlob;

  public DashboardWidgetsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The placeholder order must match the column list in createQuery: position 1 is blob and
    // position 2 is id. A null blob is bound as SQL NULL.
    this.__insertionAdapterOfDashboardWidgetsBlob = new EntityInsertionAdapter<DashboardWidgetsBlob>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_widgets` (`blob`,`id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DashboardWidgetsBlob value) {
        if (value.getBlob() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getBlob());
        }
        stmt.bindLong(2, value.getId());
      }
    };
  }

  @Override
  public void insertWidgets(final DashboardWidgetsBlob widgetsBlob) {
    // Room throws here on the main thread unless main-thread queries are allowed.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDashboardWidgetsBlob.insert(widgetsBlob);
      // Without this call, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<DashboardWidgetsBlob> getWidgets() {
    // Only the row with id 0 is read, so a blob saved under another id never reaches this stream.
    final String _sql = "SELECT * FROM dashboard_widgets WHERE id = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing the table makes Room run the callable again after each write to it. The false
    // argument runs the query outside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"dashboard_widgets"}, new Callable<DashboardWidgetsBlob>() {
      @Override
      public DashboardWidgetsBlob call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final DashboardWidgetsBlob _result;
          if(_cursor.moveToFirst()) {
            final byte[] _tmpBlob;
            _tmpBlob = _cursor.getBlob(_cursorIndexOfBlob);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result = new DashboardWidgetsBlob(_tmpBlob,_tmpId);
          } else {
            // With no matching row, the callable returns null and that run emits no item.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only on finalization, because each rerun of the Flowable
        // uses the same statement.
        _statement.release();
      }
    });
  }
}
