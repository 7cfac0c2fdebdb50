/*
 * Places table row for a geofenced area: its centre, radius and whether the user is currently
 * inside it.
 */
package com.evrovia.allpointsrewards.model.database

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Geofenced place entity
 */
@Entity(tableName = "Places")
data class Place(
    @PrimaryKey
    var id: Long,
    var radius: Double,
    var name: String,
    var latitude: Double,
    var longitude: Double,
    var userAtLocation: Boolean
) {
    /**
     * Not stored by Room, so every loaded row has null here until it is set.
     */
    @Ignore
    var distance: Double? = null
}
