/*
 * Shows the home dashboard as a list driven by a DashboardPresenter whose rowItemsState selects
 * the loading, error or content view. Lifecycle callbacks are forwarded to the toolbar,
 * navigation, mobile pay, notifications, location and connectivity mixins. The presenter survives
 * configuration changes as the non-configuration instance. Refreshes are pushed as Unit into its
 * refreshObservable from onStart, the retry button and location provider changes. onStart also
 * runs an app launch check that can force the user to the store. Subscriptions made in onStart
 * live until onStop, and the load-state subscription lives from onCreate to onDestroy.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.config.backgroundImage
import com.evrovia.allpointsrewards.core.config.mobilePayLogo
import com.evrovia.allpointsrewards.core.config.isMobilePayEnabled
import com.evrovia.allpointsrewards.core.geofence.receivers.IntentFilterBroadcastReceiver
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import com.evrovia.allpointsrewards.model.AppLaunchService
import com.evrovia.allpointsrewards.model.getAppLaunchSingle
import com.evrovia.allpointsrewards.view.ItemAdapter
import com.evrovia.allpointsrewards.view.dashboard.state.LoadState
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.NavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onBackPressedNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onConfigurationChangedNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onCreateNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onOptionsItemSelectedNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onPauseNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onPostCreateNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onResumeNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onStartNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.onStopNavigationMixin
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.ViewModelHolder
import com.evrovia.allpointsrewards.view.messages.onCreateOptionsMenuNotificationsToolbarMixin
import com.evrovia.allpointsrewards.view.messages.onStartNotificationsToolbarMixin
import com.evrovia.allpointsrewards.view.messages.NotificationsToolbarHolder
import com.evrovia.allpointsrewards.view.messages.NotificationsToolbarOwner
import com.evrovia.allpointsrewards.view.mobilePay.MobilePayToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.MobilePayToolbarState
import com.evrovia.allpointsrewards.view.mobilePay.onCreateOptionsMenuMobilePayToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.onOptionsItemSelectedMobilePayToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.onPauseMobilePayToolbarMixin
import com.evrovia.allpointsrewards.view.mobilePay.onResumeMobilePayToolbarMixin
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.popBackStackImmediateSafe
import com.evrovia.ontherun.R
import app.contract.NoOpHandler
import app.feedback.FeedbackPrompter
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.checkLocationSettingsSingle
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.share.AppException
import app.share.AppUtils
import app.common.NoOpAction
import app.option.Option
import app.option.toNullable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Each host interface is satisfied by a lateinit mixin property, so every lifecycle forwarder
 * depends on onCreate having assigned them first.
 */
class DashboardActivity : BaseActivity(), SessionProvider, ViewModelHolder, MobilePayToolbarMixin, CallbackHost, ConnectivityHost,
        NotificationsToolbarOwner {

    /**
     * All lateinit fields are assigned in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var mobilePayToolbarMixin: MobilePayToolbarState
    override lateinit var notificationsToolbarMixin: NotificationsToolbarHolder
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState

    override lateinit var navigationMixin: NavigationMixin
    override lateinit var toolbarMixin: ToolbarHolder
    private lateinit var universalAdapter: ItemAdapter
    private lateinit var dashboardConfiguration: DashboardPresenter
    private lateinit var appLaunchService: AppLaunchService
    /**
     * Created once in onCreate and only cleared in onStop, so the same container can collect the
     * next onStart's subscriptions.
     */
    private lateinit var onStartDisposable: CompositeDisposable
    private lateinit var onCreateDisposable: Disposable
    private lateinit var loadingLayout: FrameLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var errorLayout: LinearLayout
    private lateinit var retryButton: Button
    /**
     * Set when a retained presenter is reused, then reset by the next onStart so only that one
     * start skips its refresh.
     */
    private var skipStartRefresh: Boolean = false

    companion object {
        /**
         * Built from the application instance, so callers need no Context of their own.
         */
        fun newIntent(): Intent =
                Intent(AllPointRewardsApplication.instance, DashboardActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The location mixin sees the result after the framework's default handling.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onBackPressed() {

        // Back is offered first to the navigation mixin, then to the fragment back stack, and only
        // if neither consumes it does the default behaviour run.
        if (!onBackPressedNavigationMixin()) {
            val fragmentManager = supportFragmentManager
            if (!fragmentManager.popBackStackImmediateSafe()) {
                super.onBackPressed()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChangedNavigationMixin(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before the findViewById lookups below.
        super.setContentView(R.layout.dashboard_activity_layout)
        // The mixins are built before onCreateToolbarMixin and onCreateNavigationMixin run, since
        // those use them.
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationMixin(this, R.id.nav_home)
        mobilePayToolbarMixin = MobilePayToolbarState(this)
        notificationsToolbarMixin = NotificationsToolbarHolder(this)
        locationMixin = CallbackRegistry(this)
        connectivityMixin = ConnectivityState(this)
        onStartDisposable = CompositeDisposable()

        onCreateToolbarMixin { this.setTitle(getString(R.string.home)) }

        onCreateNavigationMixin()

        // The non-null assertions throw at creation if the layout lacks one of these views.
        var recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        universalAdapter = ItemAdapter()
        recyclerView.setAdapter(universalAdapter)

        loadingLayout = findViewById<FrameLayout>(R.id.loading_layout)!!
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)!!
        errorLayout = findViewById<LinearLayout>(R.id.error_layout)!!
        retryButton = findViewById<Button>(R.id.retry_button)!!

        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.primary),
                                                         PorterDuff.Mode.MULTIPLY)
        // dashboardConfiguration is assigned later in onCreate, but the listener reads it only on
        // a click, after onCreate has finished.
        retryButton.setOnClickListener { dashboardConfiguration.refreshObservable.onNext(Unit) }

        recyclerView.setAdapter(universalAdapter)

        // This preference key is removed on every creation of the activity.
        AppUtils.removePreference(this, "Sidebar_Object")
        val injector = AllPointRewardsApplication.instance.oniNetwork
        // This service is used by the app launch check in each onStart.
        appLaunchService = injector.retrofit
                .create(AppLaunchService::class.java)

        // Preloading happens only when mobile pay is enabled, and the background image only when
        // it is non-null.
        if (isMobilePayEnabled) {
            GlideHelper.with(this).load(mobilePayLogo.nullIfBlank()).preload()
            backgroundImage?.let { GlideHelper.with(this).load(it.nullIfBlank()).preload() }
        }

        // A presenter kept across a configuration change skips the refresh of the next onStart
        dashboardConfiguration = getLastCustomNonConfigurationInstance()?.also {
            skipStartRefresh = true
        } ?: DashboardPresenter()
        // Hosts are cleared again in onDestroy, so a retained presenter does not keep a destroyed
        // activity.
        dashboardConfiguration.callbackHost = this
        dashboardConfiguration.connectivityHost = this
        // Observed on the main thread because every branch touches views. Loading shows the
        // spinner and empties the list, Idle swaps the spinner for the retry layout, and Loaded
        // hides the overlay and submits the items. Any other state changes nothing. An error
        // reaches ErrorLogger and ends this subscription.
        onCreateDisposable = dashboardConfiguration.rowItemsState.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadState ->
                    if (loadState == LoadState.Loading) {
                        this.progressBar.visibility = View.VISIBLE // Loading state
                        this.errorLayout.visibility = View.INVISIBLE
                        this.loadingLayout.visibility = View.VISIBLE
                        this.universalAdapter.submitItems(emptyList())
                    } else if (loadState == LoadState.Idle) {
                        this.progressBar.visibility = View.INVISIBLE // Error state
                        this.errorLayout.visibility = View.VISIBLE
                        this.loadingLayout.visibility = View.VISIBLE
                    } else if (loadState is LoadState.Loaded) {
                        this.loadingLayout.visibility = View.GONE
                        this.universalAdapter.submitItems(loadState.value)
                    }
                }, ErrorLogger)

        NoOpHandler().performNoOp()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateOptionsMenuMobilePayToolbarMixin(menu)
        onCreateOptionsMenuNotificationsToolbarMixin(menu)
        // Returning true keeps the menu displayed.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed only when finishing; on a configuration change the presenter is handed to the
        // next instance instead.
        if (isFinishing) {
            dashboardConfiguration.dispose()
        }
        dashboardConfiguration.callbackHost = null
        dashboardConfiguration.connectivityHost = null
        // Ends the load-state subscription made in onCreate, so no view updates reach this
        // destroyed instance.
        onCreateDisposable.dispose()
        // Sends any Mixpanel events still queued.
        getMixpanel().flush()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Evaluation short-circuits, so the first handler that returns true consumes the item.
        return onOptionsItemSelectedMobilePayToolbarMixin(item) ||
                onOptionsItemSelectedNavigationMixin(item) ||
                super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        onPauseNavigationMixin()
        onPauseMobilePayToolbarMixin()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onPostCreateNavigationMixin()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        onResumeNavigationMixin()
        onResumeMobilePayToolbarMixin()
    }

    override fun onStart() {
        super.onStart()
        onStartNavigationMixin()
        onStartNotificationsToolbarMixin()
        FeedbackPrompter.promptForFeedback(this)
        // Only the first start after reusing a retained presenter skips the refresh.
        if (skipStartRefresh){
            skipStartRefresh = false
        }else {
            dashboardConfiguration.refreshObservable.onNext(Unit)
        }

        // A launch response with QuitApp set opens a dialog whose only button opens the store page
        // and finishes the activity. On failure, the error goes to SslErrorHandler first. Only if
        // that returns some does CertPathErrorHandler get it. Both use their default dialog and a
        // no-op dismiss. The final Option is not used.
        onStartDisposable.add(getAppLaunchSingle(appLaunchService).observeOn(AndroidSchedulers.mainThread())
                                      .subscribe({ splashScreen ->
                                             if (splashScreen.QuitApp) {
                                                 val builder = AlertDialog.Builder(this)
                                                 builder.setMessage(splashScreen.MessageToUser)
                                                 builder.setPositiveButton(this.getString(R.string.ok)) { _, _ ->
                                                     this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.market_url))))
                                                     this.finish()
                                                 }
                                                 // Making the dialog non-cancelable leaves the OK
                                                 // button as the only way out.
                                                 builder.setCancelable(false)
                                                 builder.show()
                                             }
                                         }, { error ->
                                              val errorOption = Option.some(error ?: AppException())
                                              val sslErrorHandler = SslErrorHandler(this, null, NoOpAction)
                                              val afterSslCheck = errorOption.toNullable()?.let { sslErrorHandler(it) }
                                                      ?: Option.none()
                                              val certPathErrorHandler = CertPathErrorHandler(this, null, NoOpAction)
                                              afterSslCheck.toNullable()?.let { certPathErrorHandler(it) } ?: Option.none()
                                          }))

        // Each provider-change broadcast triggers a location settings check, and
        // LocationResultFilter maps a response to true. An error becomes false and completes the
        // stream, so after one error no further provider changes trigger refreshes until the next
        // onStart.
        onStartDisposable.add(IntentFilterBroadcastReceiver.providerChanges()
                                      .flatMapSingle { checkLocationSettingsSingle() }
                                      .map(LocationResultFilter)
                                      .onErrorReturnItem(false)
                                      .subscribe {
                                          if (it) dashboardConfiguration.refreshObservable.onNext(Unit)
                                      })
    }

    override fun onStop() {
        super.onStop()
        onStopNavigationMixin()
        // clear disposes the onStart subscriptions but keeps the container usable for the next
        // onStart.
        onStartDisposable.clear()
    }

    /**
     * The as? cast gives null when nothing, or something else, was retained, which makes onCreate
     * build a new presenter.
     */
    override fun getLastCustomNonConfigurationInstance(): DashboardPresenter? =
            super.getLastCustomNonConfigurationInstance() as? DashboardPresenter

    /**
     * Hands the live presenter to the next instance across a configuration change.
     */
    override fun onRetainCustomNonConfigurationInstance(): DashboardPresenter = dashboardConfiguration


}
