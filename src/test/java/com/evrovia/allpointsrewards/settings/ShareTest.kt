/*
 * Runs the deal page's share action both ways. By e-mail, the tap sends a chooser wrapping a send
 * intent outside the app, and the backend must hold exactly one share record naming the medium,
 * the feature and the deal. By Facebook, the Facebook SDK's login screen opens, and back returns
 * to the deal. shares() reads the backend's shares field by reflection.
 */
package com.evrovia.allpointsrewards.settings

import android.content.Intent
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.facebook.FacebookActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Share a deal (ShareItDialog from the deal page's share action) by e-mail: the mail app is offered, the backend told; or on
 * Facebook, which asks the user to log in to Facebook first (its sign-in service is not stood in: the path ends there).
 */
class ShareTest : JobTest() {
    /** The shares the backend was told about, oldest first. */
    @Suppress("UNCHECKED_CAST")
    private fun shares(): List<JsonObject> = backend.javaClass.getDeclaredField("shares").apply { isAccessible = true }.get(backend) as List<JsonObject>

    @Test
    fun aDealIsSharedByEmail() {
        val host = start("menu nav_deals", "tap Free Coffee", "menu action_share")
        assertEquals(DealDetailScreen::class.java, host.current.javaClass)
        // Only the text after the dialog marker is checked, so the choices must be in the dialog
        // and not elsewhere on the page.
        val offered = host.screen().substringAfter("-- dialog")
        assertTrue(host.screen(), offered.contains("Email") && offered.contains("Facebook"))

        host.run("tap Email")
        val chooser = host.outside.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The mail itself is the chooser's EXTRA_INTENT; the chooser lets the user pick the mail
        // app.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("Check out this deal", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        assertTrue(text, text.startsWith("\$2.00\nFree Coffee") && text.contains("https://play.google.com/store/apps/details?id=com.evrovia.ontherun"))

        val share = shares().single()
        assertEquals("Email", share.get("SocialMediaType").asString)
        assertEquals("Deal", share.get("ShareFeatureType").asString)
        assertEquals("201", share.get("DealRewardPlaceId").asString)
        // Choosing a medium also closes the dialog.
        assertTrue(host.screen(), !host.screen().contains("-- dialog"))
    }

    @Test
    fun aFacebookShareAsksForTheFacebookLogin() {
        val host = start("menu nav_deals", "tap Free Coffee", "menu action_share", "tap Facebook")
        assertEquals(host.screen(), FacebookActivity::class.java, host.current.javaClass)
        host.run("back")
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
    }
}
