/*
 * Forwards each broadcast it receives, with the intent unchanged, to
 * GeofenceDBTransitionsService.start, which does the actual handling; createIntent builds an
 * explicit intent that targets this receiver class.
 */
package com.evrovia.allpointsrewards.core.geofence.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrovia.allpointsrewards.core.geofence.services.GeofenceDBTransitionsService

class GeofenceDBFenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        GeofenceDBTransitionsService.start(context, intent)
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, GeofenceDBFenceBroadcastReceiver::class.java)
        }
    }
}
