/*
 * Receives Firebase push callbacks. Each incoming message is passed to MessageNotifier for
 * display, and each new token queues a background sync.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFcmListenerService : FirebaseMessagingService() {

  override fun onMessageReceived(message: RemoteMessage) {
    MessageNotifier.showNotification(baseContext, message)
  }

  override fun onNewToken(s: String) {
    Log.e(
      MyFcmListenerService::class.java.simpleName,
      "PushToken: onTokenRefresh()"
    )
    PushNotificationTokenWorker.enqueueSync()
  }

}
