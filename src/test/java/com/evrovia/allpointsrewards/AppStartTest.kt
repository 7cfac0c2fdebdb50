/*
 * Starts the app through JobTest.start and checks the dashboard is the current activity. It then
 * reads the first deal marked featured from the backend's data file, taps the billboard, and
 * checks that the deal screen shows that deal's offer text.
 */
package com.evrovia.allpointsrewards

import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The app starts from the manifest to the dashboard against the backend replacement, whose data the rows show. */
class AppStartTest : JobTest() {
    @Test
    fun startsToTheDashboard() {
        val host = start()
        assertEquals(DashboardActivity::class.java, host.current.javaClass)
        // The first billboard row is the first featured deal of stubs/backend/data.json; it opens that deal.
        val deal = JsonParser.parseReader(File("stubs/backend/data.json").reader()).asJsonObject.getAsJsonArray("deals")
            .map { it.asJsonObject }.first { it.get("featured").asBoolean }
        host.run("tap billboard_image_view")
        // host.screen() is passed as the assertion message, so a failed check prints what was on
        // screen at the time.
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains(deal.get("offer").asString))
    }
}
