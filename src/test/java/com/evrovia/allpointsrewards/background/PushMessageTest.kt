/*
 * Sends push messages through the test host and checks the notifications the system's notification
 * manager records. Two deal messages and one message with a broken image URL must each become a
 * notification on the default channel. Tapping the older deal's notification must open its own
 * deal's detail screen. A message marked silent must produce no notification.
 */
package com.evrovia.allpointsrewards.background

import android.app.NotificationManager
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.core.fcm.NotificationChannel2
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A push message handed to MyFcmListenerService is shown as a notification whose tap opens its target. */
class PushMessageTest : JobTest() {
    private val app get() = AllPointRewardsApplication.instance
    /**
     * The shadow's list holds every notification posted during the test, in posting order.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun eachDealMessageIsShownAndItsTapOpensItsOwnDeal() {
        // Each "push" command carries the message's fields as key=value pairs.
        val host = start("push title=Coffee on us mp_message=Free coffee today EntityType=Deal EntityId=201")
        host.run("push title=Lunch deal mp_message=Two sandwiches EntityType=Deal EntityId=203")
        // A picture that fails to load leaves the text style.
        host.run("push title=Pictured deal mp_message=See the picture imageUrl=https://www.rewards-hub.example/images/missing.jpg")

        val screen = host.screen()
        // The trailing newline makes the title and text match a whole notification line, not the
        // start of a longer one.
        assertTrue(screen, screen.contains("-- notification: Coffee on us | Free coffee today\n"))
        assertTrue(screen, screen.contains("-- notification: Pictured deal | See the picture\n"))
        // Three messages give three notifications, all on the default channel, including the one
        // whose picture failed to load.
        assertEquals(List(3) { NotificationChannel2.DEFAULT.id }, notifications.map { it.channelId })
        // Tapping the older notification shows that each tap keeps its own target and is not
        // replaced by the later deal's.
        host.run("tap Coffee on us")    // the older one
        // The class is compared by simple name.
        assertEquals("DealDetailScreen", host.current.javaClass.simpleName)
        assertTrue(host.screen(), host.screen().contains("Any size coffee free with a purchase"))
    }

    @Test
    fun aSilentMessageShowsNothing() {
        start("push silent=true title=Refresh mp_message=Messages changed")
        // Nothing is counted at all, so a silent message posts no notification on any channel.
        assertEquals(0, notifications.size)
    }
}
