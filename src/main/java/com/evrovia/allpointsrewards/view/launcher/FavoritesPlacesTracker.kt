/*
 * Logs an analytics view_item_list event tagged with the favorite_places category each time it is
 * invoked.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.os.Bundle

object FavoritesPlacesTracker : () -> Unit {
    override fun invoke() {
        val bundle = Bundle().apply {
            this.putString("item_category", "favorite_places")
        }
        AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent("view_item_list", bundle)
    }
}
