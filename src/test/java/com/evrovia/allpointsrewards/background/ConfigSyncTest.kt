/*
 * Starts the app, checks that the daily config sync is queued, then clears the stored keys it
 * writes. It schedules the sync again and waits until every key is back. It then checks the values
 * stored for features, the sidebar links, mobile pay, the terms link and the config version code.
 */
package com.evrovia.allpointsrewards.background

import androidx.work.WorkInfo
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.core.config.ConfigWorker
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The daily config sync (ConfigWorker): what it stores of the backend's config. */
class ConfigSyncTest : JobTest() {
    @Test
    fun dailySyncStoresFeaturesSidebarLinksAndMobilePay() {
        val host = AppHost().start()
        // The dashboard schedules the daily sync when the app starts.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), BackgroundWork.workInfos("ConfigWorker").map { it.state })
        // The sync writes to the application's global preferences, so the checks read the same
        // instance.
        val app = AllPointRewardsApplication.instance
        val prefs = app.globalSharedPreferences
        val keys = listOf("20 feature", "130 feature", "sidebar_links", "featurePayAtPump_MobilePay", "featureTitle_MobilePay",
            "mobile_pay_pos_config", "termsAndConditionsKey", "LastConfigSyncVersionCode")
        // The keys are cleared first, so the wait below can pass only once the sync writes them
        // again; commit writes them synchronously.
        prefs.edit().apply { keys.forEach { remove(it) } }.commit()

        ConfigWorker.schedule(app)
        // The wait uses the default of 20 seconds.
        assertTrue("sync stored nothing", BackgroundWork.waitUntil { keys.all { prefs.contains(it) } })

        assertEquals(1, prefs.getInt("20 feature", -1))       // geofence on
        assertEquals(1, prefs.getInt("100 feature", -1))      // distance unit conversion on
        assertTrue(prefs.getBoolean("featurePayAtPump_MobilePay", false))
        assertEquals("Pay with the app", prefs.getString("featureTitle_MobilePay", null))
        assertEquals("https://www.rewards-hub.example/terms", prefs.getString("termsAndConditionsKey", null))
        val links = prefs.getString("sidebar_links", "")!!
        assertTrue(links, links.contains("Fuel Prices") && links.contains("rewards_card"))
        assertEquals(6120099, prefs.getInt("LastConfigSyncVersionCode", 0))
        // settle is called after the checks so the host's outstanding work ends before the next
        // test.
        host.settle()
    }
}
