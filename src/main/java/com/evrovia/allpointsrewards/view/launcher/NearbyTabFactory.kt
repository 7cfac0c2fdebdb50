/*
 * Supplies a brand-new places fragment on every call, for the Nearby tab.
 */
package com.evrovia.allpointsrewards.view.launcher

import com.evrovia.allpointsrewards.view.places.PlacesFragment

object NearbyTabFactory : () -> PlacesFragment {
    override fun invoke(): PlacesFragment {
        return PlacesFragment()
    }
}
