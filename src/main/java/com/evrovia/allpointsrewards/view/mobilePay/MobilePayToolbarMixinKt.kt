package com.evrovia.allpointsrewards.view.mobilePay

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.getMobilePayVersion
import com.evrovia.allpointsrewards.core.config.isPayAtPumpOrInStoreEnabled
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.ontherun.R

private val MobilePayToolbarMixin.activity: AppCompatActivity get() = getToolbarState().activity

private var MobilePayToolbarMixin.menuItem: MenuItem?
    get() = getToolbarState().menuItem
    set(value) {
        getToolbarState().menuItem = value
    }

private val MobilePayToolbarMixin.preferenceListener get() = getToolbarState().preferenceListener

/**
 * Must be paired with onResumeMobilePayToolbarMixin so the listener is not left registered while
 * the screen is paused.
 */
fun MobilePayToolbarMixin.onPauseMobilePayToolbarMixin() {
    AllPointRewardsApplication.getInstance().globalSharedPreferences2
        .unregisterOnSharedPreferenceChangeListener(preferenceListener)
}

fun MobilePayToolbarMixin.onResumeMobilePayToolbarMixin() {
    AllPointRewardsApplication.getInstance().globalSharedPreferences2
        .registerOnSharedPreferenceChangeListener(preferenceListener)
    // Refreshes on resume because flag changes made while paused were not observed.
    refreshMenuItem()
}

fun MobilePayToolbarMixin.onCreateOptionsMenuMobilePayToolbarMixin(menu: Menu) {
    activity.menuInflater.inflate(R.menu.mob_pay_menu, menu)
    // The menu item is stored so later preference changes can toggle its visibility.
    menuItem = menu.findItem(R.id.action_mobilePay)
    refreshMenuItem()
}

fun MobilePayToolbarMixin.onOptionsItemSelectedMobilePayToolbarMixin(item: MenuItem): Boolean {
    if (item.itemId != R.id.action_mobilePay) return false

    // For any version other than V1 or V2 the tap is still consumed but nothing is launched.
    when (getMobilePayVersion()) {
        MobilePayVersion.V1 -> MobilePaySelectionActivity.createIntent().also {
            activity.startActivity(it)
        }
        MobilePayVersion.V2 -> MobilePayActivity.createIntent().also {
            activity.startActivity(it)
        }
        else -> null
    }
    return true
}

private fun MobilePayToolbarMixin.refreshMenuItem() {
    getToolbarState().updateMenuItemVisibility()
}

fun MobilePayToolbarState.refreshMenuItem() {
    updateMenuItemVisibility()
}

private fun MobilePayToolbarState.updateMenuItemVisibility() {
    // Does nothing before the menu is created; onCreateOptionsMenu refreshes again once the item
    // exists.
    menuItem?.isVisible = isPayAtPumpOrInStoreEnabled
}
