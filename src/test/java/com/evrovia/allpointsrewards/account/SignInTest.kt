/*
 * Signs in from a freshly started app, once with the right password and once with a wrong one. It
 * checks both the screen reached and what the app stores. Acceptance shows as the dashboard
 * greeting, a stored session, and the email and password kept in LoginEmail and LoginPassword.
 * Refusal keeps LoginActivity on screen with its error and stores no session.
 */
package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
import app.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign in (LoginActivity): Basic credentials against the backend; the session is kept only for accepted ones. */
class SignInTest : JobTest() {
    @Test
    fun signsInFromTheDashboardAndKeepsTheSession() {
        val account = Account()
        // The app is started bare rather than through signedIn, because signing in is the step
        // under test.
        val host = AppHost().start()
        host.run("tap sign_in_button")
        account.logIn(host)
        assertEquals(host.screen(), DashboardActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Hi, Ann"))
        assertTrue(AppPreferences.hasSession)
        assertEquals(account.email, LoginEmail.current?.value)
        assertEquals(account.password, LoginPassword.current?.password)
    }

    @Test
    fun aWrongPasswordIsRefusedAndShown() {
        val account = Account()
        val host = AppHost().start()
        host.run("tap sign_in_button")
        // Only the password is replaced; the email still belongs to a real account, so the refusal
        // comes from the password alone.
        account.logIn(host, password = "not-the-password")
        assertEquals(LoginActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Invalid email or password."))
        // A refused sign-in must leave no session behind for the next start to pick up.
        assertFalse(AppPreferences.hasSession)
    }
}
