/*
 * Looks up single rows of the ZiplineStores table and stores them in bulk.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

/**
 * Database access object for Zipline stores
 */
@Dao
interface ZiplineStoreDao {
    /**
     * The Single errors instead of emitting when no store has this id.
     */
    @Query("SELECT * FROM ZiplineStores WHERE id = :id LIMIT 1")
    fun getStore(id: Int): Single<ZiplineStore>
    /**
     * Any store whose id is already present is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertZiplineStores(items: List<ZiplineStore>)

}
