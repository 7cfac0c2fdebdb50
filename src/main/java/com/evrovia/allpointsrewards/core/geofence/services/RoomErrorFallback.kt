/*
 * Error handler for the places query: Room's EmptyResultSetException becomes an empty list, so no
 * place fences are added, while any other error is re-emitted unchanged and reaches the retry
 * loop.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import androidx.room.EmptyResultSetException
import app.geofence.SimpleGeofence
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object RoomErrorFallback : Function<Throwable, SingleSource<out List<SimpleGeofence>>> {

    override fun apply(error: Throwable): SingleSource<out List<SimpleGeofence>> {

        return if(error is EmptyResultSetException)
            Single.just(emptyList())
        else Single.error(error)

    }
}
