/*
 * Signs a member in, claims the earned fountain drink from the rewards list and checks the balance
 * left on My Rewards. A second test redeems a code from the drawer and looks for its points on the
 * same tab. The claim ends with DealsTest's barcode check, so it depends on the shared claim
 * screen.
 */
package com.evrovia.allpointsrewards.rewards

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.deals.DealsTest
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.RewardListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The program's rewards from the drawer (RewardListActivity, its Rewards and My Rewards tabs), a reward's details
 * (MyRewardsDetailsScreen) and claiming an earned one; and redeeming a code for points (the drawer's Redeem code).
 */
class RewardsTest : JobTest() {
    @Test
    fun anEarnedRewardIsClaimedWithItsBarcode() {
        val host = signedIn(Account().earn40Points())
        host.run("menu nav_rewards")
        val list = host.screen()
        assertEquals(list, RewardListActivity::class.java, host.current.javaClass)
        // Each title only needs to appear somewhere on the screen; their order is not checked.
        listOf("Loyalty Rewards", "Free Fountain Drink", "Free Car Wash", "Points Catalog", "Rewards Catalog").forEach {
            assertTrue("no $it in\n$list", list.contains(it))
        }
        // 100 points earn the car wash: its details show no claim.
        host.run("tap Free Car Wash")
        assertEquals(host.screen(), MyRewardsDetailsScreen::class.java, host.current.javaClass)
        // The check looks for the button's id in the screen text, so that id must not appear
        // anywhere on the screen.
        assertFalse(host.screen(), host.screen().contains("btnRewardsDetailClaimIt"))
        host.run("back")

        host.run("tap Free Fountain Drink")
        val detail = host.screen()
        assertTrue(detail, detail.contains("[earnedRewardIcon] Earned") && detail.contains("[rewardOffer] Any size fountain drink"))
        host.run("tap btnRewardsDetailClaimIt")
        assertTrue(host.screen(), host.screen().contains("[alertTitle] Are you sure?"))
        host.run("tap Use now")
        DealsTest.assertBarcodeShown(host, "Free Fountain Drink")

        // The claim spent the 30 points: what is left counts towards the next drink.
        host.run("back")
        host.run("tap My Rewards")
        val mine = host.screen()
        // Worked numbers: 40 − 30 = 10 toward the 30-point drink, while the car wash row still
        // counts 40 of 100.
        assertTrue(mine, mine.contains("[reward_caption] 10 of 30 points") && mine.contains("[reward_caption] 40 of 100 points"))
        // After the spend, neither reward may be ready to claim.
        assertFalse(mine, mine.contains("Ready to claim"))
    }

    /** A wrong code is refused in the dialog, which stays to take the right one; its points reach the account. */
    @Test
    fun aRedeemedCodeAddsItsPoints() {
        val host = signedIn()
        host.run("menu nav_mobile_codes")
        host.run("enter input_code")    // nothing typed: nothing is sent
        assertFalse(host.screen(), host.screen().contains("[textinput_error]"))
        host.run("type input_code NOPE1")
        host.run("tap redeem")
        // An invalid code shows an inline error on the field, not a dialog.
        assertTrue(host.screen(), host.screen().contains("[textinput_error] This code is not valid."))

        host.run("type input_code SUMMER25")
        host.run("enter input_code")    // the keyboard's Done redeems it too
        // A valid code sent by the keyboard action brings a confirmation dialog.
        assertTrue(host.screen(), host.screen().contains("[message] Code redeemed!"))
        host.run("tap OK")
        host.run("menu nav_rewards")
        host.run("tap My Rewards")
        // A fresh member starts with no points, so the code's 25 points make up the whole balance.
        assertTrue(host.screen(), host.screen().contains("[reward_caption] 25 points to spend"))
    }
}
