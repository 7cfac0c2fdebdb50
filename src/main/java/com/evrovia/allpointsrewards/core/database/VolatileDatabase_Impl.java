/*
 * Provides the SQLite-backed database for eight tables. It hands out lazily built DAOs from eight
 * getters, empties every table on request, and supplies the open helper that creates, drops,
 * migrates and checks the schema. Each getter passes this object to the DAO it builds, so all DAOs
 * share the one open helper made by createOpenHelper. When the file is opened, RoomOpenHelper
 * calls the delegate in createOpenHelper: createAllTables for a fresh file, onValidateSchema to
 * compare the tables on disk with the expected layout, dropAllTables for a destructive migration,
 * and onOpen once the database is usable. The same eight table names appear in createAllTables,
 * dropAllTables, clearAllTables, createInvalidationTracker and onValidateSchema, so adding or
 * renaming a table means changing all five.
 */
package com.evrovia.allpointsrewards.core.database;

import androidx.room.RoomOpenHelper;

import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsDao;
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsDao_Impl;
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsDao;
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsDao_Impl;
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressDao;
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressDao_Impl;
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalDao;
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalDao_Impl;
import com.evrovia.allpointsrewards.model.database.NotificationsDao;
import com.evrovia.allpointsrewards.model.database.NotificationsDao_Impl;
import com.evrovia.allpointsrewards.model.database.PlacesDao;
import com.evrovia.allpointsrewards.model.database.PlacesDao_Impl;
import com.evrovia.allpointsrewards.model.database.PreviousLocationItemDao;
import com.evrovia.allpointsrewards.model.database.PreviousLocationItemDao_Impl;
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.CardRepository;
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdCardDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Final subclass of VolatileDatabase that fills in its abstract DAO getters and its open-helper
 * and invalidation-tracker factories. The DAO fields below are its only own state.
 */
@SuppressWarnings("unchecked")
public final class VolatileDatabase_Impl extends VolatileDatabase {
  /**
   * Each DAO field stays null until its getter first runs, then holds that one instance for the
   * life of this database object. Volatile makes a DAO written inside the lock visible to threads
   * that read it on the unlocked fast path.
   */
  private volatile PreviousLocationItemDao previousLocationItemDao;

  /**
   * Declared as CardRepository but filled with a MobileIdCardDao, so callers of mobileIdDao see
   * only the CardRepository type.
   */
  private volatile CardRepository mobileIdDao;

  private volatile NotificationsDao notificationsDao;

  private volatile DashboardWidgetsDao dashboardWidgetsDao;

  private volatile PlacesDao placesDao;

  private volatile RewardStatusProgressDao rewardStatusProgressDao;

  private volatile RewardStatusTotalDao rewardStatusTotalDao;

  private volatile FeaturedDealsDao featuredDealsDao;

  /**
   * Double-checked lazy initialisation. The unlocked read returns at once after the first call.
   * The second null check under the lock stops two threads that both saw null from each building a
   * DAO. Every getter below repeats this pattern.
   */
  @Override
  public DashboardWidgetsDao dashboardWidgetsDao() {
    if (dashboardWidgetsDao != null) {
      return dashboardWidgetsDao;
    } else {
      synchronized(this) {
        if(dashboardWidgetsDao == null) {
          // The DAO gets this database, through which it reaches the shared open helper and the
          // invalidation tracker.
          dashboardWidgetsDao = new DashboardWidgetsDao_Impl(this);
        }
        return dashboardWidgetsDao;
      }
    }
  }

  /**
   * Built once under the lock on first call and returned unchanged afterwards, the same way as
   * dashboardWidgetsDao.
   */
  @Override
  public FeaturedDealsDao featuredDealsDao() {
    if (featuredDealsDao != null) {
      return featuredDealsDao;
    } else {
      synchronized(this) {
        if(featuredDealsDao == null) {
          featuredDealsDao = new FeaturedDealsDao_Impl(this);
        }
        return featuredDealsDao;
      }
    }
  }

  /**
   * Returns the single NotificationsDao_Impl for this database, built on first use under the lock
   * on this object.
   */
  @Override
  public NotificationsDao notificationsDao() {
    if (notificationsDao != null) {
      return notificationsDao;
    } else {
      synchronized(this) {
        if(notificationsDao == null) {
          notificationsDao = new NotificationsDao_Impl(this);
        }
        return notificationsDao;
      }
    }
  }

  /**
   * Same lazy, locked construction. Concurrent first calls still end up sharing one
   * PlacesDao_Impl.
   */
  @Override
  public PlacesDao placesDao() {
    if (placesDao != null) {
      return placesDao;
    } else {
      synchronized(this) {
        if(placesDao == null) {
          placesDao = new PlacesDao_Impl(this);
        }
        return placesDao;
      }
    }
  }

  /**
   * Returns the one PreviousLocationItemDao_Impl for this object, built under the lock when the
   * field is still null.
   */
  @Override
  public PreviousLocationItemDao previousLocationItemDao() {
    if (previousLocationItemDao != null) {
      return previousLocationItemDao;
    } else {
      synchronized(this) {
        if(previousLocationItemDao == null) {
          previousLocationItemDao = new PreviousLocationItemDao_Impl(this);
        }
        return previousLocationItemDao;
      }
    }
  }

  /**
   * Unlike the other getters, this one builds a MobileIdCardDao rather than a matching _Impl class
   * and returns it through the CardRepository type. The locking is the same.
   */
  @Override
  public CardRepository mobileIdDao() {
    if (mobileIdDao != null) {
      return mobileIdDao;
    } else {
      synchronized(this) {
        if(mobileIdDao == null) {
          mobileIdDao = new MobileIdCardDao(this);
        }
        return mobileIdDao;
      }
    }
  }

  /**
   * Lazily builds and caches the RewardStatusProgressDao_Impl with the same double check.
   */
  @Override
  public RewardStatusProgressDao rewardStatusProgressDao() {
    if (rewardStatusProgressDao != null) {
      return rewardStatusProgressDao;
    } else {
      synchronized(this) {
        if(rewardStatusProgressDao == null) {
          rewardStatusProgressDao = new RewardStatusProgressDao_Impl(this);
        }
        return rewardStatusProgressDao;
      }
    }
  }

  /**
   * Lazily builds and caches the RewardStatusTotalDao_Impl. It is the last getter that uses the
   * shared lock on this object.
   */
  @Override
  public RewardStatusTotalDao rewardStatusTotalDao() {
    if (rewardStatusTotalDao != null) {
      return rewardStatusTotalDao;
    } else {
      synchronized(this) {
        if(rewardStatusTotalDao == null) {
          rewardStatusTotalDao = new RewardStatusTotalDao_Impl(this);
        }
        return rewardStatusTotalDao;
      }
    }
  }

  /**
   * Empties all eight tables in one transaction, then checkpoints the write-ahead log and compacts
   * the file. If a DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
   * every delete back, but the checkpoint and the VACUUM check in the finally block still run.
   */
  @Override
  public void clearAllTables() {
    // Fails at once if called on the main thread, because the deletes, the checkpoint and VACUUM
    // all block on disk work.
    super.assertNotMainThread();
    // Uses the writable connection of the helper built by createOpenHelper, the same helper the
    // DAOs use.
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so they commit together or not at all.
      super.beginTransaction();
      // The order of the deletes is free because no table declares a foreign key, as the empty
      // foreign-key sets in onValidateSchema show.
      _db.execSQL("DELETE FROM `previous_location_items`");
      _db.execSQL("DELETE FROM `reward_cards`");
      _db.execSQL("DELETE FROM `notifications`");
      _db.execSQL("DELETE FROM `dashboard_widgets`");
      _db.execSQL("DELETE FROM `places`");
      _db.execSQL("DELETE FROM `dashboard_reward_status_progress`");
      _db.execSQL("DELETE FROM `dashboard_reward_status_total`");
      _db.execSQL("DELETE FROM `dashboard_carousel_featured_deals`");
      // Without this mark, endTransaction rolls the deletes back instead of committing them.
      super.setTransactionSuccessful();
    } finally {
      // Closes the transaction before the checkpoint so that the FULL checkpoint sees the
      // committed deletes.
      super.endTransaction();
      // Runs the FULL checkpoint so the committed changes are copied from the write-ahead log into
      // the main file. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so VACUUM is skipped while an outer
      // transaction is still open. Otherwise it rebuilds the file and releases the pages the
      // deletes left empty.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the tracker that records writes to the eight listed tables so that observers of those
   * tables are told about changes. Both maps are empty because this schema has no shadow tables
   * and no views.
   */
  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables in createAllTables exactly. A table missing here could
    // change without any observer being notified.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "previous_location_items","reward_cards","notifications","dashboard_widgets","places","dashboard_reward_status_progress","dashboard_reward_status_total","dashboard_carousel_featured_deals");
  }

  /**
   * Wraps a RoomOpenHelper around the platform helper. RoomOpenHelper receives the create, upgrade
   * and open events and forwards them to the delegate below. It also uses the two hash strings
   * passed after the delegate to check the identity hash stored in the file.
   */
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The delegate is built with version 9. RoomOpenHelper compares this number with the version
    // stored in the file to decide whether a migration path runs.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running this on a file that already holds some of
        // the tables leaves those tables and their rows untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `previous_location_items` (`previous_location_item_id` TEXT NOT NULL, `reference` TEXT, `title` TEXT, `epoch` INTEGER, PRIMARY KEY(`previous_location_item_id`))");
        // Only card_guid is NOT NULL. Every other column accepts null, which matches the false
        // notNull flags for reward_cards in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reward_cards` (`card_guid` TEXT NOT NULL, `card_type` TEXT, `media_url` TEXT, `description` TEXT, `number` TEXT, `raw_number` TEXT, `sign_up_url` TEXT, `isAutogenerated` INTEGER, `canBeAutogenerated` INTEGER, `internationalPhoneNumber` TEXT, `barcode_description` TEXT, `barcode_type` TEXT, `barcode_value` TEXT, `barcode_human_readable_value` TEXT, `link_label` TEXT, `link_url` TEXT, `status_text` TEXT, `status_url` TEXT, `status_type` TEXT, PRIMARY KEY(`card_guid`))");
        // The key here is in_app_notification_id. The column notification_id is an ordinary
        // nullable column and does not need to be unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`action` TEXT, `color_code` TEXT, `count` TEXT, `notification_id` TEXT, `header_text` TEXT, `image_icon_url` TEXT, `in_app_notification_id` TEXT NOT NULL, `info_text` TEXT, `reward_info_id` TEXT, `notification_type` TEXT, `service` TEXT, PRIMARY KEY(`in_app_notification_id`))");
        // Each row holds one BLOB keyed by an integer id. The database stores the bytes without
        // looking inside them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dashboard_widgets` (`blob` BLOB NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Every column is NOT NULL. radius, latitude and longitude are REAL, and user_at_location
        // is INTEGER. The validation below checks these exact types.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `places` (`place_id` INTEGER NOT NULL, `radius` REAL NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `user_at_location` INTEGER NOT NULL, PRIMARY KEY(`place_id`))");
        // Both reward status tables are keyed by reward_id, so a second insert with the same id
        // must replace the row or fail; it cannot add a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dashboard_reward_status_progress` (`reward_id` TEXT NOT NULL, `title` TEXT NOT NULL, `progress` INTEGER NOT NULL, `max` INTEGER NOT NULL, PRIMARY KEY(`reward_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dashboard_reward_status_total` (`reward_id` TEXT NOT NULL, `title` TEXT NOT NULL, `total` INTEGER NOT NULL, PRIMARY KEY(`reward_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dashboard_carousel_featured_deals` (`deal_id` TEXT NOT NULL, `image_url` TEXT NOT NULL, PRIMARY KEY(`deal_id`))");
        // room_master_table holds the identity hash that later opens compare with the expected
        // one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 overwrites the single row instead of adding a
        // second one. The string written here is the same first hash passed to RoomOpenHelper
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c12de60374affd4b17028258ba9dfcf0')");
      }

      // Drops the eight tables and then notifies each registered callback of the destructive
      // migration. room_master_table is not dropped here.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `previous_location_items`");
        _db.execSQL("DROP TABLE IF EXISTS `reward_cards`");
        _db.execSQL("DROP TABLE IF EXISTS `notifications`");
        _db.execSQL("DROP TABLE IF EXISTS `dashboard_widgets`");
        _db.execSQL("DROP TABLE IF EXISTS `places`");
        _db.execSQL("DROP TABLE IF EXISTS `dashboard_reward_status_progress`");
        _db.execSQL("DROP TABLE IF EXISTS `dashboard_reward_status_total`");
        _db.execSQL("DROP TABLE IF EXISTS `dashboard_carousel_featured_deals`");
        // mCallbacks may be null when no callback was registered, so it is checked before the
        // loop. The size is read once before iterating.
        if (VolatileDatabase_Impl.this.mCallbacks != null) {
          int _size = VolatileDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            VolatileDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only forwards the creation event to the registered callbacks. The tables from
      // createAllTables already exist by the time the callbacks receive it.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (VolatileDatabase_Impl.this.mCallbacks != null) {
          int _size = VolatileDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            VolatileDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters. mDatabase is set first, the invalidation tracker is then set up on that
      // same connection, and only after that do user callbacks run, so a callback that queries
      // through this database finds it ready.
      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        VolatileDatabase_Impl.this.mDatabase = _db;
        VolatileDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (VolatileDatabase_Impl.this.mCallbacks != null) {
          int _size = VolatileDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            VolatileDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Left empty; no step runs after a migration for this schema.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      // Removes any full-text-search sync triggers before migration steps run. Because
      // onPostMigrate is empty, none are put back afterwards.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks each table in turn by building the expected TableInfo and comparing it with the
      // layout read from the file. The first mismatch returns a failed result whose message names
      // the entity class and shows both layouts, and later tables are not checked. Only when all
      // eight tables match does the method return a valid result.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each map's initial capacity equals that table's column count; here it is four, for the
        // four columns of previous_location_items.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPreviousLocationItems = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        // Column arguments are the name, the SQL type, whether the column is NOT NULL, and its
        // position in the primary key: 1 for the single key column, 0 for the others.
        _columnsPreviousLocationItems.put("previous_location_item_id", new androidx.room.util.TableInfo.Column("previous_location_item_id", "TEXT", true, 1, null, 1));
        _columnsPreviousLocationItems.put("reference", new androidx.room.util.TableInfo.Column("reference", "TEXT", false, 0, null, 1));
        _columnsPreviousLocationItems.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPreviousLocationItems.put("epoch", new androidx.room.util.TableInfo.Column("epoch", "INTEGER", false, 0, null, 1));
        // Empty sets. If a foreign key or index were added on disk, the table would no longer
        // equal this expected info and validation would fail.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPreviousLocationItems = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPreviousLocationItems = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoPreviousLocationItems = new androidx.room.util.TableInfo("previous_location_items", _columnsPreviousLocationItems, _foreignKeysPreviousLocationItems, _indicesPreviousLocationItems);
        // Reads the table's current layout from the open file so it can be compared field by field
        // with the expected layout.
        final androidx.room.util.TableInfo _existingPreviousLocationItems = androidx.room.util.TableInfo.read(_db, "previous_location_items");
        // TableInfo equality covers columns, foreign keys and indices together, so a difference in
        // any one of them fails the check.
        if (! _infoPreviousLocationItems.equals(_existingPreviousLocationItems)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "previous_location_items(com.evrovia.allpointsrewards.model.database.PreviousLocationItem).\n"
                  + " Expected:\n" + _infoPreviousLocationItems + "\n"
                  + " Found:\n" + _existingPreviousLocationItems);
        }
        // Capacity 19 equals the number of columns reward_cards has in createAllTables. The map is
        // keyed by column name, so column order plays no part in the comparison.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRewardCards = new HashMap<String, androidx.room.util.TableInfo.Column>(19);
        _columnsRewardCards.put("card_guid", new androidx.room.util.TableInfo.Column("card_guid", "TEXT", true, 1, null, 1));
        _columnsRewardCards.put("card_type", new androidx.room.util.TableInfo.Column("card_type", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("media_url", new androidx.room.util.TableInfo.Column("media_url", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("number", new androidx.room.util.TableInfo.Column("number", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("raw_number", new androidx.room.util.TableInfo.Column("raw_number", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("sign_up_url", new androidx.room.util.TableInfo.Column("sign_up_url", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("isAutogenerated", new androidx.room.util.TableInfo.Column("isAutogenerated", "INTEGER", false, 0, null, 1));
        _columnsRewardCards.put("canBeAutogenerated", new androidx.room.util.TableInfo.Column("canBeAutogenerated", "INTEGER", false, 0, null, 1));
        _columnsRewardCards.put("internationalPhoneNumber", new androidx.room.util.TableInfo.Column("internationalPhoneNumber", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("barcode_description", new androidx.room.util.TableInfo.Column("barcode_description", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("barcode_type", new androidx.room.util.TableInfo.Column("barcode_type", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("barcode_value", new androidx.room.util.TableInfo.Column("barcode_value", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("barcode_human_readable_value", new androidx.room.util.TableInfo.Column("barcode_human_readable_value", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("link_label", new androidx.room.util.TableInfo.Column("link_label", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("link_url", new androidx.room.util.TableInfo.Column("link_url", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("status_text", new androidx.room.util.TableInfo.Column("status_text", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("status_url", new androidx.room.util.TableInfo.Column("status_url", "TEXT", false, 0, null, 1));
        _columnsRewardCards.put("status_type", new androidx.room.util.TableInfo.Column("status_type", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRewardCards = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRewardCards = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRewardCards = new androidx.room.util.TableInfo("reward_cards", _columnsRewardCards, _foreignKeysRewardCards, _indicesRewardCards);
        final androidx.room.util.TableInfo _existingRewardCards = androidx.room.util.TableInfo.read(_db, "reward_cards");
        if (! _infoRewardCards.equals(_existingRewardCards)) {
          return new RoomOpenHelper.ValidationResult(false, "reward_cards(com.evrovia.allpointsrewards.model.CardData).\n"
                  + " Expected:\n" + _infoRewardCards + "\n"
                  + " Found:\n" + _existingRewardCards);
        }
        // Eleven notification columns. Only in_app_notification_id is non-null and in the key,
        // matching the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsNotifications = new HashMap<String, androidx.room.util.TableInfo.Column>(11);
        _columnsNotifications.put("action", new androidx.room.util.TableInfo.Column("action", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("color_code", new androidx.room.util.TableInfo.Column("color_code", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("count", new androidx.room.util.TableInfo.Column("count", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("notification_id", new androidx.room.util.TableInfo.Column("notification_id", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("header_text", new androidx.room.util.TableInfo.Column("header_text", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("image_icon_url", new androidx.room.util.TableInfo.Column("image_icon_url", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("in_app_notification_id", new androidx.room.util.TableInfo.Column("in_app_notification_id", "TEXT", true, 1, null, 1));
        _columnsNotifications.put("info_text", new androidx.room.util.TableInfo.Column("info_text", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("reward_info_id", new androidx.room.util.TableInfo.Column("reward_info_id", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("notification_type", new androidx.room.util.TableInfo.Column("notification_type", "TEXT", false, 0, null, 1));
        _columnsNotifications.put("service", new androidx.room.util.TableInfo.Column("service", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysNotifications = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesNotifications = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoNotifications = new androidx.room.util.TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
        final androidx.room.util.TableInfo _existingNotifications = androidx.room.util.TableInfo.read(_db, "notifications");
        if (! _infoNotifications.equals(_existingNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "notifications(com.evrovia.allpointsrewards.model.InAppNotification).\n"
                  + " Expected:\n" + _infoNotifications + "\n"
                  + " Found:\n" + _existingNotifications);
        }
        // The two-column table holding the dashboard BLOBs is checked next.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDashboardWidgets = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        // blob is NOT NULL but has key position 0. The integer id is the only key column.
        _columnsDashboardWidgets.put("blob", new androidx.room.util.TableInfo.Column("blob", "BLOB", true, 0, null, 1));
        _columnsDashboardWidgets.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDashboardWidgets = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDashboardWidgets = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDashboardWidgets = new androidx.room.util.TableInfo("dashboard_widgets", _columnsDashboardWidgets, _foreignKeysDashboardWidgets, _indicesDashboardWidgets);
        final androidx.room.util.TableInfo _existingDashboardWidgets = androidx.room.util.TableInfo.read(_db, "dashboard_widgets");
        if (! _infoDashboardWidgets.equals(_existingDashboardWidgets)) {
          return new RoomOpenHelper.ValidationResult(false, "dashboard_widgets(com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsBlob).\n"
                  + " Expected:\n" + _infoDashboardWidgets + "\n"
                  + " Found:\n" + _existingDashboardWidgets);
        }
        // Every places column is NOT NULL, so every notNull flag is true. A single false flag
        // would fail against the table created above.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPlaces = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsPlaces.put("place_id", new androidx.room.util.TableInfo.Column("place_id", "INTEGER", true, 1, null, 1));
        _columnsPlaces.put("radius", new androidx.room.util.TableInfo.Column("radius", "REAL", true, 0, null, 1));
        _columnsPlaces.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPlaces.put("latitude", new androidx.room.util.TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsPlaces.put("longitude", new androidx.room.util.TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsPlaces.put("user_at_location", new androidx.room.util.TableInfo.Column("user_at_location", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPlaces = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPlaces = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoPlaces = new androidx.room.util.TableInfo("places", _columnsPlaces, _foreignKeysPlaces, _indicesPlaces);
        final androidx.room.util.TableInfo _existingPlaces = androidx.room.util.TableInfo.read(_db, "places");
        if (! _infoPlaces.equals(_existingPlaces)) {
          return new RoomOpenHelper.ValidationResult(false, "places(com.evrovia.allpointsrewards.model.database.Place).\n"
                  + " Expected:\n" + _infoPlaces + "\n"
                  + " Found:\n" + _existingPlaces);
        }
        // The progress table expects four non-null columns: reward_id as the key, title, and the
        // two INTEGER counters progress and max.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDashboardRewardStatusProgress = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsDashboardRewardStatusProgress.put("reward_id", new androidx.room.util.TableInfo.Column("reward_id", "TEXT", true, 1, null, 1));
        _columnsDashboardRewardStatusProgress.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDashboardRewardStatusProgress.put("progress", new androidx.room.util.TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsDashboardRewardStatusProgress.put("max", new androidx.room.util.TableInfo.Column("max", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDashboardRewardStatusProgress = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDashboardRewardStatusProgress = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDashboardRewardStatusProgress = new androidx.room.util.TableInfo("dashboard_reward_status_progress", _columnsDashboardRewardStatusProgress, _foreignKeysDashboardRewardStatusProgress, _indicesDashboardRewardStatusProgress);
        final androidx.room.util.TableInfo _existingDashboardRewardStatusProgress = androidx.room.util.TableInfo.read(_db, "dashboard_reward_status_progress");
        if (! _infoDashboardRewardStatusProgress.equals(_existingDashboardRewardStatusProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "dashboard_reward_status_progress(com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressEntity).\n"
                  + " Expected:\n" + _infoDashboardRewardStatusProgress + "\n"
                  + " Found:\n" + _existingDashboardRewardStatusProgress);
        }
        // Same layout as the progress table but with one counter, total, in place of progress and
        // max.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDashboardRewardStatusTotal = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsDashboardRewardStatusTotal.put("reward_id", new androidx.room.util.TableInfo.Column("reward_id", "TEXT", true, 1, null, 1));
        _columnsDashboardRewardStatusTotal.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsDashboardRewardStatusTotal.put("total", new androidx.room.util.TableInfo.Column("total", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDashboardRewardStatusTotal = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDashboardRewardStatusTotal = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDashboardRewardStatusTotal = new androidx.room.util.TableInfo("dashboard_reward_status_total", _columnsDashboardRewardStatusTotal, _foreignKeysDashboardRewardStatusTotal, _indicesDashboardRewardStatusTotal);
        final androidx.room.util.TableInfo _existingDashboardRewardStatusTotal = androidx.room.util.TableInfo.read(_db, "dashboard_reward_status_total");
        if (! _infoDashboardRewardStatusTotal.equals(_existingDashboardRewardStatusTotal)) {
          return new RoomOpenHelper.ValidationResult(false, "dashboard_reward_status_total(com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalEntity).\n"
                  + " Expected:\n" + _infoDashboardRewardStatusTotal + "\n"
                  + " Found:\n" + _existingDashboardRewardStatusTotal);
        }
        // The featured-deals table is the last one checked. Both of its columns are non-null TEXT,
        // and deal_id is the key.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsDashboardCarouselFeaturedDeals = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsDashboardCarouselFeaturedDeals.put("deal_id", new androidx.room.util.TableInfo.Column("deal_id", "TEXT", true, 1, null, 1));
        _columnsDashboardCarouselFeaturedDeals.put("image_url", new androidx.room.util.TableInfo.Column("image_url", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysDashboardCarouselFeaturedDeals = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesDashboardCarouselFeaturedDeals = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoDashboardCarouselFeaturedDeals = new androidx.room.util.TableInfo("dashboard_carousel_featured_deals", _columnsDashboardCarouselFeaturedDeals, _foreignKeysDashboardCarouselFeaturedDeals, _indicesDashboardCarouselFeaturedDeals);
        final androidx.room.util.TableInfo _existingDashboardCarouselFeaturedDeals = androidx.room.util.TableInfo.read(_db, "dashboard_carousel_featured_deals");
        if (! _infoDashboardCarouselFeaturedDeals.equals(_existingDashboardCarouselFeaturedDeals)) {
          return new RoomOpenHelper.ValidationResult(false, "dashboard_carousel_featured_deals(com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity).\n"
                  + " Expected:\n" + _infoDashboardCarouselFeaturedDeals + "\n"
                  + " Found:\n" + _existingDashboardCarouselFeaturedDeals);
        }
        // Reached only when all eight tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c12de60374affd4b17028258ba9dfcf0", "e51ede930c04907cb8ae4339ac4db4e7");
    // The platform helper takes its context and file name from the configuration. Its callback is
    // the RoomOpenHelper above, which is how the delegate methods get called.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _config = _builder.build();
    // The factory in the configuration picks the concrete SQLite helper. The helper returned here
    // is what getOpenHelper later yields, which clearAllTables relies on.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_config);
    return _helper;
  }
}
