/*
 * Holds the fields of one circular geofence and converts them to a Play Services Geofence.
 */
package app.geofence

import com.google.android.gms.location.Geofence

class SimpleGeofence(
        private val geofenceId: Long,
        private val latitude: Double,
        private val longitude: Double,
        private val radius: Float,
        private val expirationDuration: Long,
        private val transitionTypes: Int
) {

    /**
     * Builds a new Geofence on each call; the numeric id becomes the string request id.
     */
    fun toGoogleGeofence(): Geofence =
            Geofence.Builder().let { builder ->
                builder.setRequestId(geofenceId.toString())
                // Takes a bitmask of Geofence transition flags, passed through unchanged.
                builder.setTransitionTypes(transitionTypes)
                builder.setCircularRegion(latitude, longitude, radius)
                // Takes the duration in milliseconds; Geofence.NEVER_EXPIRE means the geofence
                // never expires.
                builder.setExpirationDuration(expirationDuration)
                // A responsiveness of 0 milliseconds asks for transition alerts as soon as
                // possible.
                builder.setNotificationResponsiveness(0)
                builder.build()
            }
}
