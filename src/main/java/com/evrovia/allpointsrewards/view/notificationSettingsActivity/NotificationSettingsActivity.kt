/*
 * Lets the user switch push, email and text-message notifications on and off. onCreate creates the
 * API service, the toolbar, callback and connectivity mixins, and the views. Each onStart fetches
 * the settings list, keeps it, and builds toggle rows plus terms text separated by dividers.
 * Toggling a row changes only the kept list. onStop uploads the whole list if a session exists,
 * then disposes the fetch subscription.
 */
package com.evrovia.allpointsrewards.view.notificationSettingsActivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.common.generalErrorHandler
import app.option.Option
import app.prefs.AppPreferences
import app.share.AppException
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.core.mixpanel.enqueueSyncWork
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.model.v1Service.NotificationSetting
import com.evrovia.allpointsrewards.model.v1Service.NotificationType
import com.evrovia.allpointsrewards.model.v1Service.findStatus
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.dialogs.connectivityTransformer
import com.evrovia.allpointsrewards.view.dialogs.singleSideEffects
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.settingsScreen.DividerItem
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsAdapter
import com.evrovia.allpointsrewards.view.settingsScreen.TextItem
import com.evrovia.allpointsrewards.view.settingsScreen.ToggleRow
import com.evrovia.ontherun.R
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable

/**
 * Implements host interfaces whose lateinit mixin properties are assigned in onCreate, before any
 * later lifecycle callback uses them.
 */
class NotificationSettingsActivity: AppCompatActivity(), SessionProvider, CallbackHost, ConnectivityHost {

    companion object {
        /**
         * Builds the intent from the application instance, so the caller does not need an Activity
         * context.
         */
        fun newIntent(): Intent {
            return Intent(AllPointRewardsApplication.getInstance(), NotificationSettingsActivity::class.java)
        }
    }

    // mixins
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry
    override lateinit var connectivityMixin: ConnectivityState

    // settings view
    private lateinit var settings: RecyclerView
    private lateinit var loadingSettings: ProgressBar

    // local settings
    private var notificationSettings: List<NotificationSetting>? = null

    // api
    private lateinit var settingsService: ConsumerService

    // api subscription
    private var settingsSubscription: Disposable? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the location callback helper after the framework has
        // handled them.
        onActivityResultLocation(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        // Creates the Retrofit service once per activity from the application's shared network
        // instance.
        settingsService = AllPointRewardsApplication.getInstance().oniNetwork.retrofit.create(ConsumerService::class.java)

        toolbarMixin = ToolbarHolder(this)
        // Runs after toolbarMixin is assigned; the block sets the toolbar title to the
        // notifications string.
        onCreateToolbarMixin {
            title = getString(R.string.notifications)
        }

        locationMixin = CallbackRegistry(this)

        connectivityMixin = ConnectivityState(this)

        // Views are looked up here because onStart, which always follows onCreate, shows the
        // spinner and sets the list adapter on them.
        settings = findViewById(R.id.settings)
        loadingSettings = findViewById(R.id.loadingSettings)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results to the same location callback helper.
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()

        // A missing login guid becomes an empty string through orEmpty.
        val loginGuid = LoginGuid.current()

        // The two side-effect lambdas show and then hide the loading spinner. observeOn moves the
        // callbacks to the main thread, because they touch views. The Disposable is kept so that
        // onStop can cancel a fetch that is still in flight.
        settingsSubscription =
            settingsService.getNotificationSettings(loginGuid?.value.orEmpty()).compose(connectivityTransformer(this))
                .compose(singleSideEffects(
                    { loadingSettings.visibility = View.VISIBLE },
                    { loadingSettings.visibility = View.GONE })
                ).observeOn(mainThread()).subscribe({ notificationSettings ->
                    this.notificationSettings = notificationSettings
                    // Each row's initial state comes from findStatus with a NotificationType. A
                    // change instead finds the setting whose title equals a NotificationChannel2
                    // label; if no title matches, firstOrNull yields null and the toggle changes
                    // nothing.
                    val settingsRows = listOf(
                        ToggleRow(
                            title = getString(R.string.push_notifications),
                            text = getString(R.string.notifications_sub_text),
                            checked = notificationSettings.findStatus(NotificationType.NOTIFICATIONS),
                            onCheckedChange = { _, v ->
                                this.notificationSettings?.firstOrNull {
                                    (it.title == NotificationChannel2.Notification.label)
                                }?.run {
                                    // Mutates the kept setting in place; nothing is sent to the
                                    // server until onStop.
                                    this.status = v
                                }
                                Unit
                            }
                        ),
                        ToggleRow(
                            title = getString(R.string.email),
                            text = getString(R.string.email_sub_text),
                            checked = notificationSettings.findStatus(NotificationType.EMAIL),
                            onCheckedChange = { _, v ->
                                this.notificationSettings?.firstOrNull {
                                    (it.title == NotificationChannel2.Email.label)
                                }?.run {
                                    this.status = v
                                }
                                Unit
                            }
                        ),
                        ToggleRow(
                            title = getString(R.string.text_message),
                            text = getString(R.string.text_message_sub_text),
                            checked = notificationSettings.findStatus(NotificationType.TEXT_MESSAGE),
                            onCheckedChange = { _, v ->
                                this.notificationSettings?.firstOrNull {
                                    (it.title == NotificationChannel2.TextMessage.label)
                                }?.run {
                                    this.status = v
                                }
                                Unit
                            }
                        )
                    )
                    // Applies the terms string's annotations with a no-op handler, and drops the
                    // result when it is empty so no blank text row is added.
                    val terms = listOf(
                        getText(R.string.notification_terms_and_conditions).applyAnnotations(
                            { _, _ -> }))
                            .filterNot { it.isEmpty() }.map { TextItem(it) }
                    // Puts the toggle rows and the terms into one list, with DividerItem entries
                    // interspersed between them.
                    val items = listOf(settingsRows, terms).flatten().intersperse(DividerItem())
                    settings.adapter = SettingsAdapter(this, items)
                }, {
                    // A null error is wrapped in an AppException; the general handler is given
                    // finish as its action, so a failed load can close the screen.
                    Option(it ?: AppException()).flatMap(generalErrorHandler { finish() })
                })
    }

    override fun onStop() {
        super.onStop()
        // Saves only while a session exists. notificationSettings is non-null only after a fetch
        // has succeeded, so nothing is uploaded before the first load.
        if (AppPreferences.hasSession) {
            notificationSettings?.run {
                // Inside run, this is the settings list, so the transformer needs the qualified
                // activity reference.
                settingsService.putNotificationSettings(LoginGuid.current()?.value.orEmpty(), this)
                    .compose(connectivityTransformer(this@NotificationSettingsActivity))
                    .observeOn(mainThread())
                    .subscribe({
                        // On success, records a profile update event and queues sync work; errors
                        // are ignored.
                        MixpanelEvent.ProfileUpdate.send()
                        enqueueSyncWork()
                    }, { })
            }
        }
        // Disposing cancels a fetch still in flight; the next onStart fetches the settings again.
        settingsSubscription?.dispose()
    }
}
