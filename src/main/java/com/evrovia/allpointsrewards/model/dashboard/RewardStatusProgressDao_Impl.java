/*
 * Keeps reward status progress rows for the dashboard, each holding a reward id, a title, and
 * progress and max counts. Inserts replace a row with the same key inside a transaction. Deletes
 * remove rows by reward id through a shared prepared statement. The lookup returns an RxJava
 * Single that fails with EmptyResultSetException when no row matches. Writes must run off the main
 * thread, and the read runs when the Single is subscribed.
 */
package com.evrovia.allpointsrewards.model.dashboard;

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

import java.util.concurrent.Callable;

import io.reactivex.Single;

@SuppressWarnings("unchecked")
public final class RewardStatusProgressDao_Impl implements RewardStatusProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardStatusProgressEntity> __insertionAdapterOfRewardStatusProgressEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRewardStatusProgressByRewardId;

  public RewardStatusProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Positions follow the column list: reward_id, title, progress, max. Null strings become SQL
    // NULL, and the counts are stored as integers.
    this.__insertionAdapterOfRewardStatusProgressEntity = new EntityInsertionAdapter<RewardStatusProgressEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_reward_status_progress` (`reward_id`,`title`,`progress`,`max`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RewardStatusProgressEntity value) {
        if (value.getRewardId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRewardId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getProgress());
        stmt.bindLong(4, value.getMax());
      }
    };
    this.__preparedStmtOfDeleteRewardStatusProgressByRewardId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_reward_status_progress WHERE reward_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRewardStatusProgress(final RewardStatusProgressEntity rewardStatusProgress) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // The row is replaced when the key already exists, so saving twice for one reward keeps the
      // latest values.
      __insertionAdapterOfRewardStatusProgressEntity.insert(rewardStatusProgress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRewardStatusProgressByRewardId(final String rewardId) {
    __db.assertNotMainThread();
    // The argument is bound before the transaction begins. A null id binds SQL NULL, and reward_id
    // = NULL is never true, so nothing is deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRewardStatusProgressByRewardId.acquire();
    int _argIndex = 1;
    if (rewardId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, rewardId);
    }
    __db.beginTransaction();
    try {
      // Number of deleted rows, which is 0 when no row had that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in finally, so the shared statement is freed on every
      // path.
      __preparedStmtOfDeleteRewardStatusProgressByRewardId.release(_stmt);
    }
  }

  @Override
  public Single<RewardStatusProgressEntity> getRewardStatusProgressByRewardId(final String rewardId) {
    // LIMIT 1 keeps only the first matching row if several exist.
    final String _sql = "SELECT * FROM dashboard_reward_status_progress WHERE reward_id = ? LIMIT 1";
    // The 1 is the number of arguments the query takes, one for the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rewardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rewardId);
    }
    // The id is bound here once, so every subscription to this Single looks up the same reward.
    return RxRoom.createSingle(new Callable<RewardStatusProgressEntity>() {
      @Override
      public RewardStatusProgressEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
          final RewardStatusProgressEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpRewardId;
            _tmpRewardId = _cursor.getString(_cursorIndexOfRewardId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpProgress;
            // Progress and max are read with getInt, so they come back as int values.
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final int _tmpMax;
            _tmpMax = _cursor.getInt(_cursorIndexOfMax);
            _result = new RewardStatusProgressEntity(_tmpRewardId,_tmpTitle,_tmpProgress,_tmpMax);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing row becomes an error whose message carries the
          // SQL text. Subscribers asking for a reward that was never saved get this error instead
          // of a value.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when this callable is finalized, not after the first run.
        _statement.release();
      }
    });
  }
}
