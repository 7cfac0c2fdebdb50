package com.evrovia.allpointsrewards.settings

import android.webkit.WebView
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewLandscapeActivity
import com.evrovia.ontherun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The in-app web page (WebViewActivity): the page is fetched first, then shown; a page that can't be had closes. A drawer
 * link with the landscape target opens full screen (WebViewLandscapeActivity) and its close button returns.
 */
class WebPageTest : JobTest() {
    @Test
    fun theTermsOpenInTheApp() {
        val host = AppHost().start()
        host.run("menu nav_settings")
        host.run("tap Terms of Use")
        assertEquals(WebViewActivity::class.java, host.current.javaClass)
        val page = host.current.findViewById<WebView>(R.id.web_view)
        assertEquals("https://www.rewards-hub.example/terms", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun aPageThatCannotBeReachedIsReportedAndCloses() {
        val host = AppHost().start()
        host.run("menu nav_settings")
        backend.stop()
        host.run("tap Privacy Policy")
        assertEquals(WebViewActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Error"))
        host.run("tap OK")
        assertEquals(SettingsActivity::class.java, host.current.javaClass)
    }

    @Test
    fun theStoreMapOpensFullScreenAndCloses() {
        val host = start("menu nav_url_3")
        assertEquals(host.screen(), WebViewLandscapeActivity::class.java, host.current.javaClass)
        val page = host.current.findViewById<WebView>(R.id.web_view)
        assertEquals("https://www.rewards-hub.example/store-map", shadowOf(page).lastLoadedUrl)
        // The page asks for the device location (as the WebView hands that on): the user is asked first, and the
        // answer holds for this request only.
        val answers = ArrayList<Pair<Boolean, Boolean>>()
        shadowOf(page).webChromeClient.onGeolocationPermissionsShowPrompt("https://www.rewards-hub.example") { _, allow, retain ->
            answers += allow to retain
        }
        host.run("show")
        assertTrue(host.screen(), answers.isEmpty() && host.screen().contains("https://www.rewards-hub.example wants to use your location."))
        host.run("tap Allow")
        assertEquals(listOf(true to false), answers)
        host.run("tap close_button")
        assertEquals(host.screen(), DashboardActivity::class.java, host.current.javaClass)
    }
}
