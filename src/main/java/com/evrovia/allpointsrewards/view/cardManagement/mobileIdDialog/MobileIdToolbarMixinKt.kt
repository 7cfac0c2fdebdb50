/*
 * Extension functions plug the Mobile ID mixin into a host activity's lifecycle. onResume
 * registers the preference listener, onPause unregisters it, and menu creation inflates the item
 * and stores it in the mixin. Selecting the item adds MobileIdFragment under a fixed tag and
 * back-stack name. Back presses and the close button pop that name. Visibility updates take effect
 * only after the options menu has been created.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.content.SharedPreferences
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.ontherun.R

private val MobileIdHost.hostActivity: AppCompatActivity
    get() = mobileIdToolbarMixin.activity

private fun MobileIdHost.setMenuItem(item: MenuItem?) {
    mobileIdToolbarMixin.menuItem = item
}

fun MobileIdHost.onPauseMobileIdToolbarMixin() {
    // Unregisters the same listener instance registered on resume, because the mixin's listener is
    // a val.
    AllPointRewardsApplication.instance.globalSharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
}

fun MobileIdHost.onResumeMobileIdToolbarMixin() {
    AllPointRewardsApplication.instance.globalSharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    // Refreshes visibility because the feature flag may have changed while paused, when no
    // listener was registered.
    updateMenuItemVisibility()
}

private fun MobileIdHost.updateMenuItemVisibility() {
    mobileIdToolbarMixin.updateMenuItemVisibility()
}

fun MobileIdHost.onCreateOptionsMenuMobileIdToolbarMixin(menu: Menu) {
    hostActivity.menuInflater.inflate(R.menu.mob_id_menu, menu)
    // If the menu has no action_mobile_id item, null is stored and visibility updates are skipped.
    setMenuItem(menu.findItem(R.id.action_mobile_id))
    updateMenuItemVisibility()
}

private val MobileIdHost.preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener
    get() = mobileIdToolbarMixin.preferenceListener

fun MobileIdHost.onOptionsItemSelectedMobileIdToolbarMixin(item: MenuItem): Boolean {
    if (item.itemId == R.id.action_mobile_id) {
        // Adds the fragment into the host's drawer_layout view.
        showMobileIdFragment(hostActivity, R.id.drawer_layout)
        return true
    }
    return false
}

/**
 * Uses the passed activity rather than the mixin's, and consumes the back press only if the
 * fragment was found.
 */
fun MobileIdHost.onBackPressedMobileIdToolbarMixin(activity: AppCompatActivity): Boolean = activity.hideMobileIdFragment()

fun showMobileIdFragment(activity: AppCompatActivity, containerId: Int) {
    val fragmentManager = activity.supportFragmentManager
    // Only one Mobile ID fragment is shown at a time
    if (isMobileIdEnabled && fragmentManager.findFragmentByTag("mobile-id-fragment") == null) {
        try {
            val transaction = fragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // This tag is what the duplicate check and hideMobileIdFragment look up.
            transaction.add(containerId, MobileIdFragment.createFragment(), "mobile-id-fragment")
            // This back-stack name is what hideMobileIdFragment pops.
            transaction.addToBackStack("mobile-id-back-stack-name")
            // Allowing state loss lets the commit go through after the activity has saved its
            // state. The transaction may then be missing after a restore.
            transaction.commitAllowingStateLoss()
        } catch (e: Throwable) {
            logError(e)
        }
    }
}

/**
 * Pops the Mobile ID fragment if it is showing.
 * Returns true if the fragment was showing.
 */
fun AppCompatActivity?.hideMobileIdFragment(): Boolean {
    // A null receiver gives a null manager and fragment, so the function returns false.
    val fragmentManager = this?.supportFragmentManager
    val fragment = fragmentManager?.findFragmentByTag("mobile-id-fragment")
    if (fragment == null) {
        return false
    }
    try {
        // INCLUSIVE also pops the named entry itself, so the fragment's add is undone and not only
        // the entries above it.
        fragmentManager.popBackStack("mobile-id-back-stack-name", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    } catch (e: Throwable) {
        logError(e)
    }
    // Still returns true if the pop threw, since the throwable is only logged.
    return true
}
