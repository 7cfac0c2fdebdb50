package com.evrovia.allpointsrewards.core.database;

import androidx.room.h_2;
import androidx.room.k_2;
import androidx.room.m_2;
import androidx.room.w.f_2;

import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao;
import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao_Impl;
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao;
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database with two tables; DAOs are created lazily on first request.
 */
public final class PersistentDatabase_Impl extends PersistentDatabase {
    private volatile ZiplineInstanceDao ziplineInstanceDao;
    private volatile ZiplineStoreDao ziplineStoreDao;

    @Override
    public ZiplineInstanceDao ziplineInstanceDao() {
        // Fast path without locking; the volatile field guarantees a fully built DAO is seen.
        if (this.ziplineInstanceDao != null) {
            return this.ziplineInstanceDao;
        }
        ZiplineInstanceDao ziplineInstanceDao;
        // Locks on the database itself so concurrent first calls create exactly one DAO.
        synchronized (this) {
            if (this.ziplineInstanceDao == null) {
                this.ziplineInstanceDao = new ZiplineInstanceDao_Impl(this);
            }
            ziplineInstanceDao = this.ziplineInstanceDao;
        }
        return ziplineInstanceDao;
    }

    @Override
    public ZiplineStoreDao ziplineStoreDao() {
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

    @Override
    protected h_2 e() {
        // Lists the tables observed for invalidation; the empty maps mean no views or shadow
        // tables.
        return new h_2(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), new String[]{"zipline_instances", "zipline_stores"});
    }

    @Override
    protected g.w.a.c a(androidx.room.a config) {
        // Schema version 1; a different stored version routes through migration or the destructive
        // drop in b.
        m_2 openHelper = new m_2(config, new m_2.a(1) {
            @Override
            public void a(g.w.a.b _db) {
                _db.b("CREATE TABLE IF NOT EXISTS `zipline_instances` (`session_id` TEXT NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`session_id`, `token`))");
                _db.b("CREATE TABLE IF NOT EXISTS `zipline_stores` (`zipline_store_id` INTEGER NOT NULL, `name` TEXT, `address` TEXT, PRIMARY KEY(`zipline_store_id`))");
                // The master table stores the identity hash so a schema change without a version
                // bump is detected on open.
                _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed below, or opening fails with an
                // integrity error.
                _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '958d463f15a9ff79ef559652c7fc0632')");
            }

            @Override
            public void b(g.w.a.b _db) {
                // Destructive path: drops both tables, then lets registered callbacks react.
                _db.b("DROP TABLE IF EXISTS `zipline_instances`");
                _db.b("DROP TABLE IF EXISTS `zipline_stores`");
                if (PersistentDatabase_Impl.this.h != null) {
                    int _size = PersistentDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((k_2.b) PersistentDatabase_Impl.this.h.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void c(g.w.a.b _db) {
                if (PersistentDatabase_Impl.this.h != null) {
                    int _size = PersistentDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((k_2.b) PersistentDatabase_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(g.w.a.b _db) {
                // The open database is stored before callbacks run so they can use it.
                PersistentDatabase_Impl.this.a_4 = _db;
                PersistentDatabase_Impl.this.a(_db);
                if (PersistentDatabase_Impl.this.h != null) {
                    int _size = PersistentDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((k_2.b) PersistentDatabase_Impl.this.h.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(g.w.a.b _db) {
            }

            @Override
            public void f(g.w.a.b _db) {
                // Removes leftover temporary tables from an interrupted earlier migration.
                androidx.room.w.c.a(_db);
            }

            @Override
            protected m_2.b g(g.w.a.b _db) {
                // Expected columns must match the on-disk table exactly, including primary-key
                // positions (session_id 1, token 2).
                HashMap<String, f_2.a> _columnsZiplineInstances = new HashMap(2);
                _columnsZiplineInstances.put("session_id", new f_2.a("session_id", "TEXT", true, 1, null, 1));
                _columnsZiplineInstances.put("token", new f_2.a("token", "TEXT", true, 2, null, 1));
                f_2 _infoZiplineInstances = new f_2("zipline_instances", _columnsZiplineInstances, new HashSet(0), new HashSet(0));
                f_2 _existingZiplineInstances = f_2.a(_db, "zipline_instances");
                if (_infoZiplineInstances.equals(_existingZiplineInstances)) {
                    HashMap<String, f_2.a> _columnsZiplineStores = new HashMap(3);
                    _columnsZiplineStores.put("zipline_store_id", new f_2.a("zipline_store_id", "INTEGER", true, 1, null, 1));
                    // Primary-key position 0 marks a column outside the key; these two are
                    // nullable.
                    _columnsZiplineStores.put("name", new f_2.a("name", "TEXT", false, 0, null, 1));
                    _columnsZiplineStores.put("address", new f_2.a("address", "TEXT", false, 0, null, 1));
                    f_2 _infoZiplineStores = new f_2("zipline_stores", _columnsZiplineStores, new HashSet(0), new HashSet(0));
                    f_2 _existingZiplineStores = f_2.a(_db, "zipline_stores");
                    if (!_infoZiplineStores.equals(_existingZiplineStores)) {
                        // Returning a failure with expected and found schema makes Room reject the
                        // database instead of reading mismatched columns.
                        return new m_2.b(false, "zipline_stores(com.evrovia.allpointsrewards.model.database.ZiplineStore).\n Expected:\n" + _infoZiplineStores + "\n Found:\n" + _existingZiplineStores);
                    }
                    return new m_2.b(true, null);
                }
                return new m_2.b(false, "zipline_instances(com.evrovia.allpointsrewards.model.database.ZiplineInstance).\n Expected:\n" + _infoZiplineInstances + "\n Found:\n" + _existingZiplineInstances);
            }
        }, "958d463f15a9ff79ef559652c7fc0632", "67e41508912f5e9e0ba2af20b8b97c23");
        g.w.a.c.b.a builder = g.w.a.c.b.a(config.b);
        builder.a(config.c);
        builder.a(openHelper);
        return config.a.a(builder.a());
    }
}
