/*
 * Signs in, opens settings and asks to log out twice. Cancelling the confirmation leaves both the
 * session and the settings screen in place. Confirming ends the session, clears the stored email
 * and returns to the dashboard in its guest form.
 */
package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import app.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign out (SettingsActivity): asked first; then the session and its data are gone and the dashboard shows a guest's. */
class SignOutTest : JobTest() {
    @Test
    fun signingOutEndsTheSession() {
        val account = Account()
        val host = AppHost().start()
        host.run("tap sign_in_button")
        account.logIn(host)
        host.run("menu nav_settings")
        // The log-out row's label contains the signed-in email, so the tap finds the row by that
        // text.
        host.run("tap Log out as ${account.email}")
        host.run("tap Cancel")   // asked first: cancelling keeps the session
        assertEquals(SettingsActivity::class.java, host.current.javaClass)
        assertTrue(AppPreferences.hasSession)
        host.run("tap Log out as ${account.email}")
        // Only this confirmation ends the session; the assertions below check each thing it
        // removes.
        host.run("tap Yes")
        assertEquals(host.screen(), DashboardActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Sign up or log in"))
        assertFalse(AppPreferences.hasSession)
        // The stored email must be gone as well as the session flag.
        assertNull(LoginEmail.current)
    }
}
