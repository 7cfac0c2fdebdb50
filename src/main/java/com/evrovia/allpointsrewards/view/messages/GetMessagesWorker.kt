package com.evrovia.allpointsrewards.view.messages

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.model.DashboardNotificationsService
import com.evrovia.allpointsrewards.model.getDashboardNotificationsSingle
import com.evrovia.allpointsrewards.view.copyOrEmpty
import com.evrovia.allpointsrewards.view.logError
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.Single

/**
 * if user has session, fetch notifications from backend and update the database
 */
class GetMessagesWorker(
    private val context: Context,
    params: WorkerParameters
) : Worker(context, params) {
    companion object WorkScheduler {
        private const val workName = "GetMessagesWorker"

        val workLiveData: LiveData<List<WorkInfo>>
            get() = WorkManager.getInstance().getWorkInfosForUniqueWorkLiveData(workName)

        /**
         * enqueue this worker to the workManager
         *
         * @return the operation state, or null if user has no session
         */
        fun enqueueNow() = if (AppPreferences.hasSession) {
            val workRequest = OneTimeWorkRequestBuilder<GetMessagesWorker>()
                .addTag(workName)
                .build()
            // KEEP leaves an already pending or running fetch in place, so repeated calls do not
            // queue duplicate work.
            WorkManager.getInstance().enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, workRequest)
        } else {
            null
        }
    }

    private val notificationsDao = AllPointRewardsApplication.getInstance().volatileDatabase.notificationsDao()
    private val dashboardNotificationsService = AllPointRewardsApplication.getInstance().oniNetwork.retrofit.create(DashboardNotificationsService::class.java)

    @SuppressLint("CheckResult")
    override fun doWork(): Result {
        // The session may have ended after enqueueing; reporting success here stops WorkManager
        // from retrying.
        if (!AppPreferences.hasSession) {
            return Result.success()
        }

        return try {
            dashboardNotificationsService.getDashboardNotificationsSingle(context)
                .flatMap { dashboardNotifications ->
                    val toAdd = dashboardNotifications.InAppNotification.copyOrEmpty()
                    // A null copy skips the database update entirely, keeping the current rows.
                    if (toAdd != null) {
                        try {
                            val currentlySavedNotifications = notificationsDao.getRawNotifications()
                            // Saved notifications missing from the server response are deleted, so
                            // the database mirrors the latest list.
                            val toRemove = currentlySavedNotifications - toAdd

                            // Deleted before inserting: @Delete matches by key, so a changed
                            // notification removed after the insert would lose its new row.
                            if (toRemove.isNotEmpty()) notificationsDao.deleteNotifications(toRemove)
                            if (toAdd.isNotEmpty()) notificationsDao.insertNotifications(toAdd)
                        } catch (e: Exception) {
                            e.logError()
                            // Database failures are logged and turned into an error Single rather
                            // than thrown out of flatMap.
                            return@flatMap Single.error<Unit>(e)
                        }
                    }
                    Single.just(Unit)
                }.blockingGet()

            // The chain is awaited, so success is reported only after the fetch and database update
            // complete; any error thrown along the way is reported as failure.
            Result.success()
        } catch (e: Throwable) {
            Result.failure()
        }
    }
}
