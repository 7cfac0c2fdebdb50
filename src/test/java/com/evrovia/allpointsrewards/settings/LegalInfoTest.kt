/*
 * Starts as a guest on the rewards screen, signs in there and opens a catalogue reward's Details.
 * It then checks that the fine print and the more-info text from the backend's reward details end
 * up in the page's HTML.
 */
package com.evrovia.allpointsrewards.settings

import android.webkit.WebView
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.background.BackgroundWork
import com.evrovia.allpointsrewards.view.legalInfoActivity.LegalInfoActivity
import com.evrovia.ontherun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A reward's legal info (LegalInfoActivity, the catalogue's Details row): GET rewards/{id}/details shown as a page. */
class LegalInfoTest : JobTest() {
    @Test
    fun theDetailsShowTheRewardsMoreInfoAndFinePrint() {
        val account = Account()
        val host = AppHost().start()
        host.run("menu nav_rewards")
        account.logIn(host)
        host.run("tap Rewards Catalog")
        host.run("tap Details")
        assertEquals(LegalInfoActivity::class.java, host.current.javaClass)
        val page = shadowOf(host.current.findViewById<WebView>(R.id.webview))
        // The HTML is handed to the page as data once the details request returns, so the shadow's
        // last loaded data stays null until then and the test waits for it.
        assertTrue("nothing shown", BackgroundWork.waitUntil { page.lastLoadData != null })
        val html = page.lastLoadData.data
        assertTrue(html, html.contains("Pick an item and show the code at the register."))
        assertTrue(html, html.contains("Points never expire while your account is active."))
    }
}
