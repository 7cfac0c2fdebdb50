/*
 * Signs in and waits for the fences that Play services receives at the app's start, one per nearby
 * store and one master fence. It then reports entering one store's fence through the host and
 * waits for the account's messages to include that store's notice. Fences are grouped by the
 * receiver class that gets their transitions, so the two kinds are read under two class names.
 */
package com.evrovia.allpointsrewards.background

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.PlayServicesShadows
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofenceDBFenceBroadcastReceiver
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofencePlaceFenceBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Geofencing from the app's start (AddGeofencesWorker.startGeofencing, DatabaseSyncAndAddGeofencesWorker): the places
 * around the phone are fetched, Play services gets the master fence around the phone and a fence per place, and entering
 * a place's fence has the backend tell the user about its deals.
 */
class GeofenceStartTest : JobTest() {
    @Test
    fun theStartRegistersTheFencesAndEnteringAPlaceTellsTheUser() {
        val account = Account()
        val host = signedIn(account)
        // The fences map is keyed by receiver class name, with the fences registered for that
        // receiver as values.
        val fences = PlayServicesShadows.Geofencing.fences
        val placeFences = GeofencePlaceFenceBroadcastReceiver::class.java.name
        // Up to 60 seconds, because the fences arrive only after the places are fetched and
        // stored.
        assertTrue("no place fences: $fences", BackgroundWork.waitUntil(60) { fences[placeFences] != null })
        // The five stores lie within the 100 miles the app asks for.
        assertEquals(listOf("101", "102", "103", "104", "105"), fences.getValue(placeFences).map { it.requestId }.sorted())
        // The master fence (id 1): leaving it would sync the places anew.
        assertEquals(listOf("1"), fences[GeofenceDBFenceBroadcastReceiver::class.java.name]?.map { it.requestId })

        // Play services reports entering Main Street Market's fence.
        host.run("geofence enter 101")
        // The assertion's message lists the account's messages, so a failure shows what did
        // arrive.
        assertTrue(account.messages().toString(), BackgroundWork.waitUntil { "You're near Main Street Market" in account.messages() })
    }
}
