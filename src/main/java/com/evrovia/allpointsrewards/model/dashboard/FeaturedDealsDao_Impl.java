package com.evrovia.allpointsrewards.model.dashboard;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.w.b;
import androidx.room.w.c;

import g.w.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import l.c.x;

@SuppressWarnings("unchecked")
public final class FeaturedDealsDao_Impl implements FeaturedDealsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeaturedDealsEntity> __insertionAdapterOfFeaturedDealsEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFeaturedDeals;

  public FeaturedDealsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeaturedDealsEntity = new EntityInsertionAdapter<FeaturedDealsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a duplicate deal_id overwrite the earlier row. Nulls in either field
        // bind as SQL NULL.
        return "INSERT OR REPLACE INTO `dashboard_carousel_featured_deals` (`deal_id`,`image_url`) VALUES (?,?)";
      }

      @Override
      public void bind(f_2 stmt, FeaturedDealsEntity value) {
        if (value.getDealId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getDealId());
        }
        if (value.getImageUrl() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getImageUrl());
        }
      }
    };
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
    __db.b();
    __db.c();
    try {
      // The returned list holds one id for each entity passed in, in the same order.
      List<Long> _result = __insertionAdapterOfFeaturedDealsEntity.insertAndReturnIdsList(featuredDeals);
      __db.n();
      return _result;
    } finally {
      __db.f();
    }
  }

  @Override
  public int deleteAllFeaturedDeals() {
    __db.b();
    // The shared statement is taken before the try block. It is handed back in finally even when
    // the delete throws.
    final f_2 _stmt = __preparedStmtOfDeleteAllFeaturedDeals.acquire();
    __db.c();
    try {
      final int _result = _stmt.k();
      __db.n();
      return _result;
    } finally {
      __db.f();
      // The statement is released only after the call in the line above, so it stays held until
      // that call finishes.
      __preparedStmtOfDeleteAllFeaturedDeals.release(_stmt);
    }
  }

  @Override
  public x<List<FeaturedDealsEntity>> getAllFeaturedDeals() {
    final String _sql = "SELECT * FROM dashboard_carousel_featured_deals";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.b(_sql, 0);
    return RxRoom.createSingle(new Callable<List<FeaturedDealsEntity>>() {
      @Override
      public List<FeaturedDealsEntity> call() throws Exception {
        final Cursor _cursor = c.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDealId = b.b(_cursor, "deal_id");
          final int _cursorIndexOfImageUrl = b.b(_cursor, "image_url");
          // The list is sized to the row count up front. An empty table yields an empty list, not
          // null and not an error.
          final List<FeaturedDealsEntity> _result = new ArrayList<FeaturedDealsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeaturedDealsEntity _item;
            final String _tmpDealId;
            _tmpDealId = _cursor.getString(_cursorIndexOfDealId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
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
        _statement.c();
      }
    });
  }
}
