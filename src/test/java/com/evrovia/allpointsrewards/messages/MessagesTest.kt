/*
 * Signs in a fresh Account and opens the messages list from the dashboard's message view. Titles
 * are read from the screen text in order. One message is opened and one deleted, and the test
 * confirms that both the account and a list fetched again no longer hold the deleted one.
 */
package com.evrovia.allpointsrewards.messages

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.messages.NotificationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Messages (NotificationsActivity, the dashboard's bell): the backend's messages listed, one opened, one deleted for good. */
class MessagesTest : JobTest() {
    @Test
    fun theBellListsOpensAndDeletesMessages() {
        val account = Account()
        val host = signedIn(account)
        host.run("tap message")
        assertEquals(host.screen(), NotificationsActivity::class.java, host.current.javaClass)
        assertEquals(host.screen(), listOf("Welcome to On The Run", "Free coffee today", "Welcome, Ann!"), titles(host))

        host.run("tap Free coffee today")   // its deal
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[txtDealName] Any size coffee free with a purchase"))
        host.run("back")

        // indexOf counts from zero while delete#n counts from one, so the second title maps to
        // delete#2.
        host.run("tap delete#${titles(host).indexOf("Free coffee today") + 1}")
        assertEquals(host.screen(), listOf("Welcome to On The Run", "Welcome, Ann!"), titles(host))
        // The deletion is checked on the account's own messages as well as on the screen, so a row
        // removed only from the list fails here.
        assertFalse(account.messages().contains("Free coffee today"))
        host.run("back")
        host.run("tap message")   // the list is fetched again
        assertEquals(host.screen(), listOf("Welcome to On The Run", "Welcome, Ann!"), titles(host))
    }

    /** The message titles the screen shows, top to bottom (each row's delete button is delete#n in this order). */
    private fun titles(host: AppHost): List<String> =
        host.screen().lines().filter { it.startsWith("[notificationTitleTV] ") }.map { it.substringAfter("] ") }
}
