/*
 * Signs in a member with 40 points, opens the catalogue through the Rewards Catalog reward and
 * claims items, checking the points message before and after each claim. catalog leaves the host
 * on the pager's first page. The in-store claim reuses DealsTest's barcode check, and the mailed
 * claim goes through the profile confirmation first.
 */
package com.evrovia.allpointsrewards.rewards

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.deals.DealsTest
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The points catalogue (RewardDetailActivity, from the Rewards Catalog reward): an item claimed in the store shows its
 * barcode; one mailed is claimed after the member confirms their profile; an item beyond the points cannot be claimed.
 */
class CatalogTest : JobTest() {
    /** Signed in with 40 points, the catalogue's items shown (page 1: Medium Coffee, 20; 2: Bag of Chips, 15; 3: Travel Mug, 40). */
    private fun catalog(): AppHost {
        val host = signedIn(Account().earn40Points())
        host.run("menu nav_rewards")
        host.run("tap Rewards Catalog")
        assertEquals(host.screen(), RewardDetailActivity::class.java, host.current.javaClass)
        // The total must read 40 before any claim, and the later totals are worked out from it.
        assertTrue(host.screen(), host.screen().contains("[points_accrued_message] 40 points"))
        host.run("tap view_reward_button")
        return host
    }

    @Test
    fun anItemClaimedInTheStoreShowsItsBarcode() {
        val host = catalog()
        assertTrue(host.screen(), host.screen().contains("[rewardsTitle] Medium Coffee"))
        host.run("tap claimButton")
        assertTrue(host.screen(), host.screen().contains("You will have 10 minutes to show Medium Coffee to the cashier. 20 points will be used."))
        host.run("tap Claim now")
        DealsTest.assertBarcodeShown(host, "Medium Coffee")
        host.run("back")
        // Worked numbers: 40 − 20 for the coffee leaves 20 points.
        assertTrue(host.screen(), host.screen().contains("[points_accrued_message] 20 points"))
    }

    @Test
    fun aMailedItemIsOnItsWayAndLeavesTooFewPointsForMore() {
        val host = catalog()
        // The page command moves the pager to the third item.
        host.run("page catalog_pager 3")
        assertTrue(host.screen(), host.screen().contains("[rewardsTitle] Travel Mug"))
        host.run("tap claimButton#2")   // pages beside the current one show in part: the mug's is the second shown
        val profile = host.screen()
        assertTrue(profile, profile.contains("[alertTitle] Confirm your profile") && profile.contains("Ann Lee"))
        host.run("tap Continue")
        assertTrue(host.screen(), host.screen().contains("[message] Claim Travel Mug for 40 points?"))
        host.run("tap Claim now")
        assertTrue(host.screen(), host.screen().contains("[alertTitle] Your Travel Mug is on its way"))
        host.run("tap OK")
        // Worked numbers: 40 − 40 for the mug leaves 0 points.
        assertTrue(host.screen(), host.screen().contains("[points_accrued_message] 0 points"))

        host.run("tap view_reward_button")
        val spent = host.screen()
        // With 0 points, the first item, Medium Coffee at 20, needs 20 more, and its claim button
        // must be disabled.
        assertTrue(spent, spent.contains("[pointsNeededMessage] 20 more points needed") && spent.contains("[unavailableMessage] Not enough points"))
        assertFalse(spent, host.find("claimButton").isEnabled)
    }
}
