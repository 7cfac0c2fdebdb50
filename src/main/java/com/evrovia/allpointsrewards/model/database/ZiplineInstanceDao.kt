/*
 * Lists the stored session id and token rows and saves new ones.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

/**
 * Database access object for Zipline instances
 */
@Dao
interface ZiplineInstanceDao {
    /**
     * Emits every row; an empty table gives an empty list, not an error.
     */
    @Query("SELECT * FROM ZiplineInstances")
    fun getAll(): Single<List<ZiplineInstance>>
    /**
     * A row whose sessionId is already stored has its token replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertZiplineInstance(item: ZiplineInstance)

}
