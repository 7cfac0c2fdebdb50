/*
 * Opens the profile from settings for a signed-in account and checks that it shows the names the
 * backend holds. A submit with a blank first name is refused and saves nothing. A corrected submit
 * is saved and confirmed. Reopening then shows the saved values, with the mobile number in its
 * display format.
 */
package com.evrovia.allpointsrewards.account

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.registrationScreen.ProfileActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Edit profile (ProfileActivity in edit mode, from settings): the backend's profile shown, checked, saved, shown again. */
class ProfileTest : JobTest() {
    @Test
    fun anEditedProfileIsSavedAndShownOnReopening() {
        val account = Account()
        val host = signedIn(account)
        host.run("menu nav_settings")
        host.run("tap Profile")
        assertEquals(host.screen(), ProfileActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[input_firstname] Ann\n[input_lastname] Lee"))
        // An empty first name is refused, and nothing is saved.
        host.run("type input_firstname")
        // The other fields are filled before the first submit, so the blank first name is the only
        // error left to report.
        host.run("type input_mobile 6145550123")
        host.run("type input_address 45 River Road")
        host.run("type input_zipcode 43215")
        host.run("tap profile_submit")
        assertTrue(host.screen(), host.screen().contains("[textinput_error] Enter your first name."))
        // Reading the backend directly shows that the refused submit sent nothing.
        assertEquals("Ann", Account.consumer(account.email, account.password)!!.get("firstName").asString)

        host.run("type input_firstname Annie")
        host.run("tap profile_submit")
        assertTrue(host.screen(), host.screen().contains("Your profile has been updated."))
        host.run("tap OK")
        assertEquals(host.screen(), SettingsActivity::class.java, host.current.javaClass)
        host.run("tap Profile")
        // The screen is read once so that any missing value is reported against the whole screen.
        val shown = host.screen()
        // The ten typed digits come back shown with parentheses, a space and a dash, so the
        // display form is checked rather than the typed one.
        listOf("[input_firstname] Annie", "[input_mobile] (614) 555-0123", "[input_address] 45 River Road", "[input_zipcode] 43215")
            .forEach { assertTrue("no $it in\n$shown", shown.contains(it)) }
    }
}
