/*
 * Starts the app and checks that exactly one place-database sync is queued. It then sends the
 * master fence's enter and exit transitions to GeofenceDBFenceBroadcastReceiver. Entering must
 * leave the same request in place, while leaving must add a new unfinished request. The test
 * finally waits for the sync to store a known place.
 */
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
 * GeofenceDBFenceBroadcastReceiver: leaving it schedules the place database sync (DatabaseSyncAndAddGeofencesWorker)
 * anew, which stores the places around the phone; entering it does not.
 */
class GeofenceMasterFenceTest : JobTest() {
    /**
     * The getter reads the instance on each use, so it always refers to the application the
     * current test started.
     */
    private val app get() = AllPointRewardsApplication.instance

    private fun transition(transition: Int) {
        // Request id "1" is the master fence's id, and the same coordinates serve as the fence
        // centre and the reported location.
        val intent = GeofencePlaceTest.fenceEvent(GeofenceDBFenceBroadcastReceiver.createIntent(app), transition, "1", 39.9612, -82.9988)
        app.sendBroadcast(intent)
        // A condition that is always false makes waitUntil idle the looper for the full three
        // seconds.
        BackgroundWork.waitUntil(3) { false }
        // Any service the receiver started is created and given its start command here, since
        // nothing else would run it.
        BackgroundWork.runStartedServices()
        // A second pause lets the work those services scheduled reach WorkManager before it is
        // read.
        BackgroundWork.waitUntil(3) { false }
    }

    @Test
    fun leavingTheMasterFenceSchedulesThePlaceSync() {
        AppHost().start()
        // The start schedules the first sync (the place database was never synced); entering keeps that request.
        val atStart = BackgroundWork.workInfos("DatabaseSyncWorker").map { it.id }
        assertEquals(1, atStart.size)
        transition(Geofence.GEOFENCE_TRANSITION_ENTER)
        assertEquals(atStart, BackgroundWork.workInfos("DatabaseSyncWorker").map { it.id })

        // Leaving schedules it anew: a new request replaces the start's.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT)
        // The new request must not have finished yet, which shows it was scheduled after the exit
        // rather than left over.
        assertTrue(BackgroundWork.workInfos("DatabaseSyncWorker").any { it.id !in atStart && !it.state.isFinished })

        // The sync stores the places around the phone (Columbus) that the places API gives.
        val places = { BackgroundWork.offMain { app.volatileDatabase.placesDao().getPlaces().blockingGet() } }
        // The wait allows up to 60 seconds because the sync fetches from the places API before it
        // stores anything.
        assertTrue("no places stored", BackgroundWork.waitUntil(60) { places().any { it.id == 101L && it.name == "Main Street Market" } })
    }
}
