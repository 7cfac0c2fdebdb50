/*
 * Stores one place in the app's geofence database and sends its fence transitions to
 * GeofencePlaceFenceBroadcastReceiver in the form Play services uses. The first test checks that
 * entering marks the user at the place and stores a debounce time about one hour ahead. The second
 * sets a debounce ten minutes ahead and checks that entering still marks the user but leaves that
 * time untouched. It then checks that leaving clears the mark. Transitions are delivered as
 * broadcasts, and any services they start are run by the test.
 */
package com.evrovia.allpointsrewards.background

import android.content.Intent
import android.location.Location
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.PlayServicesShadows
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofencePlaceFenceBroadcastReceiver
import com.evrovia.allpointsrewards.model.database.Place
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A place fence's transition as Google Play services reports it to GeofencePlaceFenceBroadcastReceiver: entering marks
 * the user at the place and asks the backend to notify them, at most once per debounce period; leaving clears the mark.
 */
class GeofencePlaceTest : JobTest() {
    companion object {
        /** The broadcast Play services sends for a fence transition (the extras GeofencingEvent.fromIntent reads). */
        fun fenceEvent(receiverIntent: Intent, transition: Int, placeId: String, lat: Double, lng: Double): Intent {
            // The fence's request id is the place id, its radius is 150 metres, and its transition
            // types are set to the one being reported.
            val fence = Geofence.Builder().setRequestId(placeId).setCircularRegion(lat, lng, 150f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()
            // The triggering location is stamped with the current time, since the event needs a
            // time as well as a position.
            val location = Location("fused").apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
            // The fence and location are packed into the receiver's intent in the form
            // GeofencingEvent.fromIntent reads.
            return PlayServicesShadows.Geofencing.event(receiverIntent, transition, fence, location)
        }
    }

    private val app get() = AllPointRewardsApplication.instance
    /**
     * The preference key holds the time, in milliseconds, until which no new notification request
     * is sent.
     */
    private val debounceKey = "pref_drop_send_notification_until"

    /** Starts the app; its geofence database holds Main Street Market (101), as the place sync stores it. */
    private fun startWithStoredPlace() {
        AppHost().start()
        // The insert runs off the main thread because Room refuses the main thread.
        BackgroundWork.offMain {
            app.volatileDatabase.placesDao().insertPlaces(listOf(Place(101, 152.4, "Main Street Market", 39.9612, -82.9988, false)))
        }
    }

    private fun transition(transition: Int) {
        // Place id "101" matches the stored place, so the receiver can find it in the database.
        val intent = fenceEvent(GeofencePlaceFenceBroadcastReceiver.createIntent(app), transition, "101", 39.9612, -82.9988)
        app.sendBroadcast(intent)
        // Five seconds of idling lets the broadcast reach the receiver before its started services
        // are run.
        BackgroundWork.waitUntil(5) { false }
        BackgroundWork.runStartedServices()
    }

    /**
     * The mark is read from the database each time, so every call sees the latest write.
     */
    private fun atPlace() = BackgroundWork.offMain { app.volatileDatabase.placesDao().getPlaceById(101).blockingGet().userAtLocation }

    @Test
    fun enteringAPlaceMarksTheUserThereAndAsksForANotification() {
        startWithStoredPlace()
        // The time is taken before the transition, giving the lower bound for the stored debounce.
        val before = System.currentTimeMillis()
        transition(Geofence.GEOFENCE_TRANSITION_ENTER)

        // The backend answers with a debounce of one hour, which the app keeps.
        assertTrue(BackgroundWork.waitUntil { app.globalSharedPreferences.getLong(debounceKey, 0) > 0 })
        val until = app.globalSharedPreferences.getLong(debounceKey, 0)
        // A one-hour debounce is 3,600,000 ms. If the entry is sent at 1,000 ms, the stored time
        // must lie between 3,601,000 ms and the current time plus 3,600,000 ms.
        assertTrue("debounce $until", until >= before + 3_600_000 && until <= System.currentTimeMillis() + 3_600_000)
        assertTrue(atPlace())
    }

    @Test
    fun noNotificationRequestWhileDebouncedButLeavingClearsTheMark() {
        startWithStoredPlace()
        // 600,000 ms is ten minutes ahead, so the entry below falls inside the debounce.
        val until = System.currentTimeMillis() + 600_000
        app.globalSharedPreferences.edit().putLong(debounceKey, until).commit()

        transition(Geofence.GEOFENCE_TRANSITION_ENTER)
        assertTrue(BackgroundWork.waitUntil { atPlace() })
        // The extra pause gives a request that should not be sent time to show up before the value
        // is compared.
        BackgroundWork.waitUntil(3) { false }
        // An unchanged time shows that no new request was answered.
        assertEquals("a debounced entry must not ask again", until, app.globalSharedPreferences.getLong(debounceKey, 0))

        transition(Geofence.GEOFENCE_TRANSITION_EXIT)
        // The wait ends once leaving has cleared the mark; the assertion after it confirms the
        // final state.
        assertTrue(BackgroundWork.waitUntil { !atPlace() })
        assertFalse(atPlace())
    }
}
