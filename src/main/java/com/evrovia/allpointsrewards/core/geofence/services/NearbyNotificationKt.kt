/*
 * Moves a Service into the foreground with a low-priority notification on the NEARBY channel. The
 * title and body text come from string resources. initChannel runs first so that the channel
 * exists before the notification is posted to it.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.core.fcm.NotificationChannel2
import com.evrovia.allpointsrewards.core.fcm.initChannel
import com.evrovia.ontherun.R

fun Service.startNearbyForeground() {
    initChannel(2,
        NotificationChannel2.NEARBY, false, false)
    val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(this,
            NotificationChannel2.NEARBY.id)
            .setColor(ContextCompat.getColor(this, R.color.primary))
            .setContentTitle(getString(R.string.nearby_title))
            .setContentText(getString(R.string.nearby_text))
            .setSmallIcon(R.drawable.ic_notification)
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.nearby_text)))
            .setPriority(-1)
    // startForeground needs a non-zero id. Reusing 2 means a repeat call replaces this same
    // notification.
    startForeground(2, builder.build())
}
