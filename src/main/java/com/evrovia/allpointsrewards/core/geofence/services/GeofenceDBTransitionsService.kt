/*
 * A short-lived foreground service that receives the geofencing intent for the master geofence. On
 * an exit transition it reschedules the database sync worker. start() wraps the original intent as
 * EXTRA_INTENT under a fixed action. onStartCommand() enters the foreground, unpacks and handles
 * that intent, then stops itself.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.evrovia.allpointsrewards.view.logError
import java.io.IOException

/*
* Handles transitions of the on device database sync geofence.
* Exiting it schedules the database sync job.
*/

class GeofenceDBTransitionsService : Service() {

    companion object {
        fun start(context: Context, geofencingIntent: Intent) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, GeofenceDBTransitionsService::class.java)
                    .putExtra(Intent.EXTRA_INTENT, geofencingIntent)
                    .setAction("com.evrovia.allpointsrewards.core.geofence.services.GeofenceDBTransitionsService.action.TRIGGER")
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs before anything else because a service started with startForegroundService is
        // expected to enter the foreground promptly, even when the intent is ignored.
        startNearbyForeground()

        if (intent != null && intent.action == "com.evrovia.allpointsrewards.core.geofence.services.GeofenceDBTransitionsService.action.TRIGGER") {
            handleGeofenceEvent(intent.getParcelableExtra(Intent.EXTRA_INTENT))
        }

        // Handling is synchronous, so the service stops right away. START_NOT_STICKY keeps the
        // system from restarting it after it is killed.
        stopSelf()
        return START_NOT_STICKY
    }

    /**
     * Schedules the database sync job to sync places and add them to geofences.
     */
    private fun handleGeofenceEvent(geofencingIntent: Intent?) {
        try {
            val event = GeofencingEvent.fromIntent(geofencingIntent)

            val mockLocation = event?.triggeringLocation

            val geofenceTransition = event?.geofenceTransition

            // Branches are checked in order: a null event or an error is dropped, then a
            // mock-provider location is ignored before the transition is read. Enter and dwell do
            // nothing, and only exit schedules the sync.
            when {
                event == null -> {
                    ""
                }
                event.hasError() -> {
                    val errorMessage = "Geo: handleDBEvent(); GeofenceEvent hasError ${event.errorCode}"
                }
                mockLocation != null && mockLocation.isFromMockProvider -> {}
                geofenceTransition != null && geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> {}
                geofenceTransition != null && geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL -> {}
                geofenceTransition != null && geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT -> {

                    DatabaseSyncAndAddGeofencesWorker.schedulePeriodicSync()
                }
            }

        } catch (e: Throwable) {
            // IOExceptions are not logged, while other throwables are. None is rethrown, so
            // onStartCommand() still reaches stopSelf().
            if (e !is IOException) e.logError()
            val errorMessage = "Geo: handleDBEvent(); Error Occurred $e"
        }
    }

}
