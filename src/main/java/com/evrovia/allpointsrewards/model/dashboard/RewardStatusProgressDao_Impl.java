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
public final class RewardStatusProgressDao_Impl implements RewardStatusProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RewardStatusProgressEntity> __insertionAdapterOfRewardStatusProgressEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRewardStatusProgressByRewardId;

  public RewardStatusProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRewardStatusProgressEntity = new EntityInsertionAdapter<RewardStatusProgressEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a second insert for the same reward_id replaces the earlier row.
        // Progress and max are bound as plain numbers, so they are never NULL here.
        return "INSERT OR REPLACE INTO `dashboard_reward_status_progress` (`reward_id`,`title`,`progress`,`max`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, RewardStatusProgressEntity value) {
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
        stmt.a(3, value.getProgress());
        stmt.a(4, value.getMax());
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
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfRewardStatusProgressEntity.insert(rewardStatusProgress);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteRewardStatusProgressByRewardId(final String rewardId) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDeleteRewardStatusProgressByRewardId.acquire();
    int _argIndex = 1;
    // A null rewardId binds NULL. In SQL, "reward_id = NULL" matches no row, so nothing is
    // deleted.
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
      // The shared statement is returned in finally, so later deletes can reuse it even after a
      // failure.
      __preparedStmtOfDeleteRewardStatusProgressByRewardId.release(_stmt);
    }
  }

  @Override
  public x<RewardStatusProgressEntity> getRewardStatusProgressByRewardId(final String rewardId) {
    final String _sql = "SELECT * FROM dashboard_reward_status_progress WHERE reward_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(_sql, 1);
    int _argIndex = 1;
    // A null rewardId binds NULL, which matches no row. The Single then fails with
    // EmptyResultSetException.
    if (rewardId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rewardId);
    }
    return RxRoom.createSingle(new Callable<RewardStatusProgressEntity>() {
      @Override
      public RewardStatusProgressEntity call() throws Exception {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRewardId = b.b(_cursor, "reward_id");
          final int _cursorIndexOfTitle = b.b(_cursor, "title");
          final int _cursorIndexOfProgress = b.b(_cursor, "progress");
          final int _cursorIndexOfMax = b.b(_cursor, "max");
          final RewardStatusProgressEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpRewardId;
            _tmpRewardId = _cursor.getString(_cursorIndexOfRewardId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final int _tmpMax;
            _tmpMax = _cursor.getInt(_cursorIndexOfMax);
            _result = new RewardStatusProgressEntity(_tmpRewardId,_tmpTitle,_tmpProgress,_tmpMax);
          } else {
            _result = null;
          }
          // A missing row becomes an error, not a null value. The message includes the SQL text
          // for diagnosis.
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
        // The bound query is shared by every subscription to this Single. It is released only when
        // the callable is collected.
        _statement.c();
      }
    });
  }
}
