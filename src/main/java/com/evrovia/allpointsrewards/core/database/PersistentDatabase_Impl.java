/*
 * Room database with two tables: zipline_instances, keyed by the pair (session_id, token), and
 * zipline_stores, keyed by an integer id with nullable name and address. Each DAO is created on
 * its first request and then reused; a lock keeps two threads from building two of them. The open
 * helper delegate creates the schema, checks the live tables against the expected columns on open,
 * and runs the registered RoomDatabase callbacks on create, open and destructive migration. The
 * invalidation tracker watches both tables, so changes made through the DAOs notify observers.
 */
package com.evrovia.allpointsrewards.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao;
import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao_Impl;
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao;
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PersistentDatabase_Impl extends PersistentDatabase {
    /**
     * Volatile, so a DAO set by one thread inside the lock is fully visible to threads that take
     * the lock-free fast path. It stays null until the first call.
     */
    private volatile ZiplineInstanceDao ziplineInstanceDao;
    private volatile ZiplineStoreDao ziplineStoreDao;

    @Override
    public ZiplineInstanceDao ziplineInstanceDao() {
        // Fast path once the DAO exists. The null check is repeated inside the lock because
        // another thread may have created the DAO between this check and taking the lock.
        if (this.ziplineInstanceDao != null) {
            return this.ziplineInstanceDao;
        }
        ZiplineInstanceDao ziplineInstanceDao;
        synchronized (this) {
            if (this.ziplineInstanceDao == null) {
                this.ziplineInstanceDao = new ZiplineInstanceDao_Impl(this);
            }
            // The result is copied to a local variable while the lock is still held, so the method
            // returns the same instance it saw inside the lock.
            ziplineInstanceDao = this.ziplineInstanceDao;
        }
        return ziplineInstanceDao;
    }

    @Override
    public ZiplineStoreDao ziplineStoreDao() {
        // Same lazy, double-checked creation as ziplineInstanceDao, guarded by the same lock on
        // this database.
        if (this.ziplineStoreDao != null) {
            return this.ziplineStoreDao;
        }
        ZiplineStoreDao ziplineStoreDao;
        synchronized (this) {
            if (this.ziplineStoreDao == null) {
                this.ziplineStoreDao = new ZiplineStoreDao_Impl(this);
            }
            ziplineStoreDao = this.ziplineStoreDao;
        }
        return ziplineStoreDao;
    }

    /**
     * Empties both tables in one transaction, as Room generates it; must not run on the main
     * thread.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `zipline_instances`");
            _db.execSQL("DELETE FROM `zipline_stores`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after endTransaction. VACUUM is skipped while an outer
            // transaction is still open, because SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only these two table names are tracked. The empty maps mean no shadow tables and no
        // views are involved.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), new String[]{"zipline_instances", "zipline_stores"});
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; a different stored version routes through migration or the destructive
        // drop in dropAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The composite key lets one session hold several tokens but rejects an exact
                // (session_id, token) pair stored twice.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `zipline_instances` (`session_id` TEXT NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`session_id`, `token`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `zipline_stores` (`zipline_store_id` INTEGER NOT NULL, `name` TEXT, `address` TEXT, PRIMARY KEY(`zipline_store_id`))");
                // room_master_table holds the schema identity hash. The literal written here is
                // the same as the first hash passed to RoomOpenHelper below, and the two must stay
                // equal for an existing database to open without a schema error.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '958d463f15a9ff79ef559652c7fc0632')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two data tables are dropped. Callbacks are told afterwards through
                // onDestructiveMigration so they can react to the lost rows.
                _db.execSQL("DROP TABLE IF EXISTS `zipline_instances`");
                _db.execSQL("DROP TABLE IF EXISTS `zipline_stores`");
                if (PersistentDatabase_Impl.this.mCallbacks != null) {
                    int _size = PersistentDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PersistentDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (PersistentDatabase_Impl.this.mCallbacks != null) {
                    int _size = PersistentDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PersistentDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and the invalidation tracker are set before the user
                // callbacks run, so those callbacks see a database that is already tracked.
                PersistentDatabase_Impl.this.mDatabase = _db;
                PersistentDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (PersistentDatabase_Impl.this.mCallbacks != null) {
                    int _size = PersistentDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PersistentDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration step. It removes Room's FTS sync triggers from the
                // database being migrated.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The Column arguments are the name, type, notNull, primary-key position, default
                // and origin. session_id is at position 1 and token at position 2, which matches
                // PRIMARY KEY(session_id, token). A column with position 0 is not part of the key.
                HashMap<String, TableInfo.Column> _columnsZiplineInstances = new HashMap(2);
                _columnsZiplineInstances.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, 1));
                _columnsZiplineInstances.put("token", new TableInfo.Column("token", "TEXT", true, 2, null, 1));
                TableInfo _infoZiplineInstances = new TableInfo("zipline_instances", _columnsZiplineInstances, new HashSet(0), new HashSet(0));
                TableInfo _existingZiplineInstances = TableInfo.read(_db, "zipline_instances");
                // zipline_instances is checked first; zipline_stores is compared only if it
                // matches. The first mismatch returns false with the expected and found table
                // descriptions, which Room reports as the schema error.
                if (_infoZiplineInstances.equals(_existingZiplineInstances)) {
                    HashMap<String, TableInfo.Column> _columnsZiplineStores = new HashMap(3);
                    _columnsZiplineStores.put("zipline_store_id", new TableInfo.Column("zipline_store_id", "INTEGER", true, 1, null, 1));
                    // name and address are declared nullable (notNull false), matching the CREATE
                    // TABLE statement, which has no NOT NULL on them.
                    _columnsZiplineStores.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                    _columnsZiplineStores.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                    TableInfo _infoZiplineStores = new TableInfo("zipline_stores", _columnsZiplineStores, new HashSet(0), new HashSet(0));
                    TableInfo _existingZiplineStores = TableInfo.read(_db, "zipline_stores");
                    if (!_infoZiplineStores.equals(_existingZiplineStores)) {
                        return new RoomOpenHelper.ValidationResult(false, "zipline_stores(com.evrovia.allpointsrewards.model.database.ZiplineStore).\n Expected:\n" + _infoZiplineStores + "\n Found:\n" + _existingZiplineStores);
                    }
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "zipline_instances(com.evrovia.allpointsrewards.model.database.ZiplineInstance).\n Expected:\n" + _infoZiplineInstances + "\n Found:\n" + _existingZiplineInstances);
            }
        }, "958d463f15a9ff79ef559652c7fc0632", "67e41508912f5e9e0ba2af20b8b97c23");
        // The SQLite helper takes the database name from the Room configuration and uses the
        // RoomOpenHelper above as its callback, so create, open and migrate events flow through
        // the delegate.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        builder.name(config.name);
        builder.callback(openHelper);
        return config.sqliteOpenHelperFactory.create(builder.build());
    }
}
