/*
 * Drives the two password flows through the test host's text commands and checks both the screens
 * shown and what the backend stores. The forgot-password test first gets a refusal for an unknown
 * address. It then captures what the backend prints while the reset request runs and takes the
 * temporary password from that text. Finally it shows that the old password is refused and the
 * temporary one signs in. The change-password test checks that a wrong current password leaves the
 * backend unchanged. It then checks that the right one replaces both the stored password and the
 * one the app keeps in LoginPassword.
 */
package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.changePasswordScreen.ChangePasswordActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.registrationScreen.ForgotPasswordActivity
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Forgot password (ForgotPasswordActivity, from log in) and change password (ChangePasswordActivity, from settings). */
class PasswordTest : JobTest() {
    @Test
    fun aForgottenPasswordIsReplacedByAMailedOne() {
        val account = Account()
        // start runs its commands in order, so the email typed on the log-in screen must already
        // be in the forgot-password form when it opens.
        val host = start("tap sign_in_button", "tap login_button", "type input_email nobody@mail.example", "tap forgot_password")
        assertEquals(host.screen(), ForgotPasswordActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[input_email] nobody@mail.example"))   // carried over from log in
        host.run("tap forgotPasswordButton")
        assertTrue(host.screen(), host.screen().contains("No account uses this email address."))
        host.run("tap OK")
        host.run("type input_email ${account.email}")
        // Only the tap that sends the reset runs inside mailed, so the captured text holds just
        // what the backend printed for that request.
        val mail = mailed { host.run("tap forgotPasswordButton") }
        assertTrue(host.screen(), host.screen().contains("We sent a temporary password to ${account.email}."))
        host.run("tap OK")
        assertEquals(host.screen(), LoginActivity::class.java, host.current.javaClass)
        // Takes the first run of non-space characters after "temporary password ". The result is
        // null if the phrase is missing, which the next assertion reports with the whole mail as
        // its message.
        val temporary = Regex("temporary password (\\S+)").find(mail)?.groupValues?.get(1)
        assertNotNull(mail, temporary)

        // The first attempt is expected to be refused because the reset has replaced the password
        // this log-in uses.
        account.logInHere(host)
        assertTrue(host.screen(), host.screen().contains("Invalid email or password."))
        host.run("tap OK")
        // The !! cannot throw here, because assertNotNull above has already ended the test when no
        // temporary password was found.
        account.logInHere(host, temporary!!)
        assertEquals(host.screen(), DashboardActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Hi, Ann"))
    }

    @Test
    fun changingThePasswordNeedsTheCurrentOne() {
        val account = Account()
        val host = signedIn(account)
        host.run("menu nav_settings")
        host.run("tap Change Password")
        host.run("type input_current_password wrongpass1")
        host.run("type input_new_password newpass99")
        host.run("tap change_password_button")
        // The refusal appears as a dialog whose message is the HTTP status text, and the screen
        // must stay on ChangePasswordActivity.
        assertTrue(host.screen(), host.screen().contains("-- dialog\n[message] Bad Request"))
        host.run("tap OK")
        assertEquals(host.screen(), ChangePasswordActivity::class.java, host.current.javaClass)
        // A null from Account.consumer means the backend accepts no consumer for this email and
        // password, so the new password was not stored.
        assertNull(Account.consumer(account.email, "newpass99"))

        // Only the current password is retyped; the new password typed earlier is expected to stay
        // in its field.
        host.run("type input_current_password ${account.password}")
        host.run("tap change_password_button")
        assertTrue(host.screen(), host.screen().contains("Your password has been changed."))
        host.run("tap OK")
        assertEquals(host.screen(), SettingsActivity::class.java, host.current.javaClass)
        assertNotNull(Account.consumer(account.email, "newpass99"))
        // The old password must stop working, not just the new one start working.
        assertNull(Account.consumer(account.email, account.password))
        // The password the app keeps for signing in must follow the change, or the next automatic
        // sign-in would use a stale one.
        assertEquals("newpass99", LoginPassword.current?.password)
    }

    /** What the backend printed while [action] ran: the replacement "mails" a temporary password to its console. */
    private fun mailed(action: () -> Unit): String {
        // The real stream is kept so the finally block can restore it even when action throws.
        val before = System.out
        val mail = ByteArrayOutputStream()
        // Autoflush is on so each printed line reaches the buffer at once, before action returns.
        System.setOut(PrintStream(mail, true))
        try { action() } finally { System.setOut(before) }
        // The captured text is echoed to the restored console so it still appears in the test log.
        return mail.toString().also(::print)
    }
}
