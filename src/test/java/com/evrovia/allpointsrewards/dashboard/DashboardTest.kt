/*
 * Drives the app through a host from JobTest's start or signedIn and reads each screen as text
 * made of [id] value lines. The guest test checks the carousel against the featured deals parsed
 * from the stub backend's data file, so it follows that file's order rather than fixed titles. The
 * member test books check-ins through Account both before the run and while it runs. It then waits
 * for the dashboard's refresh before it reads the status rows again.
 */
package com.evrovia.allpointsrewards.dashboard

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.background.BackgroundWork
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/**
 * The dashboard's rows that DashboardPresenter fetches from the backend before it shows the widget list: the featured
 * carousel, and for a signed-in member the reward status rows (progress, points total) and the feature bar's counter
 * of earned rewards.
 */
class DashboardTest : JobTest() {
    @Test
    fun theCarouselOpensTheFeaturedDealsAndAGuestHasNoRewardStatus() {
        val host = start()
        // The carousel holds the featured deals of stubs/backend/data.json, in their order; its second opens the second deal.
        val featured = JsonParser.parseReader(File("stubs/backend/data.json").reader()).asJsonObject.getAsJsonArray("deals")
            .map { it.asJsonObject }.filter { it.get("featured").asBoolean }
        // The #2 suffix picks the second matching view, so the deal expected on the details screen
        // is featured[1], counted from zero. The filter keeps the order of the deals array.
        host.run("tap featured_deal_image_view#2")
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains(featured[1].get("offer").asString))

        host.run("back")
        val dashboard = host.screen()
        assertTrue(dashboard, dashboard.contains("[sign_in_button]"))
        // A guest must see the sign-in button and none of the three status rows; any one of those
        // ids appearing fails the test.
        assertFalse(dashboard, dashboard.contains("[rewards_counter]") || dashboard.contains("[progress_text]") || dashboard.contains("[points]"))
    }

    @Test
    fun aMembersRewardStatusComesFromTheBackendAndFollowsIt() {
        // 20 points: two check-ins.
        val account = Account().apply { checkIn("101", 39.9612, -82.9988); checkIn("102", 39.9570, -83.0100) }
        val host = signedIn(account)
        var screen = host.screen()
        // The trailing newline anchors each value to the end of its line, so an expected 0 cannot
        // match a longer number such as 10.
        assertTrue(screen, screen.contains("[rewards_counter] 0\n"))
        assertTrue(screen, screen.contains("[title] Free Fountain Drink\n[progress_text] 20 / 30\n"))
        assertTrue(screen, screen.contains("[title] Free Car Wash\n[progress_text] 20 / 100\n"))
        assertTrue(screen, screen.contains("[title] Rewards Catalog\n[points] 20\n"))

        // A progress row opens its reward; the total row opens the catalogue.
        host.run("tap Free Car Wash")
        assertEquals(host.screen(), MyRewardsDetailsScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[rewardName] Free Car Wash"))

        // A check-in elsewhere earns the Free Fountain Drink (30 points): back on the dashboard the rows show it.
        account.checkIn("103", 40.0992, -83.1141)
        host.run("back")
        // The stored rows show while the refresh runs; a call waiting for the backend's reply can look idle to the host.
        BackgroundWork.waitUntil { host.screen().contains("[rewards_counter] 1\n") }
        screen = host.screen()
        assertTrue(screen, screen.contains("[rewards_counter] 1\n"))
        // Worked numbers: 20 + 10 = 30 points reach the drink's 30. That earns it (counter 1) and
        // starts its progress again at 0 / 30, while the car wash and the total both show 30.
        assertTrue(screen, screen.contains("[title] Free Fountain Drink\n[progress_text] 0 / 30\n"))
        assertTrue(screen, screen.contains("[title] Free Car Wash\n[progress_text] 30 / 100\n"))
        assertTrue(screen, screen.contains("[title] Rewards Catalog\n[points] 30\n"))

        // The points row is tapped by its id and must open the catalogue screen.
        host.run("tap points")
        assertEquals(host.screen(), RewardDetailActivity::class.java, host.current.javaClass)
    }
}
