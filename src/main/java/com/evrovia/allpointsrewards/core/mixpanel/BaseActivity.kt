/*
 * Base activity that reports notification taps to Mixpanel on every creation and, while `synced`
 * is unset, runs one round of launch-time work before setting it. That work sends launch events,
 * schedules sync and config work, asks for location and starts geofencing once the request
 * completes, then runs the security check. The location subscription is held in a field and
 * disposed in onDestroy.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evrovia.allpointsrewards.core.config.ConfigWorker
import com.evrovia.allpointsrewards.core.geofence.services.AddGeofencesWorker
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.getString
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.onStartSecurityCheck
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.askLocationMaybe
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity(), CallbackHost {
    private var subscription: Disposable? = null
    override lateinit var locationMixin: CallbackRegistry

    /**
     * The flag is reset in the intent so a second call on the same intent sends nothing. The
     * destination is picked by priority: deal, then reward, then place, then dashboard. For
     * example, an intent carrying both dealId and placeId reports "Deal Offer" with the deal id.
     * With none of them, both values are null.
     */
    private fun handleNotificationClick(intent: Intent?) {
        if (intent?.getBooleanExtra("fromNotificationClick", false) == true) {
            intent.putExtra("fromNotificationClick", false)
            val dealId = intent.getString("dealId")
            val rewardId = intent.getString("rewardId")
            val placeId = intent.getString("placeId")
            val navigateToDashboard = intent.getBooleanExtra("navigateToDashboard", false)
            val destinationAndId = when {
                dealId != null -> "Deal Offer" to dealId
                rewardId != null -> "Reward Offer" to rewardId
                placeId != null -> "Place Detail" to placeId
                navigateToDashboard -> "Dashboard" to null
                else -> null to null
            }
            val destination = destinationAndId.first
            val id = destinationAndId.second
            MixpanelEvent.PushNotificationClicked.send(
                mapOf(
                    "Detail ID" to id,
                    "Navigated To" to destination,
                    "Notification Title" to intent.getString("notificationTitle"),
                    "Notification Message" to intent.getString("notificationMessage"),
                )
            )
        }
    }

    /**
     * On a cleared task not headed for the dashboard, the dashboard is started as a main launcher
     * intent before the default handling finishes this activity.
     */
    override fun onBackPressed() {
        if (intent.extras?.getBoolean("isStackCleared", false) == true
            && intent.extras?.getBoolean("navigateToDashboard", false) != true) {
            startActivity(DashboardActivity.newIntent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleNotificationClick(intent)

        // Launch-time work runs only while the flag is unset
        if (!synced) {
            MixpanelEvent.AppLaunch.send()
            AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("app_open", null)
            enqueueSyncWork()
            ConfigWorker.schedule(this)
            locationMixin = CallbackRegistry(this)
            // The result is reduced to completion, so geofencing starts only on completion; errors
            // go to the no-op consumer and are dropped.
            subscription = this.askLocationMaybe()
                .ignoreElement()
                .doOnComplete { AddGeofencesWorker.startGeofencing() }
                .subscribe(NoOpAction, NoOpErrorConsumer)
            onStartSecurityCheck()
            // Set last, so this block runs once per process while the flag stays true.
            synced = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.dispose()
    }
}
