/*
 * Turns database Place rows into SimpleGeofence values and serves as the map step of the places
 * query in getDatabaseGeofences. Each place keeps its id, latitude, longitude and radius
 * (converted to Float), never expires and reports both enter and exit transitions.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import app.geofence.SimpleGeofence
import com.google.android.gms.location.Geofence
import com.evrovia.allpointsrewards.model.database.Place
import io.reactivex.functions.Function

internal object PlaceGeofenceMapper : Function<List<Place>, List<SimpleGeofence>> {

    override fun apply(places: List<Place>): List<SimpleGeofence> {
        // Presized to the input, so an empty query result simply yields an empty list.
        val list = ArrayList<SimpleGeofence>(places.size)

        for(place in places) {
            val geofence = SimpleGeofence(
                place.id,
                place.latitude,
                place.longitude,
                place.radius.toFloat(),
                Geofence.NEVER_EXPIRE,
                Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT
            )

            list += geofence
        }

        return list
    }
}
