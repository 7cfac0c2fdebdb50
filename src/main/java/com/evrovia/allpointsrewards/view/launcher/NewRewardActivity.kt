/*
 * Shows the user's reward programs by posting an optional device location to the reward summary
 * service each time the screen starts, then either listing the programs or forwarding to a reward
 * list screen. Toolbar, navigation, mobile ID, location and connectivity helpers live in lateinit
 * fields set in onCreate, and each lifecycle or menu callback is forwarded to them. The running
 * load is held in onStartDisposable: onStart creates it, pull-to-refresh replaces it, and onStop
 * disposes it. Depending on the response, the activity may finish itself as soon as the data
 * arrives.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.RewardRequest
import com.evrovia.allpointsrewards.model.RewardSummary
import com.evrovia.allpointsrewards.model.RewardSummaryResponse
import com.evrovia.allpointsrewards.model.oniErrorSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.popBackStackImmediateSafe
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onBackPressedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onCreateOptionsMenuMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onOptionsItemSelectedMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onPauseMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onResumeMobileIdToolbarMixin
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R
import com.google.firebase.analytics.FirebaseAnalytics
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.common.generalErrorHandler
import app.config.ServiceConfig
import app.feedback.FeedbackPrompter
import app.option.Option
import app.option.toNullable
import app.share.AppException
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Activity that implements several host interfaces so the shared helper extensions can reach the
 * helper objects held in the overridden fields below.
 */
class NewRewardActivity : BaseActivity(), TabHolder,
    MobileIdHost, SessionProvider, ViewModelHolder,
    CallbackHost, ConnectivityHost{

    override lateinit var toolbarMixin : ToolbarHolder
    override lateinit var navigationMixin : NavigationMixin

    override lateinit var rewardIdToolbarMixin: RewardIdMenuItemHolder
    override lateinit var mobileIdToolbarMixin: MobileIdToolbarMixin
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: ItemAdapter
    private lateinit var errorTextView: TextView
    /**
     * Must be assigned by onStart before the refresh listener or onStop touch it, since both call
     * dispose on it.
     */
    private lateinit var onStartDisposable: Disposable

    /** Selected reward summary. */
    private var selectedRewardSummary: RewardSummary? = null

    /**
     * The toolbar and navigation holders are assigned before the calls that set the title and
     * build the navigation, and every lateinit view is looked up here so later callbacks can use
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_reward_activity)
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationMixin(this, R.id.nav_rewards)
        onCreateToolbarMixin { title = getString(R.string.rewards) }
        onCreateNavigationMixin()
        rewardIdToolbarMixin = RewardIdMenuItemHolder()
        mobileIdToolbarMixin = MobileIdToolbarMixin(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setColorSchemeColors(ContextCompat.getColor(context, R.color.primary))
            // Disposing the current load before starting a new one keeps two requests from filling
            // the list at the same time.
            setOnRefreshListener { onStartDisposable.dispose(); onStartDisposable = loadRewardSummary() }
        }
        recyclerView = findViewById(R.id.recycler_view)

        // With no item animator, replacing the whole list shows no change animations.
        recyclerView.itemAnimator = null
        universalListAdapter = ItemAdapter()
        recyclerView.adapter = universalListAdapter
        errorTextView = findViewById(R.id.error_text_view)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    /**
     * Each helper returns true when it handled the back press, so the order is mobile ID, then
     * navigation, then the fragment back stack; only when none of them handles it does the
     * activity finish, with no exit animation.
     */
    override fun onBackPressed() {
        if (!onBackPressedMobileIdToolbarMixin(this)) {
            if (!onBackPressedNavigationMixin()) {
                if (!supportFragmentManager.popBackStackImmediateSafe()) {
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

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuRewardIdToolbarMixin(this, menu)
        onCreateOptionsMenuMobileIdToolbarMixin(menu)
        return true
    }

    /**
     * The first helper that claims the item wins, checked in order mobile ID, reward ID,
     * navigation, before the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            onOptionsItemSelectedMobileIdToolbarMixin(item) -> true
            onOptionsItemSelectedRewardIdToolbarMixin(this, item) -> true
            onOptionsItemSelectedNavigationMixin(item) -> true
            else -> super.onOptionsItemSelected(item)
        }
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

    /**
     * A new load starts every time the activity becomes visible, so coming back from another
     * screen refreshes the summary.
     */
    override fun onStart() {
        super.onStart()
        onStartNavigationMixin()
        onStartRewardIdToolbarMixin()
        onStartDisposable = loadRewardSummary()

        FeedbackPrompter.promptForFeedback(this)
    }

    /**
     * Disposing here stops result callbacks from touching views after the activity is hidden.
     */
    override fun onStop() {
        super.onStop()
        onStopNavigationMixin()
        onStartDisposable.dispose()
    }

    companion object {

        /**
         * Builds the target intent from the application instance rather than an activity, and
         * passes it through RegisterActivity.withNextIntent.
         */
        fun createIntent(): Intent = RegisterActivity.withNextIntent(
            Intent(AllPointRewardsApplication.instance, NewRewardActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        )
    }

    /**
     * When askLocationMaybe completes with no value, toSingle substitutes Option.empty(), so
     * latitude and longitude go into the request as null instead of the request failing. The
     * response text is parsed with Gson into RewardSummaryResponse and then passed through
     * oniErrorSingle.
     */
    private fun fetchRewardSummary(): Single<RewardSummaryResponse> =
        askLocationMaybe().toSingle(Option.empty())
            .flatMap {
                // The endpoint is the configured base URL with the service path appended, so
                // baseUrl is expected to end with a slash.
                postRequest(Uri.parse(ServiceConfig.baseUrl + "RewardsService.svc/GetRewardSummary"),
                    RewardRequest(
                        latitude = it.toNullable()?.latitude?.toString(),
                        longitude = it.toNullable()?.longitude?.toString()).toJson()
                        .toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .map { gsonInstance.fromJson(it, RewardSummaryResponse::class.java) }.flatMap { it.oniErrorSingle }
            }
            .flatMap { it.oniErrorSingle }

    /**
     * Clears the list before fetching, so old rows are not shown while the spinner runs;
     * singleSideEffects sets the refresh indicator on subscribe and clears it when the load ends.
     */
    private fun loadRewardSummary(): Disposable {
        universalListAdapter.submitItems(emptyList())
        return fetchRewardSummary()
            .compose(singleSideEffects(
                { swipeRefreshLayout.isRefreshing = true },
                { swipeRefreshLayout.isRefreshing = false }
            ))
            .subscribe({
                // A missing IsLoyaltyProgramPresent value is stored as false.
                AllPointRewardsApplication.instance.globalSharedPreferences.edit().putBoolean("isLoyaltyProgramPresent",it.IsLoyaltyProgramPresent ?: false).apply()
                // Done before the branching below, so the reward ID toolbar is updated even when
                // the activity is about to finish.
                updateRewardIdToolbar()
                // The elvis binds tighter than the comparison, so this reads (size ?: 0) > 1: a
                // null list gives 0 and a single program gives 1, and both take the else branch,
                // while 3 programs show the list.
                if (it.RewardSummary?.size ?: 0 > 1) {
                    // Analytics failures are only logged, so they never stop the list from being
                    // shown.
                    try{
                        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, Bundle().apply {
                            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "reward_programs")
                        })
                    }catch (error:Throwable){
                        error.logError()
                    }

                    // Null entries in the response are dropped before rows are built.
                    val items = it.RewardSummary?.filterNotNull() ?: emptyList()
                    val universalRetailById = items.map {
                        RewardProgramRow(this, it)
                    }
                    universalListAdapter.submitItems(universalRetailById)
                    errorTextView.isVisible = false
                    recyclerView.isVisible = true
                } else {
                    // A single reward program: open its reward list directly
                    if (!it.RewardSummary.isNullOrEmpty()) {
                        errorTextView.isVisible = false
                        recyclerView.isVisible = false
                        // The first and only entry gives the retailer ID for the reward list, and
                        // finish removes this screen so back does not return to an empty list.
                        selectedRewardSummary = it.RewardSummary!![0]
                        startActivity(RewardListActivity.createIntent(selectedRewardSummary?.retailerId), ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle())
                        finish()
                    }
                    // No reward program listed, but a loyalty ID was added
                    else if (it.IsLoyaltyIDAdded == true) {
                        errorTextView.isVisible = false
                        recyclerView.isVisible = false
                        // No program is known here, so the reward list is opened without a
                        // retailer ID.
                        startActivity(RewardListActivity.createIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle())
                        finish()
                    } else {
                        // With no program and no loyalty ID there is nothing to show, so the
                        // activity just closes.
                        finish()
                    }
                }
            }, {
                // On failure the list is hidden and the error text shown; a null throwable is
                // replaced by a new AppException before it reaches generalErrorHandler.
                recyclerView.isVisible = false
                errorTextView.isVisible = true
                Option.just(it ?: AppException())
                    .flatMap(generalErrorHandler())
            })
    }
}
