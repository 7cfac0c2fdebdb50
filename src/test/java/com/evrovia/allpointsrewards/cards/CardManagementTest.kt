/*
 * Signs an account in, opens Card Management and checks each card action against both the screen
 * and the backend's cards. The tests link a rewards card after a too-short number is refused, then
 * unlink it. They replace a linked digital pay card with a physical one, and show the Mobile ID
 * number from the dashboard and from the deals screen. Cards are read from the backend as maps
 * keyed by cardType, so each check compares the stored state with the screen.
 */
package com.evrovia.allpointsrewards.cards

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reward cards (Settings > Card Management): link, replace, unlink; and the Mobile ID number. */
class CardManagementTest : JobTest() {
    /**
     * JUnit builds a new test object for each test, so each test gets its own account, created on
     * first use.
     */
    private val account by lazy { Account() }

    /**
     * first throws if the account has no card of that type, which fails the test at that point.
     */
    private fun card(type: String) = account.cards().first { it["cardType"] == type }

    /**
     * Signs in, opens Card Management and checks that it is on screen before the test goes on.
     */
    private fun cardManagement(): AppHost = signedIn(account).apply {
        run("menu nav_settings")
        run("tap Card Management")
        assertEquals(screen(), CardManagementActivity::class.java, current.javaClass)
    }

    @Test
    fun linksARewardCardAfterABadNumberIsRefusedThenUnlinksIt() {
        val host = cardManagement()
        host.run("tap On The Run Rewards Card")
        host.run("type inputCardNumber 12")
        host.run("menu link_card")
        val refused = host.screen()
        // Two digits fall below the eight-digit minimum, so the link is refused.
        assertTrue(refused, refused.contains("A card number has 8 to 19 digits."))
        // The refused number must leave the card's status at "Not linked".
        assertEquals("""{"type":"none","text":"Not linked"}""", card("rewards_card")["status"])
        host.run("back")
        // Thirteen digits are within the 8 to 19 range, and the screen shows only the last four,
        // 4567.
        host.run("type inputCardNumber 6001001234567")
        host.run("menu link_card")
        val linked = host.screen()
        assertTrue(linked, linked.contains("-- toast: Linked!") && linked.contains("[barcodeNumber] •••• 4567") && linked.contains("[linkStatus] This card is linked"))
        assertEquals("6001001234567", card("rewards_card")["rawNumber"])
        host.run("back")
        // The card list shows the new link status once the test goes back to it.
        assertTrue(host.screen(), host.screen().contains("On The Run Rewards Card\n[linkedText] This card is linked"))

        host.run("tap On The Run Rewards Card")
        host.run("menu unlink_card")
        // Unlinking is confirmed in a dialog before anything is removed.
        host.run("tap Unlink")
        val unlinked = host.screen()
        assertEquals(unlinked, CardManagementActivity::class.java, host.current.javaClass)
        assertTrue(unlinked, unlinked.contains("-- toast: Removed") && unlinked.contains("On The Run Rewards Card\n[linkedText] Link your card"))
        // An unlinked card keeps its entry but has no stored number.
        assertEquals(null, card("rewards_card")["rawNumber"])
    }

    @Test
    fun replacesTheDigitalPayCardByAPhysicalOne() {
        // The digital card is linked before signing in, so Card Management opens with it already
        // linked.
        account.link("zipline_payment_card")
        val host = cardManagement()
        host.run("tap Pay-with-the-app Card")
        assertTrue(host.screen(), host.screen().contains("[linkStatus] This digital card is linked"))
        host.run("tap linkPhysicalCardButton")
        host.run("type input_new_card 6002009876543")
        host.run("tap submit_button")
        val replaced = host.screen()
        assertTrue(replaced, replaced.contains("[barcodeNumber] •••• 6543") && replaced.contains("[linkStatus] This card is linked"))
        // Once a physical card replaces the digital one, the button to link a physical card is
        // gone.
        assertFalse(replaced, replaced.contains("linkPhysicalCardButton"))
        assertEquals("6002009876543", card("zipline_payment_card")["rawNumber"])
    }

    @Test
    fun showsTheMobileIdNumber() {
        // The number is read from the backend before signing in, so the screens must show exactly
        // what the backend holds.
        val number = card("MOBILE_ID")["rawNumber"]!!
        val host = signedIn(account)
        host.run("tap Mobile ID")
        assertTrue(host.screen(), host.screen().contains("[number] $number"))
        host.run("back")
        // The Mobile ID is also reached from the deals screen's menu, and it must show the same
        // number there.
        host.run("menu nav_deals")
        host.run("menu action_mobile_id")
        assertTrue(host.screen(), host.screen().contains("[number] $number"))
    }
}
