package com.evrovia.allpointsrewards.view.messages

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import com.evrovia.allpointsrewards.model.DeleteNotificationService
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.model.getDeleteNotificationSingle
import com.evrovia.allpointsrewards.view.dialogs.ConnectivityHost
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.ontherun.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Exposes the stored notifications as a paged live list, together with the list's divider. It also
 * runs the delete flow: the notification is removed from the database first and then from the
 * server, and it is put back if the server call fails.
 */
class NotificationsViewModel : ViewModel() {

    private val notificationsDao = AllPointRewardsApplication.getInstance().volatileDatabase
        .notificationsDao()

    private val retrofit = AllPointRewardsApplication.getInstance().oniNetwork.retrofit
    /**
     * A Retrofit client for the delete endpoint, created once per view model.
     */
    private val deleteNotificationService = retrofit.create(DeleteNotificationService::class.java)

    val notifications: LiveData<PagedList<InAppNotification>>

    /**
     * Uses the divider_space drawable when it can be loaded and the default divider otherwise.
     */
    val itemDecoration = DividerItemDecoration(AllPointRewardsApplication.getInstance(),
        DividerItemDecoration.VERTICAL)

    init {
        // Pages of PAGE_SIZE (15) rows are loaded from the DAO's data source as the list scrolls.
        notifications = LivePagedListBuilder(notificationsDao.getNotifications(), PAGE_SIZE)
            .build()
        ContextCompat.getDrawable(AllPointRewardsApplication.getInstance(),
            R.drawable.divider_space)?.also { dr -> itemDecoration.setDrawable(dr) }
    }


    /**
     * The local delete runs on the io scheduler. If it removes no rows, the chain fails with
     * NotificationException and the server is never called. If the remote call fails, the
     * notification is inserted again and the error is NotificationException. On success the
     * original notification is emitted on the main thread.
     */
    fun deleteNotification(hasConnectivityMixin: ConnectivityHost,
        notification: InAppNotification): Single<InAppNotification> =
        Single.just(notification)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // remove notification locally
                if (notificationsDao.deleteNotification(it) > 0) Single.just(it)
                else Single.error(NotificationException())
            }.flatMap {
                // delete remotely (re-add on failure)
                hasConnectivityMixin.getDeleteNotificationSingle(deleteNotificationService, it.InAppNotificationId)
                    .subscribeOn(Schedulers.io())
                    // The result arrives on the main thread, where Room refuses the re-insert below.
                    .observeOn(Schedulers.io())
                    .onErrorResumeNext {
                        // Restores the exact object that was passed in, which is the same one that
                        // was deleted above.
                        notificationsDao.insertNotification(notification)
                        Single.error(NotificationException())
                    }.map { notification }
            }.observeOn(AndroidSchedulers.mainThread())

    companion object {
        private const val PAGE_SIZE = 15
    }
}
