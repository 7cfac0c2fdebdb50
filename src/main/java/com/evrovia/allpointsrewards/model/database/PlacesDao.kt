/*
 * Maintains the Places table: bulk inserts that replace on conflict, clearing, lookups, and
 * updates of each place's userAtLocation flag.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

/**
 * Database access object for the places in the geofence
 */
@Dao
interface PlacesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPlaces(items: List<Place>)
    /**
     * Deletes every row but keeps the table, and returns how many rows were removed.
     */
    @Query("DELETE FROM Places")
    fun dropTable(): Int
    /**
     * The Single errors instead of emitting when no place has this id.
     */
    @Query("SELECT * FROM Places WHERE id = :id LIMIT 1")
    fun getPlaceById(id: Long): Single<Place>
    @Query("SELECT * FROM Places")
    fun getPlaces(): Single<List<Place>>
    /**
     * Changes only the matching row; an unknown id leaves the table as it is.
     */
    @Query("UPDATE Places SET userAtLocation = :userAtLocation WHERE id = :id")
    fun setPlaceUserLocationStatus(id: Long, userAtLocation: Boolean)
    @Query("UPDATE Places SET userAtLocation = false")
    fun resetAllUserAtLocations()

}
