/*
 * Chooses the content of the Favorites tab: the favorite places list when a session exists,
 * otherwise the registration screen, checked again on every call.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.fragment.app.Fragment
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.view.places.FavoritePlacesFragment
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterFragment

object FavoritesTabFactory : () -> Fragment {
    override fun invoke(): Fragment {
        return if (AppPreferences.hasSession) FavoritePlacesFragment() else RegisterFragment()
    }
}
