/*
 * Logs an analytics view_item_list event tagged with the featured_places category each time it is
 * invoked.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.os.Bundle

object FeaturedPlacesTracker : () -> Unit {
    override fun invoke() {
        val bundle = Bundle().apply {
            this.putString("item_category", "featured_places")
        }
        AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent("view_item_list", bundle)
    }
}
