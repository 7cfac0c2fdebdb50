/*
 * Opens notification settings from Settings, flips two switches, leaves and reopens, and checks
 * that the change was kept. switches() reads each state from the host's screen text: it finds the
 * title's line and takes the on/off word in the parentheses of the first toggle line after it.
 */
package com.evrovia.allpointsrewards.settings

import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.notificationSettingsActivity.NotificationSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Notification settings (NotificationSettingsActivity, from settings): the backend's switches, saved when leaving. */
class NotificationSettingsTest : JobTest() {
    @Test
    fun toggledSettingsAreSavedAndShownOnReopening() {
        val host = signedIn()
        host.run("menu nav_settings")
        host.run("tap Notifications")
        assertEquals(host.screen(), NotificationSettingsActivity::class.java, host.current.javaClass)
        // A new account's: push and e-mail on, text messages off.
        assertEquals(host.screen(), listOf("on", "on", "off"), switches(host))
        host.run("tap Email")
        host.run("tap Text message")
        // Email flipped from on to off and Text message from off to on; Push notifications is left
        // as it was.
        assertEquals(host.screen(), listOf("on", "off", "on"), switches(host))
        host.run("back")
        host.run("tap Notifications")
        // The reopened screen must show the flipped states, not the new account's defaults.
        assertEquals(host.screen(), listOf("on", "off", "on"), switches(host))
    }

    /** The switches of Push notifications, Email and Text message, as the screen shows them. */
    private fun switches(host: AppHost): List<String> = host.screen().lines().let { lines ->
        listOf("Push notifications", "Email", "Text message").map { title ->
            lines.drop(lines.indexOf("[title] $title")).first { it.startsWith("[toggle]") }.substringAfterLast('(').removeSuffix(")")
        }
    }
}
