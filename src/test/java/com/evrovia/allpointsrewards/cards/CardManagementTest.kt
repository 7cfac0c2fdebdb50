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
    private val account by lazy { Account() }

    private fun card(type: String) = account.cards().first { it["cardType"] == type }

    private fun cardManagement(): AppHost = signedIn(account).apply {
        run("menu nav_settings")
        run("tap Card Management")
        assertEquals(screen(), CardManagementActivity::class.java, current.javaClass)
    }

    @Test
    fun replacesTheDigitalPayCardByAPhysicalOne() {
        account.link("zipline_payment_card")
        val host = cardManagement()
        host.run("tap Pay-with-the-app Card")
        assertTrue(host.screen(), host.screen().contains("[linkStatus] This digital card is linked"))
        host.run("tap linkPhysicalCardButton")
        host.run("type input_new_card 6002009876543")
        host.run("tap submit_button")
        val replaced = host.screen()
        assertTrue(replaced, replaced.contains("[barcodeNumber] •••• 6543") && replaced.contains("[linkStatus] This card is linked"))
        assertFalse(replaced, replaced.contains("linkPhysicalCardButton"))
        assertEquals("6002009876543", card("zipline_payment_card")["rawNumber"])
    }

    @Test
    fun showsTheMobileIdNumber() {
        val number = card("MOBILE_ID")["rawNumber"]!!
        val host = signedIn(account)
        host.run("tap Mobile ID")
        assertTrue(host.screen(), host.screen().contains("[number] $number"))
        host.run("back")
        host.run("menu nav_deals")
        host.run("menu action_mobile_id")
        assertTrue(host.screen(), host.screen().contains("[number] $number"))
    }
}
