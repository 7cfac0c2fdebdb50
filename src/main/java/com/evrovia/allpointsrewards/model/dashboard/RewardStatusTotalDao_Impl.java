/*
 * Keeps one total per reward for the dashboard's reward status, each row holding a reward id, a
 * title and an integer total. Inserts replace a row with the same key inside a transaction.
 * Deletes by reward id reuse one compiled statement. The lookup returns an RxJava Single that
 * fails with EmptyResultSetException when nothing matches. Insert and delete must run off the main
 * thread.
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
public final class RewardStatusTotalDao_Impl implements RewardStatusTotalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardStatusTotalEntity> __insertionAdapterOfRewardStatusTotalEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRewardStatusTotalByRewardId;

  public RewardStatusTotalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Position 1 is reward_id, 2 is title and 3 is total. A null id or title is bound as SQL NULL
    // so the positions stay aligned.
    this.__insertionAdapterOfRewardStatusTotalEntity = new EntityInsertionAdapter<RewardStatusTotalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_reward_status_total` (`reward_id`,`title`,`total`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RewardStatusTotalEntity value) {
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
        stmt.bindLong(3, value.getTotal());
      }
    };
    this.__preparedStmtOfDeleteRewardStatusTotalByRewardId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_reward_status_total WHERE reward_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRewardStatusTotal(final RewardStatusTotalEntity rewardStatusTotal) {
    // Room throws here on the main thread unless main-thread queries are allowed.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRewardStatusTotalEntity.insert(rewardStatusTotal);
      // Without this call, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRewardStatusTotalByRewardId(final String rewardId) {
    __db.assertNotMainThread();
    // The shared statement is bound before the transaction. A null id binds SQL NULL, which
    // matches no row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRewardStatusTotalByRewardId.acquire();
    int _argIndex = 1;
    if (rewardId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, rewardId);
    }
    __db.beginTransaction();
    try {
      // Returns how many rows went, which is 0 for an unknown id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so a failed delete still hands the
      // statement back.
      __preparedStmtOfDeleteRewardStatusTotalByRewardId.release(_stmt);
    }
  }

  @Override
  public Single<RewardStatusTotalEntity> getRewardStatusTotalByRewardId(final String rewardId) {
    // LIMIT 1 returns only the first row when several share an id.
    final String _sql = "SELECT * FROM dashboard_reward_status_total WHERE reward_id = ? LIMIT 1";
    // The second argument, 1, matches the one ? placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (rewardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rewardId);
    }
    // The query runs when the Single is subscribed, with the id bound above.
    return RxRoom.createSingle(new Callable<RewardStatusTotalEntity>() {
      @Override
      public RewardStatusTotalEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
          final RewardStatusTotalEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpRewardId;
            _tmpRewardId = _cursor.getString(_cursorIndexOfRewardId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpTotal;
            _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
            _result = new RewardStatusTotalEntity(_tmpRewardId,_tmpTitle,_tmpTotal);
          } else {
            _result = null;
          }
          // Since a Single cannot emit null, an unknown reward id surfaces as an
          // EmptyResultSetException naming the SQL.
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
        // The pooled query is returned to Room only on finalization.
        _statement.release();
      }
    });
  }
}
