/*
 * Feeds fused-provider location results into an Observable emitter, sending the newest location of
 * each batch. When the provider reports location as unavailable, it unregisters itself and
 * completes the stream.
 */
package app.callbacks

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import io.reactivex.ObservableEmitter

class LocationUpdateCallback(private val emitter: ObservableEmitter<Location>, private val client: FusedLocationProviderClient) :
    LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        emitter.onNext(result.lastLocation!!)
    }

    override fun onLocationAvailability(availability: LocationAvailability) {
        if (!availability.isLocationAvailable) {
            client.removeLocationUpdates(this)
            // Completing here ends getLocationMaybe's collection window before its timeout, so
            // reduce emits the best fix seen so far or nothing.
            emitter.onComplete()
        }
    }
}
