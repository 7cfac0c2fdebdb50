/*
 * Signs a member in, opens Deals from the drawer and drives the list, a deal's details, a claim
 * and the shake game through host commands. Each screen is checked by its class and its text.
 * assertBarcodeShown is shared with the reward tests, whose claims end on the same claim screen.
 * It reads the number from the screen text and checks that the cashier line and the drawn image
 * agree with it.
 */
package com.evrovia.allpointsrewards.deals

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.parentDeal.ParentDealActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Deals from the drawer (DealsFragmentActivity): the list and a deal's details (DealDetailScreen), a favourite under
 * Favorites, a claim at the store with its barcode (ClaimActivity), and the shake game's child deal (ParentDealActivity).
 */
class DealsTest : JobTest() {
    companion object {
        /** The claim of [title]: its barcode number under a drawn barcode, and the claim's countdown. */
        fun assertBarcodeShown(host: AppHost, title: String) {
            val screen = host.screen()
            assertEquals(screen, ClaimActivity::class.java, host.current.javaClass)
            assertTrue(screen, screen.contains("[dealTitle] $title"))
            assertTrue(screen, screen.contains("[timer] 10:00"))
            // The number must be 13 digits that start with 2. If it is not, find returns null and
            // assertNotNull fails with the screen text as its message.
            val number = Regex("\\[barcodeNumber] (2\\d{12})").find(screen)?.groupValues?.get(1)
            assertNotNull(screen, number)
            // The cashier instructions must quote the exact number captured from the barcode line.
            assertTrue(screen, screen.contains("[cashierInstructions] Scan the barcode or key in $number."))
            // The as? cast yields null unless the image holds a bitmap, so an empty or non-bitmap
            // drawable fails here.
            assertNotNull((host.find("barcode") as ImageView).drawable as? BitmapDrawable)
        }
    }

    @Test
    fun aFavouredDealShowsUnderFavorites() {
        val host = signedIn()
        host.run("menu nav_deals")
        val deals = host.screen()
        listOf("Free Coffee", "Two Sandwiches for $8", "Shake for a Surprise", "10 Cents Off Fuel", "Vitamins Half Price").forEach {
            assertTrue("no $it in\n$deals", deals.contains("[txtDealValueDescrption] $it"))
        }
        host.run("tap Favorites")
        // Before any favourite is saved, the Favorites tab must not list Free Coffee.
        assertFalse(host.screen(), host.screen().contains("Free Coffee"))

        host.run("tap All")
        host.run("tap Free Coffee")
        val detail = host.screen()
        assertEquals(detail, DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(detail, detail.contains("[txtDealName] Any size coffee free with a purchase") && detail.contains("[txtDealValueDescrption] $2.00"))
        // The favourite is set from the details screen's menu. Back returns to the list, whose
        // Favorites tab must then show this deal and not the others.
        host.run("menu action_favorite")
        host.run("back")
        host.run("tap Favorites")
        val favorites = host.screen()
        assertTrue(favorites, favorites.contains("[txtDealValueDescrption] Free Coffee"))
        assertFalse(favorites, favorites.contains("Vitamins Half Price"))
    }

    /** Away from the deal's stores a claim is refused with the reason; at Main Street Market it is offered and shows its barcode. */
    @Test
    fun aDealClaimedAtTheStoreShowsItsBarcode() {
        val host = signedIn()
        host.run("menu nav_deals")
        host.run("tap Free Coffee")
        // This fix lies outside the 500-foot radius the refusal names. OK dismisses that dialog
        // before the fix moves onto the store's own coordinates.
        host.run("location 39.97,-82.99")
        host.run("tap btnClaimIt")
        assertTrue(host.screen(), host.screen().contains("Please come within 500 feet of Main Street Market to claim this deal."))
        host.run("tap OK")
        host.run("location 39.9612,-82.9988")
        host.run("tap btnClaimIt")
        val asked = host.screen()
        assertTrue(asked, asked.contains("[alertTitle] Are you sure?") && asked.contains("[message] Any size coffee free with a purchase"))
        // Use now confirms the claim, which must open the claim screen with its countdown and
        // barcode.
        host.run("tap Use now")
        assertBarcodeShown(host, "Free Coffee")
    }

    /** The entry page enters the member; back on the deal, its details are fetched again and say so. */
    @Test
    fun aSweepstakesEnteredOnItsPageSaysSoOnReturn() {
        val host = signedIn()
        host.run("menu nav_deals")
        host.run("tap Win a Year of Car Washes")
        host.run("tap Enter Now")
        // Back from the entry page must land on the deal's details, which then carry the entered
        // text.
        host.run("back")
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("You're entered. Good luck!"))
    }

    @Test
    fun shakingThePhoneRevealsAChildDealToClaim() {
        val host = signedIn()
        host.run("menu nav_deals")
        host.run("tap Shake for a Surprise")
        assertEquals(host.screen(), ParentDealActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[shakeDealText] Shake your phone to reveal your deal!"))
        // The shake command must replace the parent deal's screen with the child deal's details,
        // which offer their own Claim button.
        host.run("shake")
        val child = host.screen()
        assertEquals(child, DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(child, child.contains("[txtDealName] A free glazed donut") && child.contains("[btnClaimIt] Claim"))
    }
}
