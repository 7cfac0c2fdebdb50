package com.evrovia.allpointsrewards.settings

import android.webkit.WebView
import com.evrovia.allpointsrewards.AndroidKeyStoreProvider
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** The in-app web page (WebViewActivity): the page is fetched first, then shown; a page that can't be had closes. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    companion object {
        @BeforeClass @JvmStatic
        fun device() = AndroidKeyStoreProvider.install()
    }

    private var backend: Backend? = null

    @Before fun startBackend() { backend = Backend.start() }
    @After fun stopBackend() { backend?.stop() }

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
        backend!!.stop()
        backend = null
        host.run("tap Privacy Policy")
        assertEquals(WebViewActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Error"))
        host.run("tap OK")
        assertEquals(SettingsActivity::class.java, host.current.javaClass)
    }
}
