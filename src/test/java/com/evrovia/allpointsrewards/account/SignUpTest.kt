/*
 * Fills the sign-up form with every field but the last name and submits it. It checks that the
 * form names the missing field, that no consumer exists at the backend and that no session was
 * stored. Adding the last name and submitting again creates the consumer with the typed values and
 * stores a session. The new member lands on MobileIdActivity, and going back leads to the greeting
 * dashboard.
 */
package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.registrationScreen.ProfileActivity
import app.prefs.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign up (ProfileActivity in sign-up mode, from the dashboard's sign-up button): every field checked, then POST consumers and the session. */
class SignUpTest : JobTest() {
    @Test
    fun aMissingFieldIsRefusedThenTheAccountIsMade() {
        // The first tap on sign_up_button opens the form from log in; the last tap on the same id
        // submits the form.
        val host = start("tap sign_in_button", "tap sign_up_button",
            "type input_email bea@mail.example", "type input_password secret123", "type input_firstname Bea",
            "type input_mobile 6145550123", "type input_address 120 Main Street", "type input_zipcode 43215",
            "tap sign_up_button")
        // No last name: the form says so, and nothing reaches the backend.
        assertEquals(host.screen(), ProfileActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[textinput_error] Enter your last name."))
        // No consumer for these credentials shows that the refused form never reached the backend.
        assertNull(Account.consumer("bea@mail.example", "secret123"))
        assertFalse(AppPreferences.hasSession)

        host.run("type input_lastname Cole")
        host.run("tap sign_up_button")
        // The backend is read directly so the stored fields can be compared with what was typed.
        val made = Account.consumer("bea@mail.example", "secret123")
        assertTrue(host.screen(), made != null)
        assertEquals("Cole", made!!.get("lastName").asString)
        // The address typed into input_address is expected to arrive as addressLine1.
        assertEquals("120 Main Street", made.get("addressLine1").asString)
        assertTrue(AppPreferences.hasSession)
        // Mobile ID is on in the backend's config: the new member sees their card, then the dashboard greets them.
        assertEquals(host.screen(), MobileIdActivity::class.java, host.current.javaClass)
        // Back leaves the card screen and must land on the dashboard, not on the sign-up form.
        host.run("back")
        assertEquals(host.screen(), DashboardActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[salutation_text_view] Hi, Bea"))
    }
}
