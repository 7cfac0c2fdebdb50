package com.evrovia.allpointsrewards.view.messages

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.work.WorkInfo
import app.strings.StringUtils
import app.prefs.AppPreferences
import com.google.android.material.snackbar.Snackbar
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityState
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.ontherun.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_notification.*

/**
 * Method Description: The notification Activity
 */

class NotificationsActivity : BaseActivity(), SessionProvider, ConnectivityHost {

    private lateinit var viewModel: NotificationsViewModel

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityState

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_notification)

        toolbarMixin = ToolbarHolder(this)
        connectivityMixin = ConnectivityState(this)

        onCreateToolbarMixin { title = getString(R.string.messages) }

        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)

        val notificationListAdapter = NotificationListAdapter(this,
                { openNotificationTarget(it) },
                { deleteNotification(it) })

        notifications.addItemDecoration(viewModel.itemDecoration)
        notifications.adapter = notificationListAdapter
        // Each new list is handed to the adapter, the empty-state view is shown only when it has
        // no items, and its first item's id is saved as the latest one seen.
        viewModel.notifications.observe(this, Observer {

            notificationListAdapter.submitList(it)
            if (it.size > 0) {
                empty.visibility = View.GONE
            } else {
                empty.visibility = View.VISIBLE
            }

            // The first list entry is taken as the newest notification; storing its id lets the
            // toolbar badge compare later ids against it.
            it.firstOrNull()?.let { inAppNotification: InAppNotification ->
                AppPreferences.setLatestNotificationId(inAppNotification.InAppNotificationId)
            }
        })

        // A fetch is queued on every create, so the list refreshes when the screen opens as well
        // as on pull-to-refresh.
        GetMessagesWorker.enqueueNow()

        refresh.setColorSchemeResources(R.color.primary)
        refresh.setOnRefreshListener { GetMessagesWorker.enqueueNow() }
        // The spinner stops only once every observed work item has finished; an empty list also
        // counts as all finished.
        GetMessagesWorker.workLiveData.observe(this, Observer {

            if (it.all { it.state.isFinished }) {
                refresh.isRefreshing = false

                // The error shows only when every work item failed, so one success among several
                // runs suppresses it.
                if (it.all { it.state == WorkInfo.State.FAILED }) {
                    showError()
                }
            }
        })
    }

    private fun showError() {
        Snackbar.make(
                findViewById<View>(R.id.coordinator_layout),
                getString(R.string.something_went_wrong),
                Snackbar.LENGTH_LONG
        ).show()
    }

    private fun openNotificationTarget(notification: InAppNotification) {

        var intent : Intent? = null
        val eventProperties = mutableMapOf<String, String?>(
                "Notification Title" to (notification.HeaderText ?: ""),
                "Notification Message" to (notification.InfoText ?: ""),
                "Notification Type" to (notification.NotificationType ?: ""),
                "Notification ID" to notification.InAppNotificationId
        )
        // Actions are compared lowercased on both sides, so the match ignores case; a null or
        // unknown action leaves the intent null and nothing opens.
        when (notification.Action?.toLowerCase()) {
            "RewardDetails".toLowerCase() -> {
                eventProperties["Navigated To"] = "Reward Offer"
                eventProperties["Detail ID"] = notification.EntityId ?: ""
                // Only the service value "api2", in any case, opens the catalog reward screen;
                // anything else, including null, goes to the my-rewards detail screen.
                if (StringUtils.equalsIgnoreCase(notification.Service, "api2")) {
                    intent = RewardDetailActivity.createIntent(notification.EntityId ?: "")
                } else {
                    // The entity id is passed as the detail id only when rewardInfoId trims to "1"
                    // or "2"; otherwise an empty string is passed.
                    intent = MyRewardsDetailsScreen.createIntent(
                            notification.EntityId ?: "",
                            notification.RewardInfoId,
                            rewardEarnedId = if (notification.RewardInfoId?.trim() == "1" ||
                                            notification.RewardInfoId?.trim() == "2") notification.EntityId else "")
                }
            }
            "DealDetails".toLowerCase() -> {
                eventProperties["Navigated To"] = "Deal Offer"
                eventProperties["Detail ID"] = notification.EntityId ?: ""
                intent = DealDetailScreen.getIntent(notification.EntityId ?: "")
            }
            "PlaceDetails".toLowerCase() -> {
                eventProperties["Navigated To"] = "Place Detail"
                eventProperties["Detail ID"] = notification.EntityId ?: ""
                intent = PlacesDetailScreen.createIntent(notification.EntityId ?: "")
            }
        }

        // The click event is sent only after a screen was actually started, so unrecognised
        // actions are never tracked.
        intent?.let {
            startActivity(it)
            MixpanelEvent.HomescreenNotificationClicked.send(eventProperties)
        }
    }

    private fun deleteNotification(notification: InAppNotification): Disposable {

        // Success is ignored; only a NotificationException shows the snackbar, and any other error
        // is dropped without feedback.
        return viewModel.deleteNotification(this, notification).subscribe(Consumer<InAppNotification> { }, Consumer<Throwable> {
            if (it is NotificationException) {
                showError()
            }
        })
    }

    companion object Launcher {


        fun createIntent(): Intent {
            // The target intent is wrapped by the registration screen before the notifications
            // screen is started.
            return RegisterActivity.withNextIntent(Intent(AllPointRewardsApplication.getInstance(), NotificationsActivity::class.java))
        }

    }
}
