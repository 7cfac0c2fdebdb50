/*
 * Hosts the places browser and picks either the map or the list fragment from the show_map extra.
 * onCreate sets up the toolbar, location-callback and connectivity helpers, then titles the
 * toolbar from favoritesOnly and fills fragment_container. createIntent writes the extras that
 * onCreate and the fragments read. Activity and permission results go to the location callback
 * registry after the framework has handled them, and the up arrow acts like back.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.ontherun.R

/**
 * Shows places as a list (PlacesListFragment) or on a map (PlacesMapFragment). Both fragments read
 * the search fields from this screen's intent and cache the loaded places back into it, so
 * switching between list and map restarts the screen with "show_map" changed and no reload.
 */
class PlacesScreen : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var locationMixin: CallbackRegistry

    override lateinit var connectivityMixin: ConnectivityState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.places_fragment_screen)
        // The three lateinit helpers are set first in onCreate because reading any of them before
        // assignment throws.
        toolbarMixin = ToolbarHolder(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        onCreateToolbarMixin {
            // A missing favoritesOnly extra counts as false, so the toolbar gets the places title.
            title = getString(if (intent.getBooleanExtra("favoritesOnly", false)) R.string.favorites else R.string.places)
        }
        // A restored fragment is kept, so a rotation does not stack a second one.
        if (savedInstanceState == null) {
            // show_map defaults to false, so an intent without it opens the list. createIntent
            // stores the inverse of listMode, so listMode = false gives show_map = true and the
            // map fragment.
            val fragment = if (intent.getBooleanExtra("show_map", false)) PlacesMapFragment() else PlacesListFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation reuses back handling, so it pops the back stack or finishes like the
        // system back key. Returning true marks the event as handled.
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The framework handles the result first, then the location registry.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * reference is a searched location's place reference; places, when given, are shown as
         * they are instead of being loaded; cityText "MyFavoritePlaces" asks for the favorites.
         */
        fun createIntent(
            reference: String? = null,
            places: List<PlaceDetailsResponse>? = null,
            cityText: String? = null,
            favoritesOnly: Boolean = false,
            listMode: Boolean = true
        ): Intent =
            Intent(AllPointRewardsApplication.instance, PlacesScreen::class.java)
                .putExtra("refreceId", reference)
                .putExtra("cityText", cityText)
                .putExtra("favoritesOnly", favoritesOnly)
                .putExtra("show_map", !listMode)
                .apply {
                    // The list is attached only when places is non-null, and it is copied into an
                    // ArrayList because the parcelable-list extra needs one. With null, no
                    // placeDetailsList extra is written at all.
                    places?.let { putParcelableArrayListExtra("placeDetailsList", ArrayList(it)) }
                }
    }
}
