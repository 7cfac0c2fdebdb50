package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.AndroidKeyStoreProvider
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
import app.prefs.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/** Sign in (LoginActivity): Basic credentials against the backend; the session is kept only for accepted ones. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        @BeforeClass @JvmStatic
        fun device() = AndroidKeyStoreProvider.install()
    }

    private lateinit var backend: Backend

    @Before fun startBackend() { backend = Backend.start() }
    @After fun stopBackend() = backend.stop()

    @Test
    fun signsInFromTheDashboardAndKeepsTheSession() {
        val account = Account()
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
        account.logIn(host, password = "not-the-password")
        assertEquals(LoginActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Invalid email or password."))
        assertFalse(AppPreferences.hasSession)
    }
}
