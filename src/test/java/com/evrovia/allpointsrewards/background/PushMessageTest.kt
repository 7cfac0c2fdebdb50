package com.evrovia.allpointsrewards.background

import android.app.Notification
import android.app.NotificationManager
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.core.fcm.MyFcmListenerService
import com.evrovia.allpointsrewards.core.fcm.NotificationChannel2
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A push message handed to MyFcmListenerService is shown as a notification whose tap opens its target. */
class PushMessageTest : JobTest() {
    private val app get() = AllPointRewardsApplication.instance
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Firebase hands each message to the app's messaging service on its own thread. */
    private fun receive(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyFcmListenerService::class.java).create().get()
        val message = RemoteMessage.Builder("000000000000@gcm.googleapis.com").setMessageId("m${data.hashCode()}")
            .apply { data.forEach { addData(it.first, it.second) } }.build()
        BackgroundWork.offMain { service.onMessageReceived(message) }
    }

    @Test
    fun aDealMessageIsShownAndItsTapOpensTheDeal() {
        val host = AppHost().start()
        receive("title" to "Coffee on us", "mp_message" to "Free coffee today", "EntityType" to "Deal", "EntityId" to "201")

        val shown = notifications.single()
        assertEquals("Coffee on us", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Free coffee today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(NotificationChannel2.DEFAULT.id, shown.channelId)

        shown.contentIntent.send()
        host.settle()
        assertEquals("DealDetailScreen", host.current.javaClass.simpleName)
        assertTrue(host.screen(), host.screen().contains("Any size coffee free with a purchase"))
    }

    @Test
    fun aSilentMessageShowsNothing() {
        AppHost().start()
        receive("silent" to "true", "title" to "Refresh", "mp_message" to "Messages changed")
        assertEquals(0, notifications.size)
    }
}
