/*
 * Registers and removes the device's push token through WorkManager jobs. Sync and Delete jobs
 * share one unique work name and use APPEND, so they run one after another in the order they were
 * enqueued, and only while a network is connected. For a Sync job, the worker fetches the token
 * and skips it if it was already synced. It then updates Mixpanel if a session exists, posts the
 * token to the server, and records it as synced once the server accepts it.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.iid.FirebaseInstanceId
import com.evrovia.allpointsrewards.model.SendNotificationTokenBody
import com.evrovia.allpointsrewards.model.SendNotificationTokenService
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import com.evrovia.allpointsrewards.view.deviceId
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.ontherun.R
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.await
import app.prefs.AppPreferences
import android.util.Log

// WorkManager: Push Notification Tokens
class PushNotificationTokenWorker(appContext: Context, workerParams: WorkerParameters):
  CoroutineWorker(appContext, workerParams) {

  companion object {
    /**
     * The names are stored as input data and parsed back with valueOf, so renaming a constant
     * breaks jobs that were queued under the old name.
     */
    enum class JobType {
      Sync, Delete
    }

    fun enqueueSync() {
      val workManager = WorkManager.getInstance()

      // Under APPEND, a new job becomes a child of the pending token jobs, and if an earlier job
      // fails or is cancelled, the appended jobs end the same way.
      val workRequest = OneTimeWorkRequest.Builder(PushNotificationTokenWorker::class.java)
        .setConstraints(
          Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        )
        .setInputData(
          Data.Builder().putString("JobKey", JobType.Sync.name).build()
        )
        .build()

      // make sure to work in a serialized order
      workManager.enqueueUniqueWork(
        "PushNotificationToken",
        ExistingWorkPolicy.APPEND,
        workRequest)
    }

    fun enqueueDelete() {
      val workManager = WorkManager.getInstance()

      val workRequest = OneTimeWorkRequest.Builder(PushNotificationTokenWorker::class.java)
        .setConstraints(
          Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        )
        .setInputData(
          Data.Builder().putString("JobKey", JobType.Delete.name).build()
        )
        .build()

      // make sure to work in a serialized order
      workManager.enqueueUniqueWork(
        "PushNotificationToken",
        ExistingWorkPolicy.APPEND,
        workRequest)
    }
  }

  override suspend fun doWork(): Result {
    // A missing key, or one that matches no JobType, cannot be fixed by retrying, so the job fails
    // at once.
    val jobKey: String = inputData.getString("JobKey") ?:
      return Result.failure()

    val jobType: PushNotificationTokenWorker.Companion.JobType =
      try {
        PushNotificationTokenWorker.Companion.JobType.valueOf(jobKey)
      } catch (t: Throwable) {
        return Result.failure()
      }

    return when (jobType) {
      JobType.Sync -> {
        try {
          // Any exception thrown from syncToken retries the job with backoff. A normal return from
          // syncToken counts as success even when nothing was posted.
          syncToken()
          Result.success()
        } catch (t: Throwable) {
          // the failure text is built but not written anywhere
          val message = "PushToken: doWork(); sync failure $t"
          Result.retry()
        }
      }
      JobType.Delete -> {
        try {
          // Deletes the token for the default sender id with the FCM scope. This call blocks, but
          // it runs inside the worker, off the main thread.
          FirebaseInstanceId.getInstance().deleteToken(
            AllPointRewardsApplication.getInstance().getString(R.string.gcm_defaultSenderId),
            "FCM"
          )
          Result.success()
        } catch (t: Throwable) {
          val message = "PushToken: doWork(); delete failure $t"
          // Delete failures are not retried, and end as a success so work appended after them still runs.
          Result.success()
        }
      }
    }
  }

  //--------
  // Core
  //--------

  private suspend fun syncToken() {
    // A null token ends the sync without a server call, and the job then succeeds.
    val token = FcmTokenProvider.getFcmToken() ?: return
    val application = AllPointRewardsApplication.getInstance()
    val loginId: String? = LoginId.current()?.value

    // The stored token is set only after the server accepts a token, so an unchanged token is not
    // posted again.
    if (token == AppPreferences.syncedPushToken) {
      Log.d("PushToken",
        """PushToken: syncToken();
                   - already synced
                   - loginId: $loginId
                   - deviceId: ${application.deviceId()}
                   - token: $token"""
      )
      // token already synced
      return
    }

    // The old registration id is cleared before the new token is set on the Mixpanel profile.
    if (AppPreferences.hasSession) {
      // pass the token to the Mixpanel people profile
      application.getMixpanel().people.clearPushRegistrationId()
      application.getMixpanel().people.setPushRegistrationId(token)
    }

    Log.d("PushToken",
      """PushToken:
               syncToken();
               - loginId: $loginId
               - deviceId: ${application.deviceId()}
               - token: $token"""
    )

    val response = AllPointRewardsApplication.getInstance().oniNetwork
      .retrofit
      .create(SendNotificationTokenService::class.java)
      .postSendNotificationToken(SendNotificationTokenBody(
        DeviceToken = token
      ))
      .subscribeOn(Schedulers.io())
      .await()

    // A non-success status returns normally, so the job succeeds and a later sync tries the token
    // again.
    if (!response.isSuccessful) {
      // the status text is built but not written anywhere
      val errorMessage = "PushToken: syncToken(); response: error (${response.message()})"
      // dont update local token
      return
    }

    val responseMessage = "PushToken: syncToken(); response: $response"
    // Either Success or the already-exists message counts as synced. Any other body leaves the
    // stored token unchanged.
    if (response.body()?.Success == true ||
      response.body()?.Message?.equals("Token already exists!") == true) {
      AppPreferences.setSyncedPushToken(token)
    }

  }

}
