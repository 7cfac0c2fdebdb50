/*
 * Reads the most recent location entries and records new ones.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

/**
 * Database access object for previously used location items
 */
@Dao
interface PreviousLocationItemDao {
    /**
     * Sorts by largest Epoch first and keeps at most count rows; an empty table gives an empty
     * list.
     */
    @Query("SELECT * FROM PreviousLocationItem ORDER BY Epoch DESC LIMIT :count")
    fun getLatestItems(count: Int): Single<List<PreviousLocationItem>>
    /**
     * Saving an id that is already stored replaces that row, so it is re-ranked by its new epoch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocationItem(item: PreviousLocationItem)

}
