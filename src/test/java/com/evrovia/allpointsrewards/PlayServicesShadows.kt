/*
 * Replaces the Play services entry points the app calls, so they answer as they would on a phone
 * with the services present. Availability checks report SUCCESS, settings checks succeed, and
 * location calls read the last GPS fix from the device's LocationManager. Geofences the app adds
 * are kept per receiver class together with their PendingIntent; report builds a transition's
 * extras and sends that intent. FirebaseInstanceId hands out a single token, built from the
 * device's ANDROID_ID, until it is deleted, and its instance is made without running a
 * constructor. The Resetter methods clear this shared state between tests.
 */
package com.evrovia.allpointsrewards

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings.Secure
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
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
import com.google.firebase.iid.FirebaseInstanceId
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.concurrent.ConcurrentHashMap

/**
 * The Google Play services a phone has and Robolectric's device lacks (src/test/resources/robolectric.properties names
 * them for every run): services present, location settings on, the fused location provider giving the device's GPS fix
 * (set by [AppHost]), geofencing, and Firebase's instance id handing out the device's push token.
 */
object PlayServicesShadows {
    @Implements(GoogleApiAvailability::class)
    class Availability {
        /**
         * Both overloads report SUCCESS, whatever version is asked for.
         */
        @Implementation fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
        @Implementation fun isGooglePlayServicesAvailable(context: Context, version: Int): Int = ConnectionResult.SUCCESS
    }

    @Implements(FusedLocationProviderClient::class)
    class FusedLocation {
        /**
         * When no GPS fix is set, the task still succeeds, with a null location.
         */
        @Implementation fun getLastLocation(): Task<Location> = Tasks.forResult(fix())

        @Implementation
        fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
            // Each request delivers at most one result, posted once; with no fix nothing is
            // posted. A null looper falls back to the main looper.
            fix()?.let { Handler(looper ?: Looper.getMainLooper()).post { callback.onLocationResult(LocationResult.create(listOf(it))) } }
            return Tasks.forResult(null)
        }

        /**
         * Nothing repeats after requestLocationUpdates, so there is nothing to cancel.
         */
        @Implementation fun removeLocationUpdates(callback: LocationCallback): Task<Void> = Tasks.forResult(null)

        /** The GPS's last fix, stamped now, as a live fix would be. */
        private fun fix(): Location? = (RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { Location(it).apply { time = System.currentTimeMillis() } }
    }

    @Implements(SettingsClient::class)
    class Settings {
        /**
         * Succeeds whatever the request asks for.
         */
        @Implementation fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
            Tasks.forResult(LocationSettingsResponse())
    }

    /** Geofencing: Play services takes the app's fences and reports their transitions to its receivers ([report]). */
    @Implements(GeofencingClient::class)
    class Geofencing {
        /**
         * A second addGeofences for the same receiver replaces its whole fence list and intent
         * rather than adding to them.
         */
        @Implementation fun addGeofences(request: GeofencingRequest, intent: PendingIntent): Task<Void> =
            Tasks.forResult<Void>(null).also { fences[receiver(intent)] = request.geofences; intents[receiver(intent)] = intent }

        /**
         * Only the fence list is dropped. The receiver's intent stays in intents and is
         * overwritten the next time that receiver adds fences.
         */
        @Implementation fun removeGeofences(intent: PendingIntent): Task<Void> = Tasks.forResult<Void>(null).also { fences.remove(receiver(intent)) }

        companion object {
            /** The fences registered now, by the class name of the receiver their transitions go to. */
            val fences = ConcurrentHashMap<String, List<Geofence>>()
            private val intents = ConcurrentHashMap<String, PendingIntent>()

            /**
             * Keyed by the target component's class name. Intents without an explicit component
             * all share one key, so their registrations replace one another.
             */
            private fun receiver(intent: PendingIntent) = shadowOf(intent).savedIntent.component?.className.orEmpty()

            /** Reports a transition of the registered fence [id] at [location] through the PendingIntent the app gave with it. */
            fun report(id: String, transition: Int, location: Location) {
                // Finds the receiver whose list holds id. If several receivers registered the same
                // id, the first in the map's iteration order wins. The failure message lists every
                // registered id.
                val (receiver, registered) = requireNotNull(fences.entries.firstOrNull { (_, list) -> list.any { it.requestId == id } }) {
                    "no registered fence $id: ${fences.values.flatten().map { it.requestId }}"
                }
                // A fresh Intent is passed as the fill-in with request code 0, so its extras are
                // merged into the app's PendingIntent when it is sent.
                intents.getValue(receiver).send(RuntimeEnvironment.getApplication(), 0, event(Intent(), transition, registered.first { it.requestId == id }, location))
            }

            /** [intent] with the extras Play services gives a fence's transition (what GeofencingEvent.fromIntent reads). */
            fun event(intent: Intent, transition: Int, fence: Geofence, location: Location): Intent {
                // The fence is written to a Parcel, and its marshalled bytes go into a one-element
                // list for the geofence-list extra. The Parcel is recycled once its bytes have
                // been taken out.
                val parcel = Parcel.obtain()
                (fence as Parcelable).writeToParcel(parcel, 0)
                val bytes = parcel.marshall().also { parcel.recycle() }
                return intent.putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location)
            }

            /**
             * Robolectric calls this between tests, so fences from one test do not reach the next.
             */
            @JvmStatic @Resetter fun reset() { fences.clear(); intents.clear() }
        }
    }

    /** Firebase's instance id: the device's push token for a sender (made from the device's id) until it is deleted. */
    @Implements(FirebaseInstanceId::class)
    class InstanceId {
        /**
         * Locked on the companion so the check and the issuing of a token happen as one step
         * across threads. While a token is held, every sender and scope gets that same token. For
         * example, device id D, sender S and scope P give D:S:P:1 first, and after a delete the
         * next token is D:S:P:2.
         */
        @Implementation fun getToken(senderId: String, scope: String): String = synchronized(InstanceId) {
            token ?: "${Secure.getString(RuntimeEnvironment.getApplication().contentResolver, Secure.ANDROID_ID)}:$senderId:$scope:${++issued}"
                .also { token = it }
        }

        /**
         * Sender and scope are ignored: any delete clears the single token.
         */
        @Implementation fun deleteToken(senderId: String, scope: String) = synchronized(InstanceId) { token = null }

        companion object {
            /** The token handed out and not deleted, if any. */
            @Volatile var token: String? = null
            /**
             * Counts tokens issued since the last reset, so each new token ends in a higher
             * number.
             */
            private var issued = 0

            /** The app's instance, as Firebase keeps one (made without FirebaseApp, which the device's services stand for). */
            private val appInstance: FirebaseInstanceId by lazy {
                // allocateInstance makes the object without running any FirebaseInstanceId
                // constructor or field initialisers.
                val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
                val made = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, FirebaseInstanceId::class.java)
                // Robolectric's instrumented classes attach their shadow here, as their constructors would.
                FirebaseInstanceId::class.java.getDeclaredMethod("\$\$robo\$init").apply { isAccessible = true }.invoke(made)
                made as FirebaseInstanceId
            }

            /**
             * Returns the same lazily made object on every call.
             */
            @JvmStatic @Implementation fun getInstance(): FirebaseInstanceId = appInstance

            /**
             * Restarts the numbering at 1 and drops the token for the next test. appInstance
             * stays, since a lazy value is made only once.
             */
            @JvmStatic @Resetter fun reset() { token = null; issued = 0 }
        }
    }
}
