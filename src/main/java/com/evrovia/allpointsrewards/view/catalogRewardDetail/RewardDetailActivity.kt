/*
 * Hosts the reward detail fragment and wires four mixins, created in onCreate, into the activity
 * lifecycle. Back presses first close the Mobile ID fragment, then pop the fragment back stack,
 * and only then fall through to the default behavior. The toolbar's navigation button uses the
 * same path. Result and permission callbacks are forwarded to the location registry, and pause and
 * resume toggle the Mobile ID preference listener.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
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
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.toolbar
import com.evrovia.allpointsrewards.view.popBackStackImmediateSafe
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.feedback.FeedbackPrompter

/**
 * The activity that launches the Reward Detail fragment.
 */
class RewardDetailActivity : BaseActivity(), SessionProvider, MobileIdHost, ConnectivityHost, CallbackHost {

    /**
     * All four lateinit mixins are assigned in onCreate. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the location callback registry after the base class has handled
        // them.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // True means the tagged Mobile ID fragment was found and its pop was requested, so the
        // back press is consumed.
        val isMobileIdShowing = onBackPressedMobileIdToolbarMixin(this)
        when {
            //Check if the Mobile ID fragment was showing and has been closed
            isMobileIdShowing -> return
            //Check if there is anything in the back stack
            supportFragmentManager.popBackStackImmediateSafe () -> return
            //If the back stack is empty and there is no Mobile ID fragment call super onBackPressed
            else -> super.onBackPressed()
        }
    }

    companion object {
        /**
         * Puts the reward id under the extra "rewardId" and returns whatever
         * RegisterIntents.withNextIntent builds around that detail intent.
         */
        fun createIntent(rewardId: String): Intent {
            return RegisterActivity.RegisterIntents.withNextIntent(Intent(Intent(AllPointRewardsApplication.instance,
                    RewardDetailActivity::class.java).putExtra("rewardId", rewardId)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_detail)

        toolbarMixin = ToolbarHolder(this)
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)

        // The retained fragment is added only on a fresh start and is not added again on
        // recreation.
        if (savedInstanceState == null) addRetainedFragment(CatalogRewardRetainedFragment())

        //If savedInstanceState is not null then the OS has re-created the
        //activity, so the existing fragment is replaced instead of adding another one
        if (savedInstanceState != null) {
            with(supportFragmentManager.beginTransaction()) {
                // Replacing swaps out whatever the restored manager placed in
                // reward_detail_fragment, so only one detail fragment sits in the container.
                replace(R.id.reward_detail_fragment, RewardDetailFragment())
                commit()
            }
        } else {
            with(supportFragmentManager.beginTransaction()) {
                add(R.id.reward_detail_fragment, RewardDetailFragment())
                commit()
            }
        }

        // Runs before toolbar is read for the listener below.
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener {

            // Routes the navigation button through the same order as the system back key, so an
            // open Mobile ID screen closes first.
            onBackPressed()

        }

        //increment the feedback counter by 1
        FeedbackPrompter.incrementFeedbackCounter(1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Inflates the Mobile ID menu and applies visibility at once, since an earlier onResume
        // may have found no menu item yet.
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        // Returning true makes the menu be displayed.
        return true
    }

    /**
     * The mixin handles the item first; super runs only when the mixin returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        onOptionsItemSelectedMobileIdToolbarMixin(item) || super.onOptionsItemSelected(item)

    override fun onPause() {
        super.onPause()
        // Stops visibility updates while the activity is not in the foreground.
        onPauseMobileIdToolbarMixin()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes permission results on to the location callback registry.
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Re-registers the listener and refreshes visibility to pick up any flag change made while
        // paused.
        onResumeMobileIdToolbarMixin()
    }
}
