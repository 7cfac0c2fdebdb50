/*
 * Checks that the device's push token reaches the backend at sign-in, is deleted at sign-out and
 * is replaced by a new token at the next sign-in. The backend's tokens are read by reflection from
 * a pushTokens map keyed by "login:" plus the account's login id. The Play services shadow's
 * InstanceId token is compared with that map at each step.
 */
package com.evrovia.allpointsrewards.background

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.PlayServicesShadows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The device's push token (PushNotificationTokenWorker): sent to the backend for the account at sign-in
 * (SendNotificationToken), deleted at sign-out, and the new one sent at the next sign-in.
 */
class PushTokenTest : JobTest() {
    /** The push token the backend holds for the account. */
    @Suppress("UNCHECKED_CAST")
    private fun tokenAtBackend(account: Account): String? =
        (backend.javaClass.getDeclaredField("pushTokens").apply { isAccessible = true }.get(backend) as Map<String, String>)["login:${account.loginId}"]

    @Test
    fun theTokenReachesTheBackendAtSignInAndIsRenewedAfterSignOut() {
        val account = Account()
        val host = signedIn(account)
        // The token is sent in the background after sign-in, so the test waits for it rather than
        // checking at once.
        assertTrue("no token sent", BackgroundWork.waitUntil { tokenAtBackend(account) != null })
        // The shadow's current token is the one the app was given, so it must match what the
        // backend holds.
        val first = PlayServicesShadows.InstanceId.token
        assertEquals(first, tokenAtBackend(account))

        host.run("menu nav_settings")
        host.run("tap Log out as ${account.email}")
        host.run("tap Yes")
        // Deleting the token at sign-out clears it in the shadow, which is what the wait watches.
        assertTrue("token not deleted", BackgroundWork.waitUntil { PlayServicesShadows.InstanceId.token == null })
        assertNull(PlayServicesShadows.InstanceId.token)

        host.run("tap sign_in_button")
        account.logIn(host)
        // The wait ends once the backend holds something other than the first token.
        assertTrue("new token not sent", BackgroundWork.waitUntil { tokenAtBackend(account) != first })
        assertNotEquals(first, PlayServicesShadows.InstanceId.token)
        // The new token the backend holds must be the one the shadow now reports.
        assertEquals(PlayServicesShadows.InstanceId.token, tokenAtBackend(account))
    }
}
