/*
 * Base class for the app's Robolectric tests. The JVM is prepared once per test class, and a fresh
 * backend is started before each test and stopped after it. start and signedIn open the app
 * through AppHost and replay console lines in the order given.
 */
package com.evrovia.allpointsrewards

import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/**
 * A job's test: the app run from its start on the one device (robolectric.properties), against the backend
 * replacement, as a user does it through [AppHost]'s console lines.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun device() = AppHost.prepareJvm()
    }

    /**
     * Assigned anew by startBackend before every test, so no test sees another test's backend.
     */
    protected lateinit var backend: Backend

    @Before fun startBackend() { backend = Backend.start() }
    @After fun stopBackend() = backend.stop()

    /** The app from its start, then [lines] done in turn. */
    fun start(vararg lines: String): AppHost = AppHost().start().also { host -> lines.forEach(host::run) }

    /** The app from its start, with [account] logged in from the dashboard's sign-up or log-in button. */
    fun signedIn(account: Account = Account()): AppHost = start("tap sign_in_button").also { account.logIn(it) }
}
