package com.evrovia.allpointsrewards.background

import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofenceDBFenceBroadcastReceiver
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The master fence around the stored places, as Play services reports its transitions to
 * GeofenceDBFenceBroadcastReceiver: leaving it schedules the place database sync (DatabaseSyncAndAddGeofencesWorker),
 * which stores the places around the phone; entering it does not.
 */
class GeofenceMasterFenceTest : JobTest() {
    private val app get() = AllPointRewardsApplication.instance

    private fun transition(transition: Int) {
        val intent = GeofencePlaceTest.fenceEvent(GeofenceDBFenceBroadcastReceiver.createIntent(app), transition, "1", 39.9612, -82.9988)
        app.sendBroadcast(intent)
        BackgroundWork.waitUntil(3) { false }
        BackgroundWork.runStartedServices()
        BackgroundWork.waitUntil(3) { false }
    }

    @Test
    fun leavingTheMasterFenceSchedulesThePlaceSync() {
        AppHost().start()
        transition(Geofence.GEOFENCE_TRANSITION_ENTER)
        assertEquals(emptyList<Any>(), BackgroundWork.workInfos("DatabaseSyncWorker"))

        transition(Geofence.GEOFENCE_TRANSITION_EXIT)
        assertEquals(1, BackgroundWork.workInfos("DatabaseSyncWorker").size)

        // The sync stores the places around the phone (Columbus) that the places API gives.
        val places = { BackgroundWork.offMain { app.volatileDatabase.placesDao().getPlaces().blockingGet() } }
        assertTrue("no places stored", BackgroundWork.waitUntil(60) { places().any { it.id == 101L && it.name == "Main Street Market" } })
    }
}
