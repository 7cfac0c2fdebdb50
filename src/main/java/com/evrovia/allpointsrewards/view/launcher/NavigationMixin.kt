/*
 * Keeps the navigation drawer's views, menu and toggle for a screen, and forwards every
 * SessionProvider member to the wrapped hasToolbarMixin. Its preference listener shows, hides or
 * retitles drawer menu items when feature settings change, so navigationMenu must be assigned
 * before the listener is registered.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.SharedPreferences
import android.view.Menu
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.evrovia.allpointsrewards.core.config.Feature
import com.evrovia.allpointsrewards.core.config.SidebarLink
import com.evrovia.allpointsrewards.core.config.featureKey
import com.evrovia.allpointsrewards.core.config.mobilePayTitle
import com.evrovia.allpointsrewards.core.config.isMobileCodesEnabled
import com.evrovia.allpointsrewards.core.config.isMobilePayEnabled
import com.evrovia.ontherun.R
import io.reactivex.disposables.Disposable

class NavigationMixin(
        private val hasToolbarMixin: SessionProvider,
        val toolbarId: Int): SessionProvider by hasToolbarMixin {
    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigationView: NavigationView
    lateinit var navigationDrawerLayout: DrawerLayout
    var titleView: TextView? = null
    lateinit var navigationMenu: Menu
    lateinit var navigationDrawerToggle: ActionBarDrawerToggle
    var configItems: List<SidebarLink>? = null
    lateinit var onStartDisposable: Disposable
    /**
     * Keys that match no branch are ignored. Both pay keys recompute the same Mobile Pay item from
     * isMobilePayEnabled, not from the changed value alone.
     */
    val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            "featurePayAtPump_MobilePay", "featurePayInStore_MobilePay" ->
                navigationMenu.findItem(R.id.nav_mobile_pay)?.setVisible(isMobilePayEnabled)
            "featureTitle_MobilePay" ->
                navigationMenu.findItem(R.id.nav_mobile_pay).setTitle(mobilePayTitle)
            // This key is computed by featureKey rather than written out, so it follows whatever
            // that function returns.
            featureKey(Feature.MobileCodes) ->
                navigationMenu.findItem(R.id.nav_mobile_codes)?.setVisible(isMobileCodesEnabled)
        }
    }
}
