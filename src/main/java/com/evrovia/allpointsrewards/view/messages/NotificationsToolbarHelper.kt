package com.evrovia.allpointsrewards.view.messages

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import app.prefs.AppPreferences
import com.evrovia.ontherun.R

/**
 * Method Description: The notifications toolbar mixin helpers
 */
private val NotificationsToolbarOwner.requireActionBar get() = notificationsToolbarMixin.activity
private val NotificationsToolbarOwner.menuItem get() = notificationsToolbarMixin.menuItem

fun NotificationsToolbarOwner.onStartNotificationsToolbarMixin() {

    // With no session the dot is cleared and nothing is fetched or observed.
    if (!AppPreferences.hasSession) {

        updateBadge(notificationsToolbarMixin, false)

        return
    }

    notificationsToolbarMixin.latestNotificationId.observe(requireActionBar, Observer {

        // The dot shows only when the newest id is numerically greater than the last one seen;
        // both ids must parse as integers or toInt throws.
        updateBadge(notificationsToolbarMixin, it != null && it.toInt() > AppPreferences.latestNotificationId.toInt())
    })

    GetMessagesWorker.enqueueNow()

}

private fun updateBadge(holder: NotificationsToolbarHolder, bool: Boolean) {

    holder.menuItem?.actionView?.findViewById<View>(R.id.dot)?.visibility = if (bool) {
        View.VISIBLE
    } else {
        View.INVISIBLE
    }

    // The dot state is saved so that a freshly inflated menu can restore it before new data
    // arrives.
    AppPreferences.setShowNotificationDot(bool)
}
private fun NotificationsToolbarOwner.bindMenuItem(value : MenuItem?)
{
    notificationsToolbarMixin.menuItem = value
}
fun NotificationsToolbarOwner.onCreateOptionsMenuNotificationsToolbarMixin(menu: Menu) {

    requireActionBar.menuInflater.inflate(R.menu.notifications_menu, menu)

    bindMenuItem(menu.findItem(R.id.action_notifications))
    // The saved state is applied at once so the dot does not flicker while the latest id loads.
    updateBadge(notificationsToolbarMixin, AppPreferences.isNotificationDotShown)

    // The click goes on the action view's frame, because a custom action view does not pass taps
    // to the menu item.
    menuItem?.actionView?.findViewById<FrameLayout>(R.id.message)?.setOnClickListener {

        requireActionBar.startActivity(NotificationsActivity.Launcher.createIntent())
    }
}
