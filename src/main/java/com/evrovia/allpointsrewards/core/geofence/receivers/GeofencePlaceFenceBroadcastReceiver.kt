/*
 * Forwards each broadcast it receives, with the intent unchanged, to
 * GeofencePlaceTransitionsService.startTrigger, which does the actual handling; createIntent
 * builds an explicit intent that targets this receiver class.
 */
package com.evrovia.allpointsrewards.core.geofence.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrovia.allpointsrewards.core.geofence.services.GeofencePlaceTransitionsService

class GeofencePlaceFenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        GeofencePlaceTransitionsService.startTrigger(context, intent)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, GeofencePlaceFenceBroadcastReceiver::class.java)
        }
    }
}
