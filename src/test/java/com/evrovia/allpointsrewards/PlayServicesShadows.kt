package com.evrovia.allpointsrewards

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The Google Play services a phone has and Robolectric's device lacks, for `@Config(shadows = ...)`: services
 * present, location settings on, and the fused location provider giving the device's GPS fix (set by [AppHost]).
 */
object PlayServicesShadows {
    @Implements(GoogleApiAvailability::class)
    class Availability {
        @Implementation fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
        @Implementation fun isGooglePlayServicesAvailable(context: Context, version: Int): Int = ConnectionResult.SUCCESS
    }

    @Implements(FusedLocationProviderClient::class)
    class FusedLocation {
        @Implementation fun getLastLocation(): Task<Location> = Tasks.forResult(fix())

        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
            fix()?.let { Handler(looper ?: Looper.getMainLooper()).post { callback.onLocationResult(LocationResult.create(listOf(it))) } }
            return Tasks.forResult(null)
        }

        @Implementation fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Tasks.forResult(null)

        /** The GPS's last fix, stamped now, as a live fix would be. */
        private fun fix(): Location? = (RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { Location(it).apply { time = System.currentTimeMillis() } }
    }

    @Implements(SettingsClient::class)
    class Settings {
        @Implementation fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
            Tasks.forResult(LocationSettingsResponse())
    }

    /** Geofencing: Play services takes the app's fences (and would report their transitions to its receivers). */
    @Implements(GeofencingClient::class)
    class Geofencing {
        @Implementation fun addGeofences(request: GeofencingRequest, intent: PendingIntent): Task<Void> = Tasks.forResult(null)
        @Implementation fun removeGeofences(intent: PendingIntent): Task<Void> = Tasks.forResult(null)
    }
}
