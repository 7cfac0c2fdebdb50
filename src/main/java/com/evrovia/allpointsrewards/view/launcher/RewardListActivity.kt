/*
 * Shows rewards in two tabs. It sets up the toolbar, location and connectivity helpers, then gives
 * a TabbedPagerController two tabs whose fragments come from factory lambdas. Those lambdas use
 * the AppRetailerId extra and the current login. setTabs runs in onCreate, before onStart attaches
 * the pager and before onStop saves the selected tab. Activity and permission results go to the
 * location callback registry after the framework handles them.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.places.RewardListFragmentFactory
import com.evrovia.allpointsrewards.view.places.newInstance
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterFragment
import com.evrovia.ontherun.R

/**
 * The rewards of one reward program in two tabs: the program's reward list and the signed-in
 * user's own rewards. Without a retailer id the reward list is not filtered and the user's tab
 * asks to sign in.
 */
class RewardListActivity : AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder

    override lateinit var locationMixin: CallbackRegistry

    override lateinit var connectivityMixin: ConnectivityState

    /**
     * Assigned in onCreate, which always runs before onStart and onStop use it.
     */
    private lateinit var tabActivityMixin: TabbedPagerController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_activity)
        toolbarMixin = ToolbarHolder(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        onCreateToolbarMixin { title = getString(R.string.rewards) }
        // Null when createIntent was called without an id; both tab factories accept that.
        val retailerId = intent.getString("AppRetailerId")
        tabActivityMixin = TabbedPagerController(this)
        tabActivityMixin.setTabs(listOf(
            LauncherTab(getString(R.string.rewards), { RewardListFragmentFactory.newInstance(retailerId) }, {}),
            LauncherTab(getString(R.string.my_rewards), {
                // Read inside the factory, so the value is the login at the moment the tab's
                // fragment is built.
                val loginId = LoginId.current()?.value
                // The user's reward list needs both ids. If either is missing, for example a
                // signed-in user but no retailer id, the registration fragment is shown instead.
                if (loginId != null && retailerId != null) newInstance(loginId, retailerId) else RegisterFragment()
            }, {})
        ))
    }

    override fun onStart() {
        super.onStart()
        tabActivityMixin.setupPager()
    }

    override fun onStop() {
        super.onStop()
        tabActivityMixin.saveSelectedTab()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    companion object {
        fun createIntent(retailerId: String? = null): Intent =
            Intent(AllPointRewardsApplication.instance, RewardListActivity::class.java)
                .putExtra("AppRetailerId", retailerId)
    }
}
