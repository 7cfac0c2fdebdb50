package com.evrovia.allpointsrewards.core.geofence.services

import androidx.room.EmptyResultSetException
import app.geofence.SimpleGeofence
import l.c.b0
import l.c.g0.h_2
import l.c.x

internal object RoomErrorFallback : h_2<Throwable, b0<out List<SimpleGeofence>>> {

    override fun apply(error: Throwable): b0<out List<SimpleGeofence>> {

        // A query with no rows becomes an empty list, so the caller registers no place fences
        // instead of failing; any other error still propagates and counts toward the retries.
        return if(error is EmptyResultSetException)
            x.b(emptyList())
        else x.a(error)

    }
}
