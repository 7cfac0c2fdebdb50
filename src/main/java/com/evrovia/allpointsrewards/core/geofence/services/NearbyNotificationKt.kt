package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.core.fcm.NotificationChannel2
import com.evrovia.allpointsrewards.core.fcm.NotificationHelper
import com.evrovia.ontherun.R

fun Service.startService() {
    // The channel must exist before the notification is posted on it, so this runs first.
    NotificationHelper.createChannel(this, 2,
        NotificationChannel2.NEARBY, false, false)
    val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(this,
            NotificationChannel2.NEARBY.id)
            .a(ContextCompat.getColor(this, R.color.primary))
            .b(getString(R.string.nearby_title))
            .a(getString(R.string.nearby_text))
            .e(R.drawable.ic_notification)
            .setStyle(NotificationCompat.BigTextStyle().a(getString(R.string.nearby_text)))
            .d(-1)
    // The id 2 matches the channel id passed to createChannel above; startForeground must run
    // promptly after the service starts or the platform stops it.
    startForeground(2, builder.a())
}
