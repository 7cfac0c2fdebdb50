/*
 * Rebuilds the app's geofence registrations and blocks the calling thread until the work is done.
 * It first removes any master and place fences that were registered earlier. It then registers the
 * master fence against one broadcast receiver and the database places against another, and finally
 * requests a fresh location. Two process-wide PendingIntent fields record what is currently
 * registered, so the next run can remove it first. All steps share one retry loop, so a failure
 * repeats every removal and add in the same order.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.util.Log
import app.callbacks.getLocationMaybe
import app.geofence.loadMasterGeofence
import app.geofence.SimpleGeofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofenceDBFenceBroadcastReceiver
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofencePlaceFenceBroadcastReceiver
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.tasks.await
import java.util.concurrent.TimeUnit

/**
 * Non-null only after addMasterGeofence's add succeeded and before a later removal succeeds; read
 * and written only by the functions below.
 */
private var masterPendingIntent: PendingIntent? = null
private var placesPendingIntent: PendingIntent? = null

/**
 * runBlocking holds the caller's thread for the whole run, including the 10-second retry delays.
 */
fun Context.addGeofences() = runBlocking {
    val geofencingClient = LocationServices.getGeofencingClient(this@addGeofences)

    var addAttempts = 0
    // Up to 3 attempts, 10 seconds apart: with all failing, the third exception is logged and
    // rethrown to the caller, after roughly 20 seconds of waiting in total.
    while(true) {
        try {
            addAttempts++
            removePreviousMasterGeofence(geofencingClient)
            removePreviousPlaces(geofencingClient)
            addMasterGeofence(this@addGeofences, geofencingClient)
            addSimpleGeofences(this@addGeofences, geofencingClient, getDatabaseGeofences())
            // Runs only after every fence was added, and its failures are swallowed, so it never
            // causes a retry.
            updateAppLocation()
            break

        } catch (e: Exception) {
            if (addAttempts >= 3) {
                logError(e)
                throw e
            }
            delay(TimeUnit.SECONDS.toMillis(10L))
        }
    }
}

/**
 * Any error from the location Maybe, including having no location, is only logged at debug level.
 */
private suspend fun updateAppLocation() {
    try {
        // ignoreElement() drops the emitted location, only completion is awaited
        AllPointRewardsApplication.getInstance().getLocationMaybe().ignoreElement().await()
    } catch (e: Throwable) {
        Log.d("AddGeofencesService", "Geo: updateAppLocation(); Unable to grab location")
    }
}

private suspend fun removePreviousMasterGeofence(geofencingClient: GeofencingClient) {
    // Returns early when no master fence is recorded as registered.
    val masterPendingIntentNonNull = masterPendingIntent ?: return

    try {
        geofencingClient.removeGeofences(masterPendingIntentNonNull).await()
        // Cleared only on a successful removal; if removal fails, the intent stays recorded and
        // the next run tries to remove it again.
        masterPendingIntent = null
    } catch (e: Throwable) {
        logError(e)
    }
}

private suspend fun removePreviousPlaces(geofencingClient: GeofencingClient) {
    val placesPendingIntentNonNull = placesPendingIntent ?: return

    try {
        geofencingClient.removeGeofences(placesPendingIntentNonNull).await()
        placesPendingIntent = null
    } catch (e: Throwable) {
        logError(e)
    }
}

/**
 * Room's empty-result error becomes an empty list, while any other error propagates into the retry
 * loop of addGeofences.
 */
private suspend fun getDatabaseGeofences() : List<SimpleGeofence> {
    return AllPointRewardsApplication.getInstance().volatileDatabase.placesDao()
        .getPlaces()
        .map(PlaceGeofenceMapper)
        .onErrorResumeNext(RoomErrorFallback)
        .await()
}

private suspend fun addSimpleGeofences(context: Context, geofencingClient: GeofencingClient, places: List<SimpleGeofence>) {
    // With no places there is nothing to register, so nothing is recorded for later removal.
    if (places.isEmpty()) {
        placesPendingIntent = null
        return
    }

    val intent = GeofencePlaceFenceBroadcastReceiver.createIntent(context)

    //FLAG_UPDATE_CURRENT ensures that the previously added pending intent is reused
    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

    geofencingClient.addGeofences(toGeofencingRequest(places), pendingIntent).await()
    // Recorded only after the add succeeds, so a failed add leaves the field unchanged for the
    // retry's removal step.
    placesPendingIntent = pendingIntent
}

@SuppressLint("MissingPermission")
private suspend fun addMasterGeofence(context: Context, geofencingClient: GeofencingClient) {
    val masterGeofence = loadMasterGeofence()
    // With no master fence stored, registration is skipped and the recorded intent is cleared.
    if (masterGeofence == null) {
        masterPendingIntent = null
        return
    }

    val intent = GeofenceDBFenceBroadcastReceiver.createIntent(context)

    //FLAG_UPDATE_CURRENT ensures that the previously added pending intent is reused
    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

    val geofencingRequest = GeofencingRequest.Builder()
        .apply {
            addGeofence(masterGeofence.toGoogleGeofence())
        }
        .build()

    geofencingClient.addGeofences(geofencingRequest, pendingIntent).await()
    masterPendingIntent = pendingIntent
}

/**
 * Builds a single request holding every place fence; addSimpleGeofences never passes an empty list
 * here.
 */
private fun toGeofencingRequest(geofences: List<SimpleGeofence>): GeofencingRequest {
    val builder = GeofencingRequest.Builder()
        .apply {
            for(geofence in geofences)
                addGeofence(geofence.toGoogleGeofence())
        }

    return builder.build()
}
