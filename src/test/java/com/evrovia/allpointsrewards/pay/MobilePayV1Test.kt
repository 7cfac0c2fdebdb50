/*
 * Restarts the stub backend with a copy of its data file in which fuelling takes zero seconds. It
 * also sets the pay version property to v1 for the test and clears it afterwards. The test picks
 * another store, sees an unknown pump refused, authorizes pump 3, toggles the pump deal's
 * favourite and opens the receipt. favoriteDeals queries the backend directly, so the saved
 * favourite is checked apart from the app's screens.
 */
package com.evrovia.allpointsrewards.pay

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen.PumpTransactionCompleteActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.backend.Backend
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Mobile pay v1 (the backend's config serves v1, stub.backend.payVersion): the store's location, a pump refused and one
 * authorized, the deal heart on the completed screen, and the receipt.
 */
class MobilePayV1Test : JobTest() {
    // The backend's pumps finish fuelling at once (data.fuellingSeconds 0), so a receipt is there when the pump is authorized.
    @Before fun pumpsFinishAtOnce() {
        // The running backend is stopped first so that Backend.start can read the changed data.
        backend.stop()
        val data = JsonParser.parseReader(File("stubs/backend/data.json").reader()).asJsonObject.apply { addProperty("fuellingSeconds", 0) }
        // The temporary copy is deleted when the JVM exits, and the original data file is left as
        // it was.
        val file = File.createTempFile("backend-data", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        System.setProperty("stub.backend.data", file.path)
        // The data property is cleared in finally, so it does not outlive this restart even if
        // start throws. The new backend replaces the inherited field.
        try { backend = Backend.start() } finally { System.clearProperty("stub.backend.data") }
        // The pay version stays set until payVersion clears it after the test.
        System.setProperty("stub.backend.payVersion", "v1")
    }

    @After fun payVersion() { System.clearProperty("stub.backend.payVersion") }

    @Test
    fun authorizesAPumpAtTheChosenStoreAfterAMissingPumpIsRefused() {
        val account = Account()
        val host = signedIn(account)
        host.run("menu nav_mobile_pay")
        assertEquals(host.screen(), MobilePaySelectionActivity::class.java, host.current.javaClass)
        host.run("tap payAtPump")
        assertTrue(host.screen(), host.screen().contains("[text] Main Street Market 120 Main Street Columbus, OH 43215"))
        host.run("tap Change")
        host.run("tap Riverside Fuel & Food 45 River Road Columbus, OH 43215")
        host.run("back")
        assertTrue(host.screen(), host.screen().contains("[text] Riverside Fuel & Food 45 River Road Columbus, OH 43215"))

        // Pump 9 is not one of the store's pumps. After OK, back returns to pump entry so that 3
        // can be typed.
        host.run("type pump_number 9")
        host.run("tap action_continue")
        host.run("type input_pin 1234")
        host.run("tap Authorize pump")
        assertTrue(host.screen(), host.screen().contains("[message] Pump 9 does not exist at this store."))
        host.run("tap OK")
        host.run("back")

        host.run("type pump_number 3")
        host.run("tap action_continue")
        host.run("type input_pin 1234")
        host.run("tap Authorize pump")
        assertEquals(host.screen(), PumpTransactionCompleteActivity::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("[pump_info_title] Pump 3 authorized"))
        // The heart on the store's pump deal (10 Cents Off Fuel) saves it with the backend; a second tap unsaves it.
        host.run("tap heart")
        host.run("tap heart")
        // Two taps leave the deal unsaved, as the backend's answer shows. The third tap saves it
        // again, which is checked at the end of the test.
        assertFalse(favoriteDeals(account), favoriteDeals(account).contains("10 Cents Off Fuel"))
        host.run("tap heart")
        host.run("tap done")
        host.run("tap viewReceipts")
        val receipts = host.screen()
        assertTrue(receipts, receipts.contains("[placeName] Riverside Fuel & Food") && receipts.contains("[receiptTotal] $"))
        assertFalse(receipts, receipts.contains("No receipts"))
        // The date must read as three word characters, a day of one or two digits, a comma and a
        // four-digit year.
        assertTrue(receipts, Regex("\\[receiptDateTime] \\w{3} \\d{1,2}, \\d{4}").containsMatchIn(receipts))

        assertTrue(favoriteDeals(account), favoriteDeals(account).contains("10 Cents Off Fuel"))
    }
}

/** The deals the backend keeps as [account]'s favourites (its GetFavoriteDeals answer, as the Favorites tab reads it). */
internal fun favoriteDeals(account: Account): String {
    // Posts the account's login id and the fixed RetailerId as JSON and returns the raw reply,
    // which callers search with contains. A reply with an error status makes inputStream throw an
    // IOException.
    val c = URL("https://ws.service-host.example/DealsService.svc/GetFavoriteDeals").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.outputStream.use { it.write("""{"LoginId":"${account.loginId}","RetailerId":"1"}""".toByteArray()) }
    return c.inputStream.bufferedReader().readText()
}
