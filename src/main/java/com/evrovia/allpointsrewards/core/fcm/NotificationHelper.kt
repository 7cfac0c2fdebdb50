/*
 * Shared notification helpers: nextNotificationId hands out increasing ids from a counter kept in
 * the app's global shared preferences, and initChannel registers a channel with the given
 * importance, lights and vibration on Android O and later.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R

private val lock = Object()

@SuppressLint("ApplySharedPref")
fun nextNotificationId(): Int {
    val preferences = AllPointRewardsApplication.getInstance().globalSharedPreferences

    // The lock makes the read and the increment one step, so concurrent callers never get the same
    // id; apply updates the in-memory preferences at once, so the next read sees the new value.
    synchronized(lock) {
        // The first id is 100 when no counter is stored yet.
        val id = preferences.getInt("notification_id",
                100)
        preferences.edit().putInt("notification_id",
                id + 1).apply()
        return id
    }
}

fun Context.initChannel(importance: Int,
                        channel: NotificationChannel2,
                        lights: Boolean,
                        vibration: Boolean) {

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return
    }

    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val notificationChannel = NotificationChannel(channel.id, channel.channelName,
            importance)
    notificationChannel.enableLights(lights)
    notificationChannel.lightColor = ContextCompat.getColor(this, R.color.primary)
    notificationChannel.enableVibration(vibration)
    notificationManager.createNotificationChannel(notificationChannel)
}
