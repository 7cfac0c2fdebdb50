/*
 * Implements NotificationsDao on top of RoomDatabase. Two statement adapters, built in the
 * constructor, turn an InAppNotification into bound INSERT OR REPLACE and DELETE statements, and
 * each write method wraps them in its own transaction. Reads map cursor rows back into
 * InAppNotification by column name in three forms: a plain list, a paging factory, and a LiveData
 * of the latest reward notification id. All reads sort by rowid descending, and the paging and
 * LiveData forms re-run their query when the notifications table changes.
 */
package com.evrovia.allpointsrewards.model.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evrovia.allpointsrewards.model.InAppNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs NotificationsDao against the notifications table that VolatileDatabase_Impl creates. The
 * DAO's own SQL orders by a notificationDateTime column and filters on type and notificationId,
 * none of which the table has: here newest first means last inserted first (rowid), and the type
 * and id are the notification_type and notification_id columns.
 */
@SuppressWarnings("unchecked")
public final class NotificationsDao_Impl implements NotificationsDao {
  /**
   * The owning database supplies transactions, the thread checks and the invalidation tracker that
   * the live reads depend on.
   */
  private final RoomDatabase __db;

  /**
   * Holds one compiled INSERT that Room reuses across calls.
   */
  private final EntityInsertionAdapter<InAppNotification> __insertionAdapterOfInAppNotification;

  /**
   * Does the same for the DELETE keyed by in_app_notification_id.
   */
  private final EntityDeletionOrUpdateAdapter<InAppNotification> __deletionAdapterOfInAppNotification;

  public NotificationsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInAppNotification = new EntityInsertionAdapter<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites any row with the same in_app_notification_id instead of failing.
        return "INSERT OR REPLACE INTO `notifications` (`action`,`color_code`,`count`,`notification_id`,`header_text`,`image_icon_url`,`in_app_notification_id`,`info_text`,`reward_info_id`,`notification_type`,`service`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 11 follow the column list in createQuery, and the InAppNotification
      // constructor used by the reads takes the same order, so a new column must be added in all
      // three places.
      @Override
      public void bind(SupportSQLiteStatement stmt, InAppNotification value) {
        // Each null property is bound as SQL NULL rather than passed to bindString.
        if (value.getAction() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAction());
        }
        if (value.getColorCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getColorCode());
        }
        if (value.getCount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCount());
        }
        // entityId is stored in the notification_id column, the one getLatestNotificationId
        // returns.
        if (value.getEntityId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEntityId());
        }
        if (value.getHeaderText() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeaderText());
        }
        if (value.getImageIconUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageIconUrl());
        }
        // This is the primary key; a second insert with the same id replaces the first row.
        if (value.getInAppNotificationId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getInAppNotificationId());
        }
        if (value.getInfoText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getInfoText());
        }
        if (value.getRewardInfoId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRewardInfoId());
        }
        if (value.getNotificationType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getNotificationType());
        }
        if (value.getService() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getService());
        }
      }
    };
    this.__deletionAdapterOfInAppNotification = new EntityDeletionOrUpdateAdapter<InAppNotification>(__db) {
      @Override
      public String createQuery() {
        // Deletes match by the primary key only.
        return "DELETE FROM `notifications` WHERE `in_app_notification_id` = ?";
      }

      // Only the key is bound, so the other fields of the passed object do not affect which row is
      // deleted.
      @Override
      public void bind(SupportSQLiteStatement stmt, InAppNotification value) {
        // A null id matches no row, since = never equals NULL in SQL.
        if (value.getInAppNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppNotificationId());
        }
      }
    };
  }

  @Override
  public void insertNotification(final InAppNotification item) {
    // Room throws here when called on the main thread unless the database allows main-thread
    // queries.
    __db.assertNotMainThread();
    // Each write runs in its own transaction; when a caller already holds one, this one nests
    // inside it.
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
      // back.
      __insertionAdapterOfInAppNotification.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNotifications(final List<InAppNotification> items) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // All items go in one transaction, so either every row is written or none; an empty list
      // commits nothing.
      __insertionAdapterOfInAppNotification.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotification(final InAppNotification item) {
    int _total = 0;
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted: 1 when the id exists, 0 when it does not.
      _total += __deletionAdapterOfInAppNotification.handle(item);
      __db.setTransactionSuccessful();
      // The count is returned from inside try; finally still ends the transaction, committing it,
      // before the caller gets the value.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteNotifications(final List<InAppNotification> items) {
    int _total = 0;
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // handleMultiple sums the rows deleted per item, so three items of which one is absent give
      // 2.
      _total += __deletionAdapterOfInAppNotification.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InAppNotification> getRawNotifications() {
    // INSERT OR REPLACE deletes the old row and inserts a new one with a fresh rowid, so a
    // replaced notification moves to the top.
    final String _sql = "SELECT * FROM notifications ORDER BY rowid DESC";
    // Takes zero bound arguments; the pooled statement is given back in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as returned, not copied; null means there is no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once per query; a missing column throws
      // IllegalArgumentException and fails the whole read.
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "color_code");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfHeaderText = CursorUtil.getColumnIndexOrThrow(_cursor, "header_text");
      final int _cursorIndexOfImageIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_icon_url");
      final int _cursorIndexOfInAppNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "in_app_notification_id");
      final int _cursorIndexOfInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "info_text");
      final int _cursorIndexOfRewardInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_info_id");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
      final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<InAppNotification> _result = new ArrayList<InAppNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InAppNotification _item;
        final String _tmpAction;
        // getString yields null for a NULL column, so absent fields stay null in the object.
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        final String _tmpColorCode;
        _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        final String _tmpCount;
        _tmpCount = _cursor.getString(_cursorIndexOfCount);
        final String _tmpEntityId;
        _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        final String _tmpHeaderText;
        _tmpHeaderText = _cursor.getString(_cursorIndexOfHeaderText);
        final String _tmpImageIconUrl;
        _tmpImageIconUrl = _cursor.getString(_cursorIndexOfImageIconUrl);
        final String _tmpInAppNotificationId;
        _tmpInAppNotificationId = _cursor.getString(_cursorIndexOfInAppNotificationId);
        final String _tmpInfoText;
        _tmpInfoText = _cursor.getString(_cursorIndexOfInfoText);
        final String _tmpRewardInfoId;
        _tmpRewardInfoId = _cursor.getString(_cursorIndexOfRewardInfoId);
        final String _tmpNotificationType;
        _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
        final String _tmpService;
        _tmpService = _cursor.getString(_cursorIndexOfService);
        // The argument order matches the bind order used on insert.
        _item = new InAppNotification(_tmpAction,_tmpColorCode,_tmpCount,_tmpEntityId,_tmpHeaderText,_tmpImageIconUrl,_tmpInAppNotificationId,_tmpInfoText,_tmpRewardInfoId,_tmpNotificationType,_tmpService);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, InAppNotification> getNotifications() {
    // Uses the same SQL as getRawNotifications, so the list and paged views share one order.
    final String _sql = "SELECT * FROM notifications ORDER BY rowid DESC";
    // Acquired once and shared by every data source this factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, InAppNotification>() {
      // Called again after each invalidation, so the pager gets a fresh source over the current
      // table.
      @Override
      public LimitOffsetDataSource<InAppNotification> create() {
        // Each data source is invalidated when the notifications table changes.
        return new LimitOffsetDataSource<InAppNotification>(__db, _statement, false , "notifications") {
          // Runs once per loaded page on that page's cursor, so the column lookup repeats for each
          // page.
          @Override
          protected List<InAppNotification> convertRows(Cursor cursor) {
            final Cursor _cursor = cursor;
            final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
            final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "color_code");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
            final int _cursorIndexOfHeaderText = CursorUtil.getColumnIndexOrThrow(_cursor, "header_text");
            final int _cursorIndexOfImageIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_icon_url");
            final int _cursorIndexOfInAppNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "in_app_notification_id");
            final int _cursorIndexOfInfoText = CursorUtil.getColumnIndexOrThrow(_cursor, "info_text");
            final int _cursorIndexOfRewardInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "reward_info_id");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_type");
            final int _cursorIndexOfService = CursorUtil.getColumnIndexOrThrow(_cursor, "service");
            // Holds one page of rows; the page size and offset come from LimitOffsetDataSource.
            final List<InAppNotification> _res = new ArrayList<InAppNotification>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final InAppNotification _item;
              final String _tmpAction;
              _tmpAction = _cursor.getString(_cursorIndexOfAction);
              final String _tmpColorCode;
              _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
              final String _tmpCount;
              _tmpCount = _cursor.getString(_cursorIndexOfCount);
              final String _tmpEntityId;
              _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
              final String _tmpHeaderText;
              _tmpHeaderText = _cursor.getString(_cursorIndexOfHeaderText);
              final String _tmpImageIconUrl;
              _tmpImageIconUrl = _cursor.getString(_cursorIndexOfImageIconUrl);
              final String _tmpInAppNotificationId;
              _tmpInAppNotificationId = _cursor.getString(_cursorIndexOfInAppNotificationId);
              final String _tmpInfoText;
              _tmpInfoText = _cursor.getString(_cursorIndexOfInfoText);
              final String _tmpRewardInfoId;
              _tmpRewardInfoId = _cursor.getString(_cursorIndexOfRewardInfoId);
              final String _tmpNotificationType;
              _tmpNotificationType = _cursor.getString(_cursorIndexOfNotificationType);
              final String _tmpService;
              _tmpService = _cursor.getString(_cursorIndexOfService);
              _item = new InAppNotification(_tmpAction,_tmpColorCode,_tmpCount,_tmpEntityId,_tmpHeaderText,_tmpImageIconUrl,_tmpInAppNotificationId,_tmpInfoText,_tmpRewardInfoId,_tmpNotificationType,_tmpService);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  @Override
  public LiveData<String> getLatestNotificationId() {
    // Only rows of the given type count, and LIMIT 1 keeps the newest one by rowid.
    final String _sql = "SELECT notification_id FROM notifications WHERE notification_type = ? ORDER BY rowid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type is fixed to "NEW_REWARD" here and bound as argument 1.
    _statement.bindString(_argIndex, "NEW_REWARD");
    // While observed, the LiveData re-runs the callable on a background executor whenever the
    // notifications table changes; false means no transaction is opened around it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"notifications"}, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // No matching row gives null, and so does a row whose notification_id is NULL.
          if(_cursor.moveToFirst()) {
            // Column 0 is notification_id, the only one selected.
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement must outlive every re-run, so it is only released when the callable is
        // garbage collected.
        _statement.release();
      }
    });
  }
}
