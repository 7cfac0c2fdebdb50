package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.w.b;
import androidx.room.w.c;

import g.w.a.f_2;

import java.util.concurrent.Callable;

import l.c.x;

@SuppressWarnings("unchecked")
public final class RewardStatusTotalDao_Impl implements RewardStatusTotalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardStatusTotalEntity> __insertionAdapterOfRewardStatusTotalEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRewardStatusTotalByRewardId;

  public RewardStatusTotalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardStatusTotalEntity = new EntityInsertionAdapter<RewardStatusTotalEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a repeated reward_id overwrite the stored title and total.
        return "INSERT OR REPLACE INTO `dashboard_reward_status_total` (`reward_id`,`title`,`total`) VALUES (?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, RewardStatusTotalEntity value) {
        if (value.getRewardId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getRewardId());
        }
        if (value.getTitle() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getTitle());
        }
        stmt.a(3, value.getTotal());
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
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfRewardStatusTotalEntity.insert(rewardStatusTotal);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteRewardStatusTotalByRewardId(final String rewardId) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDeleteRewardStatusTotalByRewardId.acquire();
    int _argIndex = 1;
    // A null rewardId binds NULL. Because "reward_id = NULL" never matches, no row is deleted.
    if (rewardId == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, rewardId);
    }
    __db.c();
    try {
      final int _result = _stmt.k();
      __db.n();
      return _result;
    } finally {
      __db.f();
      // The statement is released after the call in the line above, even if the delete threw.
      __preparedStmtOfDeleteRewardStatusTotalByRewardId.release(_stmt);
    }
  }

  @Override
  public x<RewardStatusTotalEntity> getRewardStatusTotalByRewardId(final String rewardId) {
    final String _sql = "SELECT * FROM dashboard_reward_status_total WHERE reward_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(_sql, 1);
    int _argIndex = 1;
    // A null rewardId binds NULL, so the query finds no row and the Single fails.
    if (rewardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rewardId);
    }
    return RxRoom.createSingle(new Callable<RewardStatusTotalEntity>() {
      @Override
      public RewardStatusTotalEntity call() throws Exception {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = b.b(_cursor, "reward_id");
          final int _cursorIndexOfTitle = b.b(_cursor, "title");
          final int _cursorIndexOfTotal = b.b(_cursor, "total");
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
          // An empty result is reported as EmptyResultSetException rather than returned as null.
          // The message includes the SQL text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.a());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query lives as long as the callable. It is released in finalize, shared by
        // every subscription.
        _statement.c();
      }
    });
  }
}
