/*
 * Saves and lists session and token pairs through Room. insertZiplineInstance writes one pair
 * synchronously in its own transaction, off the main thread. getAll returns a Single that reads
 * every row each time it is subscribed. Null strings are bound as SQL NULL and read back as null.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Runs ZiplineInstanceDao against the zipline_instances table that PersistentDatabase_Impl
 * creates (columns session_id and token); the DAO's own SQL names the table ZiplineInstances.
 */
@SuppressWarnings("unchecked")
public final class ZiplineInstanceDao_Impl implements ZiplineInstanceDao {
  /**
   * The insert adapter and the query both run against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ZiplineInstance> __insertionAdapterOfZiplineInstance;

  public ZiplineInstanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and reused; bind fills session_id at parameter 1 and token at parameter 2.
    this.__insertionAdapterOfZiplineInstance = new EntityInsertionAdapter<ZiplineInstance>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes saving the same session and token again overwrite that row.
        return "INSERT OR REPLACE INTO `zipline_instances` (`session_id`,`token`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZiplineInstance value) {
        // A null session id is bound as NULL, so it is written as a SQL NULL rather than as the
        // string "null".
        if (value.getSessionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSessionId());
        }
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
      }
    };
  }

  @Override
  public void insertZiplineInstance(final ZiplineInstance item) {
    // Room throws IllegalStateException on the main thread unless main-thread queries are allowed.
    __db.assertNotMainThread();
    // If the insert throws, endTransaction runs without setTransactionSuccessful and the row is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfZiplineInstance.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<ZiplineInstance>> getAll() {
    // Without ORDER BY, rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM zipline_instances";
    // No bind arguments; the pooled query is released in finalize, so each subscription can run it
    // again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<ZiplineInstance>>() {
      @Override
      public List<ZiplineInstance> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A missing column throws IllegalArgumentException, which fails the Single.
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          // An empty table yields an empty list, not an error.
          final List<ZiplineInstance> _result = new ArrayList<ZiplineInstance>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ZiplineInstance _item;
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            // Each row becomes one ZiplineInstance, built with the session id first and the token
            // second.
            _item = new ZiplineInstance(_tmpSessionId,_tmpToken);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
