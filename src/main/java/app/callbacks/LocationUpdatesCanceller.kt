/*
 * Unregisters the update callback from the fused client when the Observable it is set on is
 * disposed or cancelled.
 */
package app.callbacks

import com.google.android.gms.location.FusedLocationProviderClient
import io.reactivex.functions.Cancellable

class LocationUpdatesCanceller(private val client: FusedLocationProviderClient, private val callback: LocationUpdateCallback) :
    Cancellable {
    override fun cancel() {
        client.removeLocationUpdates(callback)
    }
}
