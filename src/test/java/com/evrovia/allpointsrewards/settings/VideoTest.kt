/*
 * Opens Free Coffee from the deals list and taps its play button. It checks that the player screen
 * got the video's id, dismisses the player's error and goes back to the deal.
 */
package com.evrovia.allpointsrewards.settings

import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.PlayerViewDemoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A deal's video (PlayerViewDemoActivity from the play button on the deal's media): the player opens on it, and back returns. */
class VideoTest : JobTest() {
    @Test
    fun theDealsVideoOpensThePlayerAndBackReturnsToTheDeal() {
        val host = start("menu nav_deals", "tap Free Coffee", "tap playButton")
        assertEquals(host.screen(), PlayerViewDemoActivity::class.java, host.current.javaClass)
        // The backend lists the deal's video in DealContents by VideoUniqueId; the player must get
        // that id as its videoId extra.
        assertEquals("otrCoffee01", host.current.intent.getStringExtra("videoId"))
        // This phone has no YouTube app: the player says so, and offers the fix.
        assertTrue(host.screen(), host.screen().contains("SERVICE_MISSING"))
        host.run("tap OK")
        host.run("back")
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
        // The deal's text shows again, so back returned to the same deal's page.
        assertTrue(host.screen(), host.screen().contains("Any size coffee free with a purchase"))
    }
}
