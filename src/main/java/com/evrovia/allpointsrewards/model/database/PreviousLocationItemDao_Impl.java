/*
 * Saves PreviousLocationItem rows and reads the newest of them back through Room.
 * insertLocationItem writes one item synchronously in its own transaction, off the main thread.
 * getLatestItems returns a Single whose query runs on each subscription, with its pooled query
 * released in finalize. Every nullable field is bound as SQL NULL when null and read back as null.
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
 * Runs PreviousLocationItemDao against the previous_location_items table that VolatileDatabase_Impl
 * creates (previous_location_item_id, reference, title, epoch); the DAO's own SQL names the table
 * PreviousLocationItem. The table has no column for the icon, so it is not stored and reads back
 * as null.
 */
@SuppressWarnings("unchecked")
public final class PreviousLocationItemDao_Impl implements PreviousLocationItemDao {
  /**
   * The one adapter and the query both run against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PreviousLocationItem> __insertionAdapterOfPreviousLocationItem;

  public PreviousLocationItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and reused; bind fills the four parameters in column order for each item
    // saved.
    this.__insertionAdapterOfPreviousLocationItem = new EntityInsertionAdapter<PreviousLocationItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes re-saving an id overwrite its row, which refreshes its epoch.
        return "INSERT OR REPLACE INTO `previous_location_items` (`previous_location_item_id`,`reference`,`title`,`epoch`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreviousLocationItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getReference() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReference());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // epoch is a boxed Long, so a missing value is stored as NULL rather than 0, which keeps
        // it apart from a real epoch of 0.
        if (value.getEpoch() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getEpoch());
        }
      }
    };
  }

  @Override
  public void insertLocationItem(final PreviousLocationItem item) {
    // Room throws IllegalStateException on the main thread unless main-thread queries are allowed.
    __db.assertNotMainThread();
    // If the insert throws, the transaction ends without being marked successful and the row is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPreviousLocationItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<PreviousLocationItem>> getLatestItems(final int count) {
    // Newest first by epoch, capped at count rows; a null epoch sorts last.
    final String _sql = "SELECT * FROM previous_location_items ORDER BY epoch DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // count fills the LIMIT. A count of 5 gives up to five items and 0 gives an empty list. In
    // SQLite a negative LIMIT means no limit, so -1 returns every row.
    _statement.bindLong(_argIndex, count);
    return RxRoom.createSingle(new Callable<List<PreviousLocationItem>>() {
      @Override
      public List<PreviousLocationItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A missing column throws IllegalArgumentException, which fails the Single.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_location_item_id");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final List<PreviousLocationItem> _result = new ArrayList<PreviousLocationItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PreviousLocationItem _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpReference;
            _tmpReference = _cursor.getString(_cursorIndexOfReference);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final Long _tmpEpoch;
            // getLong would turn NULL into 0, so the isNull check is what keeps a missing epoch as
            // null.
            if (_cursor.isNull(_cursorIndexOfEpoch)) {
              _tmpEpoch = null;
            } else {
              _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
            }
            _item = new PreviousLocationItem(_tmpId,_tmpReference,null,_tmpTitle,_tmpEpoch);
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
        // The pooled query is released only when this Callable is garbage collected, which lets
        // the Single be subscribed more than once.
        _statement.release();
      }
    });
  }
}
