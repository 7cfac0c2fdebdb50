/*
 * Handles geofence transitions that startTrigger forwards in a wrapped intent, running each
 * start's work in its own coroutine on the IO dispatcher. On exits it clears the place-presence
 * flag in the local places database. On entries it sets that flag, logs an analytics event when
 * the place name can be found and posts a notification request to a web service, unless a
 * server-set pause is still running. pendingCount is shared between onStartCommand and the
 * main-looper callbacks, and the service stops itself once every started job has finished.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import androidx.core.content.ContextCompat
import app.contract.NoOpHandler
import app.either.Either
import app.prefs.AppPreferences
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.JsonSyntaxException
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import com.evrovia.allpointsrewards.model.NotificationResponse
import com.evrovia.allpointsrewards.view.fetchUrlText
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.ontherun.R
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class GeofencePlaceTransitionsService : Service() {
    /**
     * Counts started jobs that have not yet finished; it is only read or changed on the main
     * thread, either in onStartCommand or in callbacks posted to mainLooper.
     */
    private var pendingCount = 0

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "Geo: onStartCommand(); $startId"

        startNearbyForeground()

        // Incremented before the coroutine is launched, to match the single decrement that each
        // job posts when it ends.
        pendingCount++
        GlobalScope.launch(Dispatchers.IO) {
            // A null intent or any other action skips handling but still reaches the decrement
            // below, so the service can still stop.
            if (intent?.action == "com.evrovia.allpointsrewards.core.geofence.services.GeofencePlaceTransitionsService.action.TRIGGER") {
                handlePlaceEvent(intent.getParcelableExtra("android.intent.extra.INTENT"))
            }
            // With two overlapping starts, the count goes 1 then 2; the first finish drops it to 1
            // and the second to 0, which calls stopSelf.
            Handler(mainLooper).post {
                pendingCount--
                if (pendingCount == 0) {
                    stopSelf()
                }
            }
        }

        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Unwraps the original geofencing intent and ignores events that have errors, no location, a
     * mock location or a dwell transition.
     */
    private suspend fun handlePlaceEvent(intent: Intent?) {
        try {
            val fe = GeofencingEvent.fromIntent(intent)
            val loc = fe?.triggeringLocation
            val transition = fe?.geofenceTransition

            if (fe == null) return
            else if (fe.hasError()) {
                "Geo: handlePlaceEvent(); GeofenceEvent hasError " + fe.errorCode
                return
            }
            else if (loc == null || loc.isFromMockProvider) return
            else if (transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // Dwell transitions are not handled
                return
            }
            else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // Request IDs that are not integers are dropped, so "42" becomes 42 and "abc" is
                // skipped.
                fe.triggeringGeofences.map { it.requestId.toIntOrNull() }.filterNotNull().forEach { placeId ->
                    "Geo: handlePlaceEvent(); $placeId Exited"

                    markPlaceExited(placeId) // Record exit
                }
            }
            else if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                fe.triggeringGeofences.map { it.requestId.toIntOrNull() }.filterNotNull().forEach { placeId ->
                    "Geo: handlePlaceEvent(); $placeId Entered"

                    markPlaceEntered(placeId)

                    "Geo: handlePlaceEvent(); sendNotificationRequest($placeId, $loc)"

                    NoOpHandler().performNoOp()

                    // A failed lookup only skips the analytics event
                    val placeName = try {
                        // await suspends this IO coroutine until the DAO Single emits; a lookup
                        // error becomes a null name.
                        getPlaceNameAsync(placeId).await()
                    } catch (e: Exception) {
                        null
                    }

                    placeName?.let {
                        logPlaceRegionEntered(placeId, it)
                    }

                    // Sent even when the name lookup failed, using the triggering location for all
                    // geofences in the batch.
                    sendPlaceNotification(
                        loginId = LoginId.current()?.value,
                        placeId = placeId,
                        latitude = loc.latitude,
                        longitude = loc.longitude,
                        retailerId = this@GeofencePlaceTransitionsService.retailerValue(),
                        appVersion = "6.12.0",
                        deviceToken = AppPreferences.syncedPushToken
                    )
                }
            }
        } catch (t: Throwable) {
            // Any throwable stops the remaining geofences in the batch; only errors that are not
            // IOExceptions are reported through logError.
            if (t !is IOException) {
                t.logError()
            }
            "Geo: handlePlaceEvent(); Error Occurred $t"
        }
    }

    /**
     * Maps the place row returned by the DAO Single to its name.
     */
    private fun getPlaceNameAsync(placeId: Int): Single<String> =
        AllPointRewardsApplication.instance.volatileDatabase.placesDao().getPlaceById(placeId.toLong())
            .map { it.name }

    private fun logPlaceRegionEntered(placeId: Int, placeName: String) {
        // Log MixPanel event for analytics
        MixpanelEvent.PlaceRegionEntered.send(
            mapOf(
                "Place ID" to placeId,
                "Place Name" to placeName
            )
        )
        // Flushes right after sending so the event is pushed without waiting for a later batch.
        getMixpanel(this).flush()
    }

    private fun sendPlaceNotification(loginId: String?, placeId: Int, latitude: Double, longitude: Double, retailerId: String?, appVersion: String, deviceToken: String?) {
        val prefs = AllPointRewardsApplication.instance.globalSharedPreferences
        // The preference holds an epoch-millisecond deadline with a default of 0; while the
        // current time is before it, no request is made.
        if (System.currentTimeMillis() < prefs.getLong(getString(R.string.pref_drop_send_notification_until), 0)) {
            return
        }

        val uri = Uri.parse("https://ws.service-host.example/").buildUpon()
            .appendPath("ComponentsService.svc")
            .appendPath("SendNotification")
            .build()

        val requestBody = toJson(mapOf(
            "LoginId" to loginId,
            "PlaceId" to placeId,
            "Latitude" to latitude,
            "Longitude" to longitude,
            "AppRetailerId" to retailerId,
            "OSType" to getString(R.string.OS),
            "AppVersion" to appVersion,
            "DeviceToken" to deviceToken)).toRequestBody("application/json; charset=utf-8".toMediaType())

        // Left only prints the error and leaves the pause unchanged; Right parses the response
        // body.
        when (val result = fetchUrlText(uri, requestBody)) {
            is Either.Left -> result.value.printStackTrace()
            is Either.Right -> {
                val body = result.value

                // If parsing fails, resp stays null and no pause is stored; for example,
                // DebounceSeconds = 300 at time T stores T + 300000, so calls before then return
                // early.
                var resp: NotificationResponse? = null
                try {
                    resp = gsonInstance.fromJson(body, NotificationResponse::class.java)
                } catch (error: JsonSyntaxException) {
                    error.printStackTrace()

                    logError("uri: {$uri} requestBody: {$requestBody} body: {$body}")
                    error.logError()
                }

                // The server may ask to pause further notifications for a while
                resp?.DebounceSeconds?.toLong()?.let { until ->
                    prefs.edit()
                        .putLong(getString(R.string.pref_drop_send_notification_until), System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(until))
                        .apply()

                    "Geo: sendNotification(); set debounce to $until seconds"
                }
            }
        }
    }

    /**
     * Marks the user as inside this place, with the ID widened to Long for the DAO.
     */
    private fun markPlaceEntered(placeId: Int) {
        AllPointRewardsApplication.instance.volatileDatabase.placesDao()
            .setPlaceUserLocationStatus(placeId.toLong(), true)
    }

    /**
     * Clears the inside flag for this place, the counterpart of markPlaceEntered.
     */
    private fun markPlaceExited(placeId: Int) {
        AllPointRewardsApplication.instance.volatileDatabase.placesDao()
            .setPlaceUserLocationStatus(placeId.toLong(), false)
    }

    companion object {
        /**
         * Wraps the geofence intent as an extra under the action that onStartCommand checks for,
         * and starts the service in the foreground through ContextCompat.
         */
        fun startTrigger(context: Context, geofenceIntent: Intent) {
            ContextCompat.startForegroundService(context, geofenceIntent.let { intent ->
                Intent(context, GeofencePlaceTransitionsService::class.java)
                    .putExtra("android.intent.extra.INTENT", intent)
                    .setAction("com.evrovia.allpointsrewards.core.geofence.services.GeofencePlaceTransitionsService.action.TRIGGER")
            })
        }
    }
}
