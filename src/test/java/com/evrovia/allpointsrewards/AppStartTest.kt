package com.evrovia.allpointsrewards

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.ontherun.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend
import java.io.File

/** The app starts from the manifest to the dashboard against the backend replacement, whose data the rows show. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun device() = AndroidKeyStoreProvider.install()
    }

    @Test
    fun startsToTheDashboard() {
        val backend = Backend.start()
        try {
            val host = AppHost().start()
            assertEquals(DashboardActivity::class.java, host.current.javaClass)
            // The first billboard row is the first featured deal of stubs/backend/data.json; it opens that deal.
            val deal = JsonParser.parseReader(File("stubs/backend/data.json").reader()).asJsonObject.getAsJsonArray("deals")
                .map { it.asJsonObject }.first { it.get("featured").asBoolean }
            val rows = host.current.findViewById<RecyclerView>(R.id.recycler_view)
            (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<View>(R.id.billboard_image_view) != null }.performClick()
            host.settle()
            assertEquals(DealDetailScreen::class.java, host.current.javaClass)
            assertTrue(host.screen(), host.screen().contains(deal.get("offer").asString))
        } finally {
            backend.stop()
        }
    }
}
