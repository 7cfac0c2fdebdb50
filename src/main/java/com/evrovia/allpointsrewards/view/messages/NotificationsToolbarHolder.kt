/*
 * Holds the toolbar's notifications menu item together with a live stream of the latest
 * notification id, which is read from the in-memory database's notifications table.
 */
package com.evrovia.allpointsrewards.view.messages

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

class NotificationsToolbarHolder(val activity: AppCompatActivity) {

    var menuItem: MenuItem? = null
    val latestNotificationId: LiveData<String> = AllPointRewardsApplication.getInstance().volatileDatabase
        .notificationsDao().getLatestNotificationId()
}
