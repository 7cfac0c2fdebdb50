/*
 * Checks in through the dashboard's Check in screen or a place's page, and compares the dialog's
 * message, read from the screen text, with the backend's wording. The checkIn helper needs the
 * dashboard on top: it opens the list, taps a place, captures the message and taps OK. It then
 * asserts that the dashboard is back, so calls can be chained.
 */
package com.evrovia.allpointsrewards.places

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Checking in at a store, with the device's fix near Main Street Market: the backend checks the store's radius,
 * then books the check-in (10 points) at most once per waiting time; a refusal shows the backend's reason.
 */
class CheckInTest : JobTest() {
    /** The dialog's message after a check-in at [place] from the dashboard's Check in, then OK back to the dashboard. */
    private fun checkIn(host: AppHost, place: String): String {
        host.run("tap Check in")
        assertEquals(host.screen(), CheckInActivity::class.java, host.current.javaClass)
        host.run("tap $place")
        // Only the first message line is taken, up to its line end. With none, error fails the
        // test with the whole screen as its message.
        val message = Regex("\\[message] (.*)").find(host.screen())?.groupValues?.get(1) ?: error(host.screen())
        host.run("tap OK")
        assertEquals(host.screen(), DashboardActivity::class.java, host.current.javaClass)
        return message
    }

    @Test
    fun aCheckInFromTheDashboardEarnsPointsOnceAndOnlyWithinTheStoresRadius() {
        val host = signedIn()
        // 521 feet north of the store's door: out of its 500-foot radius but within the fix's 10 m (33 feet) accuracy.
        host.run("location 39.96263,-82.9988")
        // The check-in succeeds, so the fix's accuracy counts toward the radius: 521 − 33 = 488
        // feet is within 500.
        assertEquals("You checked in at Main Street Market and earned 10 points. You have 10 points.", checkIn(host, "Main Street Market"))
        assertTrue(host.screen(), host.screen().contains("[points] 10\n"))

        // The repeat within the waiting time is refused and books nothing, as the unchanged total
        // of 10 below confirms.
        assertEquals("You already checked in here. Try again later.", checkIn(host, "Main Street Market"))
        val away = checkIn(host, "Riverside Fuel & Food")
        // The distance depends on the fix, so only its digits are matched; matches needs the whole
        // message to fit the pattern.
        assertTrue(away, Regex("You are \\d+ feet away\\. Please come within 600 feet of Riverside Fuel & Food to check in\\.").matches(away))
        assertEquals("Check-in is not available at Northgate Car Wash.", checkIn(host, "Northgate Car Wash"))
        assertTrue(host.screen(), host.screen().contains("[points] 10\n"))
    }

    @Test
    fun aGuestChecksInFromAPlacesPageAfterLoggingIn() {
        // The three commands run before the test continues; a guest's tap on check-in leads to
        // registration.
        val host = start("menu nav_places", "tap Main Street Market", "tap btnCheckin")
        assertEquals(host.screen(), RegisterActivity::class.java, host.current.javaClass)
        Account().logIn(host)
        // After log-in the app returns to the place's page and completes the waiting check-in
        // there.
        assertEquals(host.screen(), PlacesDetailScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[message] You checked in at Main Street Market and earned 10 points."))
        host.run("tap OK")
        // Once the member has checked in, the page's check-in button is disabled.
        assertFalse(host.find("btnCheckin").isEnabled)

        // Out of a store's radius its page shows the backend's reason and stays open.
        host.run("back")
        host.run("tap Riverside Fuel & Food")
        host.run("tap btnCheckin")
        assertTrue(host.screen(), host.screen().contains("feet away. Please come within 600 feet of Riverside Fuel & Food to check in."))
        host.run("tap OK")
        // Unlike a refusal from the dashboard, this one leaves the place's page on top after OK.
        assertEquals(host.screen(), PlacesDetailScreen::class.java, host.current.javaClass)
    }
}
