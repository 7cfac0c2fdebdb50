/*
 * Maps Place objects to and from the places table through Room. Writes run synchronously off the
 * main thread, each in its own transaction. Reads return an RxJava Single whose query runs when it
 * is subscribed. All fields are built once in the constructor. The three update and delete
 * statements are reused across calls through acquire and release. Both read paths turn each cursor
 * row into a Place the same way, storing booleans as 0 and 1.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Runs PlacesDao against the places table that VolatileDatabase_Impl creates; the DAO's own SQL
 * names the columns id and userAtLocation, the table's are place_id and user_at_location.
 */
@SuppressWarnings("unchecked")
public final class PlacesDao_Impl implements PlacesDao {
  /**
   * Every write and query below runs on this database, and the adapter and shared statements are
   * created against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insertPlaces call; it compiles the INSERT and fills its
   * parameters from each Place through bind.
   */
  private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace;

  /**
   * Its SQL is a DELETE, so dropTable empties the rows but leaves the table and its columns in
   * place.
   */
  private final SharedSQLiteStatement __preparedStmtOfDropTable;

  /**
   * Holds two parameters, the flag value first and the place_id second.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetPlaceUserLocationStatus;

  /**
   * Holds one parameter, the value written to user_at_location on every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetAllUserAtLocations;

  public PlacesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlace = new EntityInsertionAdapter<Place>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a place already stored under the same id take the new values.
        return "INSERT OR REPLACE INTO `places` (`place_id`,`radius`,`name`,`latitude`,`longitude`,`user_at_location`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Place value) {
        // Parameters are 1-based and follow the column list in createQuery: place_id, radius,
        // name, latitude, longitude, user_at_location.
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getRadius());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; both read methods
        // turn any non-zero value back into true.
        _tmp = value.getUserAtLocation() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfDropTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM places";
        return _query;
      }
    };
    this.__preparedStmtOfSetPlaceUserLocationStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE places SET user_at_location = ? WHERE place_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAllUserAtLocations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE places SET user_at_location = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertPlaces(final List<Place> items) {
    // Room throws IllegalStateException here when called on the main thread, unless the database
    // was built to allow main-thread queries.
    __db.assertNotMainThread();
    // One transaction covers the whole list. If any row throws, endTransaction runs without
    // setTransactionSuccessful and every row from this call is rolled back. An empty list commits
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlace.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int dropTable() {
    __db.assertNotMainThread();
    // The shared compiled statement is reused, and releasing it in finally lets the next call
    // acquire it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropTable.acquire();
    __db.beginTransaction();
    try {
      // The result is the number of rows removed: 12 with twelve places stored, 0 on an empty
      // table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDropTable.release(_stmt);
    }
  }

  @Override
  public void setPlaceUserLocationStatus(final long id, final boolean userAtLocation) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPlaceUserLocationStatus.acquire();
    // Bind order follows the SQL, with the flag at parameter 1 and the id at parameter 2; swapping
    // them would write the id into the flag of the wrong rows.
    int _argIndex = 1;
    final int _tmp;
    _tmp = userAtLocation ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row updates nothing and raises no error, and the row count is
      // dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPlaceUserLocationStatus.release(_stmt);
    }
  }

  @Override
  public void resetAllUserAtLocations() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllUserAtLocations.acquire();
    int _argIndex = 1;
    // false is stored as 0.
    _stmt.bindLong(_argIndex, 0);
    __db.beginTransaction();
    try {
      // Every row gets the flag cleared, whatever its current value.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetAllUserAtLocations.release(_stmt);
    }
  }

  @Override
  public Single<Place> getPlaceById(final long id) {
    final String _sql = "SELECT * FROM places WHERE place_id = ? LIMIT 1";
    // This pooled query carries one bind argument. It is released in finalize, not after call, so
    // the same Single can be subscribed again and run the query again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The Callable runs on each subscription, on the thread the caller subscribes on. Anything it
    // throws becomes the Single's error.
    return RxRoom.createSingle(new Callable<Place>() {
      @Override
      public Place call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // A missing column throws IllegalArgumentException here, which fails the Single.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfUserAtLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "user_at_location");
          final Place _result;
          // moveToFirst returns false when no row matched, and that leads into the null branch
          // below.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final boolean _tmpUserAtLocation;
            _tmpUserAtLocation = _cursor.getInt(_cursorIndexOfUserAtLocation) != 0;
            _result = new Place(_tmpId,_tmpRadius,_tmpName,_tmpLatitude,_tmpLongitude,_tmpUserAtLocation);
          } else {
            _result = null;
          }
          // No place with this id fails the Single with EmptyResultSetException.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when column lookup or the empty-result check
          // throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to Room's pool only when this Callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Place>> getPlaces() {
    final String _sql = "SELECT * FROM places";
    // No bind arguments, so the pooled query is taken with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Place>>() {
      @Override
      public List<Place> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
          final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfUserAtLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "user_at_location");
          // The list is presized to the cursor's row count, so adding rows never grows it.
          final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
          // The cursor starts before the first row, so an empty table skips the loop and emits an
          // empty list instead of failing like getPlaceById. Without ORDER BY, the row order is
          // whatever SQLite returns.
          while(_cursor.moveToNext()) {
            final Place _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final double _tmpRadius;
            _tmpRadius = _cursor.getDouble(_cursorIndexOfRadius);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final boolean _tmpUserAtLocation;
            _tmpUserAtLocation = _cursor.getInt(_cursorIndexOfUserAtLocation) != 0;
            _item = new Place(_tmpId,_tmpRadius,_tmpName,_tmpLatitude,_tmpLongitude,_tmpUserAtLocation);
            _result.add(_item);
          }
          return _result;
        } finally {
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
