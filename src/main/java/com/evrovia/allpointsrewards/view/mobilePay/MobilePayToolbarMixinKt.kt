/*
 * Adds mobile pay toolbar behaviour to any MobilePayToolbarMixin host, and keeps all mutable state
 * in its MobilePayToolbarState. The host must call onCreateOptionsMenu to capture the menu item,
 * onResume to register the preference listener and refresh visibility, and onPause to unregister
 * it. Visibility follows isMobilePayEnabled. Until the menu exists, each refresh is a no-op
 * because menuItem is null.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.isMobilePayEnabled
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.ontherun.R

private val MobilePayToolbarMixin.activity: AppCompatActivity get() = mobilePayToolbarMixin.activity

private var MobilePayToolbarMixin.menuItem: MenuItem?
    get() = mobilePayToolbarMixin.menuItem
    set(value) {
        mobilePayToolbarMixin.menuItem = value
    }

private val MobilePayToolbarMixin.preferenceListener get() = mobilePayToolbarMixin.preferenceListener

fun MobilePayToolbarMixin.onPauseMobilePayToolbarMixin() {
    AllPointRewardsApplication.instance.globalSharedPreferences
        .unregisterOnSharedPreferenceChangeListener(preferenceListener)
}

fun MobilePayToolbarMixin.onResumeMobilePayToolbarMixin() {
    AllPointRewardsApplication.instance.globalSharedPreferences
        .registerOnSharedPreferenceChangeListener(preferenceListener)
    refreshMenuItem()
}

fun MobilePayToolbarMixin.onCreateOptionsMenuMobilePayToolbarMixin(menu: Menu) {
    activity.menuInflater.inflate(R.menu.mob_pay_menu, menu)
    menuItem = menu.findItem(R.id.action_mobilePay)
    refreshMenuItem()
}

fun MobilePayToolbarMixin.onOptionsItemSelectedMobilePayToolbarMixin(item: MenuItem): Boolean {
    // Returning false lets the host or other handlers process any other item.
    if (item.itemId != R.id.action_mobilePay) return false

    // V1 opens the selection screen and V2 opens the welcome screen. Any other version starts
    // nothing, but the click is still reported as handled.
    when (mobilePayVersion) {
        MobilePayVersion.V1 -> MobilePaySelectionActivity.createIntent().also {
            activity.startActivity(it)
        }
        MobilePayVersion.V2 -> MobilePayActivity.welcomeIntent().also {
            activity.startActivity(it)
        }
        else -> null
    }
    return true
}

private fun MobilePayToolbarMixin.refreshMenuItem() {
    mobilePayToolbarMixin.updateMenuItemVisibility()
}

/**
 * This is the public entry point used by the state's own preference listener, which has no mixin
 * host to go through.
 */
fun MobilePayToolbarState.refreshMenuItem() {
    updateMenuItemVisibility()
}

private fun MobilePayToolbarState.updateMenuItemVisibility() {
    menuItem?.isVisible = isMobilePayEnabled
}
