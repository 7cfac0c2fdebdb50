/*
 * Starts the app as a guest at Places, unless a test logs in, and reads place names, search
 * history and deals from the screen text with small regex helpers. The map checks rely on maps
 * replaced through MapsShadows. Markers appear in the screen text as (marker) lines, and
 * FakeMap.maps keeps each map made, with its activity and its markers. Tests compare whole ordered
 * lists, so any change to the stub data's stores, distances or deals shows up here.
 */
package com.evrovia.allpointsrewards.places

import com.evrovia.allpointsrewards.Account
import com.evrovia.allpointsrewards.AppHost
import com.evrovia.allpointsrewards.JobTest
import com.evrovia.allpointsrewards.MapsShadows
import com.evrovia.allpointsrewards.core.maps.DealsMapScreen
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDealScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesScreen
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Places from the drawer (PlacesFragmentActivity): the stores of stubs/backend/data.json around the device's fix at
 * Main Street Market, on a list and a map, found by city, a place's page with its deals and rewards, and favourites.
 */
class PlacesTest : JobTest() {
    /** The names the list shows, top to bottom. */
    private fun names(host: AppHost) = Regex("\\[txtPlaceName] (.*)").findAll(host.screen()).map { it.groupValues[1] }.toList()

    @Test
    fun placesListNearestFirstAndAMapMarkerOpensItsPlace() {
        val host = start("menu nav_places")
        // The list is nearest first from the fix at Main Street Market, so that store leads.
        assertEquals(host.screen(), listOf("Main Street Market", "Riverside Fuel & Food", "Northgate Car Wash", "Oak Avenue Pharmacy",
            "Harbor Coffee House"), names(host))

        host.run("menu action_map")
        assertEquals(host.screen(), PlacesScreen::class.java, host.current.javaClass)
        val map = host.screen()
        // Each of the five listed stores must have exactly one marker.
        assertEquals(map, 5, Regex("\\(marker\\) ").findAll(map).count())
        // A marker line holds the name, the street, and latitude and longitude joined by a comma.
        assertTrue(map, map.contains("(marker) Riverside Fuel & Food | 45 River Road | 39.957,-83.01\n"))
        host.run("tap Riverside Fuel & Food")
        assertEquals(host.screen(), PlacesDetailScreen::class.java, host.current.javaClass)
        val page = host.screen()
        assertTrue(page, page.contains("[txtPlacesName] Riverside Fuel & Food\n[txtPlacesAddress] 45 River Road, Columbus, OH\n" +
            "[txtPlacePhoneNumber] (614) 555-0102\n[fuelPriceText] 3.09\n"))
    }

    /** The history rows the search screen shows before anything is typed. */
    private fun history(host: AppHost) = Regex("\\[description] (.*)").findAll(host.screen()).map { it.groupValues[1] }.toSet()

    @Test
    fun searchByCityOrStreetListsItsStoresAndKeepsEachPick() {
        // The keyboard's search key takes the first row; with no history and no text there is none.
        val host = start("menu nav_places", "menu action_search", "enter search")
        // With an empty box and no history there is no row to take, so the No locations found
        // dialog appears.
        assertTrue(host.screen(), host.screen().contains("[message] No locations found."))
        host.run("tap OK")
        host.run("type search xqzzvb")
        // Text that matches no place must give no prediction rows.
        assertFalse(host.screen(), host.screen().contains("[description]"))

        host.run("type search Columbus")
        host.run("tap Columbus, OH")
        assertEquals(host.screen(), PlacesScreen::class.java, host.current.javaClass)
        // Choosing the city lists only its three stores, in the same nearest-first order.
        assertEquals(host.screen(), listOf("Main Street Market", "Riverside Fuel & Food", "Northgate Car Wash"), names(host))

        host.run("back")
        host.run("menu action_search")
        host.run("type search River Road")
        host.run("tap River Road, Columbus")
        assertEquals(host.screen(), listOf("Riverside Fuel & Food"), names(host))
        host.run("back")
        host.run("menu action_search")
        // Each chosen prediction is kept as a history row, shown before anything is typed.
        assertEquals(host.screen(), setOf("Columbus, OH", "River Road, Columbus"), history(host))
        // After typing, the key takes the first prediction.
        host.run("type search River Road")
        // With text present, the key takes the first River Road prediction and lists the same
        // single store.
        host.run("enter search")
        assertEquals(host.screen(), listOf("Riverside Fuel & Food"), names(host))
    }

    @Test
    fun aPlacesPageListsItsDealsAndRewards() {
        val host = start("menu nav_places", "tap Main Street Market")
        assertTrue(host.screen(), host.screen().contains("[txtPlacesAddress] 120 Main Street, Columbus, OH\n"))
        host.run("map")
        assertEquals(host.screen(), DealsMapScreen::class.java, host.current.javaClass)
        // On the deals map the store name is matched straight after a bar, not after a (marker)
        // prefix.
        assertTrue(host.screen(), host.screen().contains("|Main Street Market | 120 Main Street | 39.9612,-82.9988\n"))
        host.run("back")
        // The page, fetched again on return and on a refresh, shows its store's marker once on its map.
        host.run("refresh swipe_refresh_layout")
        // Of the maps made for the current activity, every one that has markers must have exactly
        // one. A second marker added by the refresh would make the list differ from [1].
        assertEquals(host.screen(), listOf(1), MapsShadows.FakeMap.maps.filter { it.activity === host.current }.map { it.markers.size }.filter { it > 0 }.distinct())

        // The counts in 3 Deals and 2 Rewards are button texts and must match the lists they open.
        host.run("tap 3 Deals")
        assertEquals(host.screen(), PlacesDealScreen::class.java, host.current.javaClass)
        val deals = Regex("\\[txtDealValueDescrption] (.*)").findAll(host.screen()).map { it.groupValues[1] }.toList()
        assertEquals(host.screen(), listOf("Free Coffee", "Two Sandwiches for $8", "Shake for a Surprise"), deals)
        host.run("tap Two Sandwiches for $8")
        assertEquals(host.screen(), DealDetailScreen::class.java, host.current.javaClass)
        assertTrue(host.screen(), host.screen().contains("Any two deli sandwiches for $8"))

        host.run("back")
        host.run("back")
        host.run("tap 2 Rewards")
        assertEquals(host.screen(), MyRewardsScreen::class.java, host.current.javaClass)
        val rewards = Regex("\\[reward_title] (.*)").findAll(host.screen()).map { it.groupValues[1] }.toList()
        assertEquals(host.screen(), listOf("Free Fountain Drink", "Rewards Catalog"), rewards)
    }

    @Test
    fun aFavouritePlaceIsListedAndMappedUnderFavoritesUntilUnfavoured() {
        // Favouriting as a guest leads to registration first; after logIn the place's page returns
        // with the favourite saved.
        val host = start("menu nav_places", "tap Oak Avenue Pharmacy", "menu action_favorite")
        // A guest logs in first; the favourite is then saved.
        assertEquals(host.screen(), RegisterActivity::class.java, host.current.javaClass)
        Account().logIn(host)
        assertEquals(host.screen(), PlacesDetailScreen::class.java, host.current.javaClass)

        // Places opened again as the member (the open one keeps the Favorites tab it made for the guest).
        host.run("back")
        host.run("back")
        host.run("menu nav_places")
        host.run("tap Favorites")
        assertEquals(host.screen(), listOf("Oak Avenue Pharmacy"), names(host))
        host.run("menu action_map")
        assertEquals(host.screen(), PlacesScreen::class.java, host.current.javaClass)
        val map = host.screen()
        // The map keeps the Favorites tab: its text starts with the title line followed by
        // Favorites.
        assertTrue(map, map.startsWith("== PlacesScreen: On the Run\nFavorites\n"))
        // A name is the text between (marker) and the first bar, so only the favoured store may
        // have a marker.
        assertEquals(map, listOf("Oak Avenue Pharmacy"), Regex("\\(marker\\) ([^|]*) \\|").findAll(map).map { it.groupValues[1] }.toList())

        host.run("back")
        host.run("tap Oak Avenue Pharmacy")
        host.run("menu action_favorite")
        host.run("back")
        // After the favourite is removed and the member goes back, the Favorites list must be
        // empty.
        assertEquals(host.screen(), emptyList<String>(), names(host))
    }
}
