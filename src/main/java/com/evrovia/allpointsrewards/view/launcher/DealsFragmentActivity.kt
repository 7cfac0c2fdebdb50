/*
 * Runs the deals screen as a tabbed activity with an "all deals" tab and a favorites tab, and
 * forwards its lifecycle, menu, back, result and permission callbacks to helper objects. The
 * mobile ID toolbar, location callback registry, connectivity state, navigation and toolbar
 * helpers are all created in onCreate, so every callback that uses them relies on onCreate having
 * run first. The tab pager is set up in each onStart and the selected tab is saved in each onStop.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.feedback.FeedbackPrompter
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.memoize
import com.evrovia.allpointsrewards.view.places.DealsFragment
import com.evrovia.allpointsrewards.view.places.newInstance
import com.evrovia.allpointsrewards.view.popBackStackImmediateSafe
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterFragment
import com.evrovia.ontherun.R

class DealsFragmentActivity : BaseActivity(), SessionProvider, MobileIdHost, ViewModelHolder, CallbackHost,
    ConnectivityHost {
    companion object {
        /**
         * Builds an explicit intent for this activity with the application instance as its
         * context, so callers do not need an activity of their own.
         */
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.getInstance(), DealsFragmentActivity::class.java)
    }

    /**
     * These lateinit fields are assigned only in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    override lateinit var navigationMixin: NavigationMixin
    override lateinit var toolbarMixin: ToolbarHolder
    private lateinit var tabActivityMixin: TabbedPagerController

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the location callback registry after the base class has handled
        // it.
        this.onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back is offered first to the mobile ID toolbar, then to navigation, then to the fragment
        // back stack; the activity finishes only when none of them consumes it.
        if (!onBackPressedMobileIdToolbarMixin(this) && !onBackPressedNavigationMixin()) {
            if (!supportFragmentManager.popBackStackImmediateSafe()) {
                finish()
                // Passing 0 for both animations closes the screen with no exit transition.
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChangedNavigationMixin(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.tab_activity)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = getString(R.string.deals) }
        navigationMixin = NavigationMixin(this, R.id.nav_deals)
        onCreateNavigationMixin()
        tabActivityMixin = TabbedPagerController(this)
        tabActivityMixin.setTabs(listOf(
                LauncherTab(getString(R.string.all), { DealsFragment() }, memoize {
                    val bundle = Bundle()
                    bundle.putString("item_category", "all_deals")
                    AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent("view_item_list", bundle)
                }),
                LauncherTab(getString(R.string.favorites), { LoginId.current()?.value?.let { newInstance(it) } ?: RegisterFragment() }, memoize {
                    val bundle = Bundle()
                    bundle.putString("item_category", "favorite_deals")
                    AllPointRewardsApplication.getInstance().firebaseAnalytics.logEvent("view_item_list", bundle)
                }),
            ))
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super<BaseActivity>.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        // Returns true whatever the base class returned, so the menu is always shown.
        return true
    }

    /**
     * Because || short-circuits, the first handler that returns true stops the chain, and the base
     * class sees only items that the mobile ID toolbar and navigation both left unhandled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        onOptionsItemSelectedMobileIdToolbarMixin(item) || onOptionsItemSelectedNavigationMixin(item) || super<BaseActivity>.onOptionsItemSelected(
            item
        )

    override fun onPause() {
        super<BaseActivity>.onPause()
        onPauseMobileIdToolbarMixin()
    }

    override fun onPostCreate(bundle: Bundle?) {
        super<BaseActivity>.onPostCreate(bundle)
        onPostCreateNavigationMixin()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super<BaseActivity>.onRequestPermissionsResult(requestCode, permissions, grantResults)
        this.onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super<BaseActivity>.onResume()
        onResumeMobileIdToolbarMixin()
    }

    override fun onStart() {
        super<BaseActivity>.onStart()
        onStartNavigationMixin()
        // The pager is rebuilt on every start, and this pairs with saveSelectedTab in onStop.
        tabActivityMixin.setupPager()
        if (intent.getBooleanExtra("fromDashboardScreen", false)) {
            // The extra is cleared so that later starts, such as returning from another screen, do
            // not jump to that tab again.
            intent.putExtra("fromDashboardScreen", false)
            tabActivityMixin.pager.setCurrentItem(2, false)
        }
        // The feedback prompt is offered each time the screen starts.
        FeedbackPrompter.promptForFeedback(this)
    }

    override fun onStop() {
        super<BaseActivity>.onStop()
        onStopNavigationMixin()
        // Stores the current tab so that the next setupPager call can use it.
        tabActivityMixin.saveSelectedTab()
    }
}
