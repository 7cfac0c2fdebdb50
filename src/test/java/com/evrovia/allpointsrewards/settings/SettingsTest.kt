/*
 * Checks the settings screen's entries for a guest and, after signing in from that screen, for a
 * member. It then checks the two entries that leave the app: tell a friend and rate our app. Both
 * are checked through the single intent the host records as sent outside the app, by its action,
 * type, extras or data URI.
 */
package com.evrovia.allpointsrewards.settings

import android.content.Intent
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The settings screen (SettingsActivity, from the drawer): its entries, tell a friend (InviteSharer), rate the app. */
class SettingsTest : JobTest() {
    @Test
    fun theEntriesFollowTheSession() {
        val account = Account()
        val host = AppHost().start()
        host.run("menu nav_settings")
        val guest = host.screen()
        assertTrue(guest, guest.contains("Sign up or log in") && guest.contains("Rate our app") && guest.contains("Tell a friend"))
        assertFalse(guest, guest.contains("Change Password") || guest.contains("Log out as"))
        host.run("tap Sign up or log in")
        assertEquals(RegisterActivity::class.java, host.current.javaClass)
        account.logIn(host)
        // Back on the settings screen, rebuilt for the member.
        val member = host.screen()
        // The log-out entry names the account's e-mail, so the expected text is built from the
        // same Account.
        listOf("Profile", "Change Password", "Notifications", "Send us feedback", "Log out as ${account.email}").forEach {
            assertTrue("no $it in\n$member", member.contains(it))
        }
        assertFalse(member, member.contains("Sign up or log in"))
    }

    @Test
    fun tellAFriendMailsTheDownloadLinks() {
        val host = AppHost().start()
        host.run("menu nav_settings")
        host.run("tap Tell a friend")
        // single() also fails if the tap sent no intent or more than one.
        val mail = host.outside.single()
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("text/html", mail.type)
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).orEmpty().isNotBlank())
        val body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(body, body.contains("https://play.google.com/store/apps/details?id=com.evrovia.ontherun"))
        assertTrue(body, body.contains("https://www.rewards-hub.example/app/ios"))
    }

    @Test
    fun rateOurAppOpensTheStorePage() {
        val host = AppHost().start()
        host.run("menu nav_settings")
        host.run("tap Rate our app")
        val store = host.outside.single()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // A market: URI, which hands the page to the store app rather than to a browser.
        assertEquals("market://details?id=com.evrovia.ontherun", store.dataString)
    }
}
