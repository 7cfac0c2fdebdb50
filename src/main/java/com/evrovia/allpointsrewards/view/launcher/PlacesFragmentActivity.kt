/*
 * Hosts the Places screen as a tabbed pager whose behavior is built from mixin objects created in
 * onCreate. Each lifecycle, menu, result and back-press callback passes the event on to the
 * matching mixin extension functions, so every mixin must be assigned before those callbacks run.
 * The tabs are defined once in onCreate. The pager is set up on every start, and its selected tab
 * is saved on every stop. Back presses and menu selections go through the mixins in a fixed order,
 * and the first one that handles the event ends the chain.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.popBackStackImmediateSafe
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.feedback.FeedbackPrompter
import com.evrovia.allpointsrewards.view.memoize
import com.evrovia.ontherun.R

class PlacesFragmentActivity : BaseActivity(),
        WidgetProvider, SessionProvider, MobileIdHost,
        ViewModelHolder, CallbackHost, ConnectivityHost {

    /**
     * Owns the tab pager; it is built in onCreate and used again in onStart and onStop, so reading
     * it before onCreate throws.
     */
    private lateinit var tabActivityMixin: TabbedPagerController
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState

    override lateinit var searchToolbarMixin: SearchToolbarState
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var navigationMixin: NavigationMixin

    /**
     * Every result goes to both the search toolbar and the location callbacks, and neither call
     * prevents the other from running.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultSearchToolbarMixin(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Each handler returns true when it consumed the press: the mobile ID mixin is asked
        // first, then navigation, then the fragment back stack.
        if (!onBackPressedMobileIdToolbarMixin(this)) {
            if (!onBackPressedNavigationMixin()) {
                if (!supportFragmentManager.popBackStackImmediateSafe()) {
                    // Nothing consumed the press, so the activity closes, and the zero resources
                    // remove the exit transition animation.
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChangedNavigationMixin(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.tab_activity)
        // The first callback argument is ignored; the reference of the chosen result is passed to
        // PlacesScreen.createIntent and that screen is started.
        searchToolbarMixin = SearchToolbarState(this) { _, reference ->
            startActivity(PlacesScreen.createIntent(reference = reference))
        }
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationMixin(this, R.id.nav_places)
        tabActivityMixin = TabbedPagerController(this)
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        // Every lateinit mixin is assigned above before any toolbar, navigation or tab setup call
        // relies on it.
        onCreateToolbarMixin { title = getString(R.string.places) }
        onCreateNavigationMixin()

        // The list order sets the tab order: Nearby first, then Favorites. Each tab pairs a
        // fragment factory with a tracker wrapped by memoize.
        tabActivityMixin.setTabs(listOf(
            LauncherTab(
                getString(R.string.nearby),
                NearbyTabFactory,
                memoize(FeaturedPlacesTracker)
            ),
            LauncherTab(
                getString(R.string.favorites),
                FavoritesTabFactory,
                memoize(FavoritesPlacesTracker)
            )
        ))
    }

    /**
     * Both mixins add their items to the same menu, and returning true always shows it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        onCreateOptionsMenuSearchToolbarMixin(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The || chain short-circuits: the first mixin that returns true handles the item, and the
        // base class is asked only when none of them does.
        return (onOptionsItemSelectedMobileIdToolbarMixin(item)
                || onOptionsItemSelectedSearchToolbarMixin(item)
                || onOptionsItemSelectedNavigationMixin(item) || super.onOptionsItemSelected(item)
                )
    }

    override fun onPause() {
        super.onPause()
        onPauseMobileIdToolbarMixin()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onPostCreateNavigationMixin()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        onResumeMobileIdToolbarMixin()
    }

    override fun onStart() {
        super.onStart()
        onStartNavigationMixin()
        // The pager is set up on every start rather than once, which pairs with saveSelectedTab
        // being called on every stop.
        tabActivityMixin.setupPager()
        FeedbackPrompter.promptForFeedback(this)
        // Consume the dashboard flag so the tab switch happens only once
        if (intent.getBooleanExtra("fromDashboardScreen", false)) {
            intent.putExtra("fromDashboardScreen", false)
            // Passing false jumps straight to the page without the smooth-scroll animation.
            tabActivityMixin.pager.setCurrentItem(2, false)
        }
    }

    override fun onStop() {
        super.onStop()
        onStopNavigationMixin()
        tabActivityMixin.saveSelectedTab()
    }

    companion object {
        fun newIntent(): Intent {
            // Builds an explicit intent against the application instance, so callers do not need a
            // context of their own.
            return Intent(AllPointRewardsApplication.getInstance(), PlacesFragmentActivity::class.java)
        }
    }
}
