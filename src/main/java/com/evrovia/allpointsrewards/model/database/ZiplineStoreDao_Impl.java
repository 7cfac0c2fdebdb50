/*
 * Saves ZiplineStore rows and looks one up by id through Room. insertZiplineStores writes a whole
 * list synchronously in one transaction, off the main thread. getStore returns a Single that runs
 * its lookup on each subscription and fails when no row matches. Because id is not a constructor
 * parameter, the read builds the store from name and address first and then sets id.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Runs ZiplineStoreDao against the zipline_stores table that PersistentDatabase_Impl creates; the
 * DAO's own SQL names the table ZiplineStores and the key id, the table's key is zipline_store_id.
 */
@SuppressWarnings("unchecked")
public final class ZiplineStoreDao_Impl implements ZiplineStoreDao {
  /**
   * The adapter and the lookup both run against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ZiplineStore> __insertionAdapterOfZiplineStore;

  public ZiplineStoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and reused; bind fills zipline_store_id, name and address in that order.
    this.__insertionAdapterOfZiplineStore = new EntityInsertionAdapter<ZiplineStore>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a store already saved under the same id take the new name and address.
        return "INSERT OR REPLACE INTO `zipline_stores` (`zipline_store_id`,`name`,`address`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZiplineStore value) {
        // id is an Int, so a store whose id was never set is written under 0.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
      }
    };
  }

  @Override
  public void insertZiplineStores(final List<ZiplineStore> items) {
    // Room throws IllegalStateException on the main thread unless main-thread queries are allowed.
    __db.assertNotMainThread();
    // One transaction covers the list: if any store throws, none from this call are kept. An empty
    // list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfZiplineStore.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<ZiplineStore> getStore(final int id) {
    // LIMIT 1 stops at the first matching row.
    final String _sql = "SELECT * FROM zipline_stores WHERE zipline_store_id = ? LIMIT 1";
    // This pooled query carries one argument and is released in finalize, so the Single can be
    // subscribed again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<ZiplineStore>() {
      @Override
      public ZiplineStore call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "zipline_store_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final ZiplineStore _result;
          // moveToFirst returns false when no store has this id, which leads to the null branch.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            // The constructor takes only name and address, so id must be set afterwards. A row
            // with zipline_store_id 7 gives a store whose id is 7 only after setId.
            _result = new ZiplineStore(_tmpName,_tmpAddress);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          // No store with this id fails the Single with EmptyResultSetException.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when the lookup throws.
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
