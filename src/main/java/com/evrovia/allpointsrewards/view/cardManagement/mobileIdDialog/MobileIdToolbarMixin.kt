/*
 * Holds one activity's Mobile ID menu item and a preference listener that recomputes the item's
 * visibility whenever the Mobile ID feature key changes.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.content.SharedPreferences
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.config.Feature
import com.evrovia.allpointsrewards.core.config.featureKey
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled

class MobileIdToolbarMixin(val activity: AppCompatActivity) {

    /**
     * Stays null until an options menu is inflated, so visibility updates before then do nothing.
     */
    var menuItem: MenuItem? = null

    val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            featureKey(Feature.MobileId) -> updateMenuItemVisibility()
        }
    }

    fun updateMenuItemVisibility() {
        // Visible only when a session exists and the feature is enabled.
        menuItem?.isVisible = AppPreferences.hasSession && isMobileIdEnabled
    }
}
