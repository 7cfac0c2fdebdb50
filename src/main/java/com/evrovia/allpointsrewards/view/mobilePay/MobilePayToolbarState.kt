package com.evrovia.allpointsrewards.view.mobilePay

import android.content.SharedPreferences
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/**
 * Stores the mobile pay menu item and a preference listener that refreshes that item's visibility
 * when either mobile pay feature flag changes. The listener is kept in a field so that the same
 * instance is registered and unregistered.
 */
class MobilePayToolbarState(val activity: AppCompatActivity) {
    var menuItem: MenuItem? = null

    val preferenceListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String) {
            // Changes to any other key are ignored.
            when (key) {
                "featurePayAtPump_MobilePay", "featurePayInStore_MobilePay" -> refreshMenuItem()
            }
        }
    }
}
