/*
 * Stores and reads the dashboard's featured deals carousel, where each row holds a deal id and an
 * image URL. insertFeaturedDeals writes a whole list in one transaction with INSERT OR REPLACE, so
 * a row whose key already exists replaces the stored one. deleteAllFeaturedDeals empties the table
 * through one shared prepared statement. getAllFeaturedDeals reads every row as an RxJava Single.
 * Writes must run off the main thread.
 */
package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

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

@SuppressWarnings("unchecked")
public final class FeaturedDealsDao_Impl implements FeaturedDealsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeaturedDealsEntity> __insertionAdapterOfFeaturedDealsEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFeaturedDeals;

  public FeaturedDealsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Positions follow the column list: 1 is deal_id and 2 is image_url. Null strings are bound as
    // SQL NULL, so the positions stay aligned.
    this.__insertionAdapterOfFeaturedDealsEntity = new EntityInsertionAdapter<FeaturedDealsEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dashboard_carousel_featured_deals` (`deal_id`,`image_url`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedDealsEntity value) {
        if (value.getDealId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDealId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
      }
    };
    // The DELETE is compiled once and handed out between acquire and release, so each acquire
    // needs a matching release.
    this.__preparedStmtOfDeleteAllFeaturedDeals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dashboard_carousel_featured_deals";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertFeaturedDeals(final List<FeaturedDealsEntity> featuredDeals) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // One id comes back per entity, in the order given. For example, three deals give a list of
      // three ids, and an empty list gives an empty result.
      List<Long> _result = __insertionAdapterOfFeaturedDealsEntity.insertAndReturnIdsList(featuredDeals);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAllFeaturedDeals() {
    __db.assertNotMainThread();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFeaturedDeals.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows, which is 0 when the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFeaturedDeals.release(_stmt);
    }
  }

  @Override
  public Single<List<FeaturedDealsEntity>> getAllFeaturedDeals() {
    final String _sql = "SELECT * FROM dashboard_carousel_featured_deals";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs on subscription, and each subscription reads the table again.
    return RxRoom.createSingle(new Callable<List<FeaturedDealsEntity>>() {
      @Override
      public List<FeaturedDealsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDealId = CursorUtil.getColumnIndexOrThrow(_cursor, "deal_id");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          // The list is sized from the cursor's row count. An empty table yields an empty list,
          // not an error, unlike the single-row reward status lookups.
          final List<FeaturedDealsEntity> _result = new ArrayList<FeaturedDealsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeaturedDealsEntity _item;
            final String _tmpDealId;
            _tmpDealId = _cursor.getString(_cursorIndexOfDealId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            // Each row becomes a new entity built from its two columns, in cursor order.
            _item = new FeaturedDealsEntity(_tmpDealId,_tmpImageUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to Room only when this callable is finalized.
        _statement.release();
      }
    });
  }
}
