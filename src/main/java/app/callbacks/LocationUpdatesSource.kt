/*
 * Starts high-accuracy fused location updates for each subscriber, using the application instance
 * as context, and ties their lifetime to the subscription. It checks the fine-location permission
 * first, then registers a LocationUpdateCallback that pushes each fix to the emitter.
 */
package app.callbacks

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit

object LocationUpdatesSource : ObservableOnSubscribe<Location> {
    override fun subscribe(emitter: ObservableEmitter<Location>) {
        val application = AllPointRewardsApplication.getInstance()
        if (ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Throwing inside subscribe reaches the subscriber as onError, so no updates are
            // requested.
            throw Exception("location permission denied")
        }
        val client = LocationServices.getFusedLocationProviderClient(application)
        val locationUpdateCallback = LocationUpdateCallback(emitter, client)
        // The canceller is set before updates are requested, so a disposal at any later point
        // removes the callback.
        emitter.setCancellable(LocationUpdatesCanceller(client, locationUpdateCallback))
        // A null looper makes the callbacks use the subscribing thread's looper, which is the main
        // thread because getLocationMaybe subscribes there; updates arrive about every second, and
        // never faster than every 200 ms.
        client.requestLocationUpdates(
                LocationRequest().apply {
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                    interval = TimeUnit.SECONDS.toMillis(1)
                    fastestInterval = 200
                },
                locationUpdateCallback,
                null
            )
    }
}
