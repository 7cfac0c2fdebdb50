/*
 * Turns an incoming push message into a posted notification. showNotification enqueues a message
 * refresh, stops for silent messages, picks title and body from data keys with fallbacks to the
 * notification payload, sets up the channel, optionally loads a large image, then posts.
 * buildContentIntent maps the data's entity keys to a target screen reached through
 * SplashActivity. Two ids are drawn from nextNotificationId per notification: one for the pending
 * intent's request code and one for the notification itself.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.view.SplashActivity
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.messages.GetMessagesWorker
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R
import java.io.IOException
import java.util.concurrent.ExecutionException

object MessageNotifier {

    fun showNotification(context: Context, message: RemoteMessage) {

        val map: Map<String, String> = message.data
        var title: String? = null
        var msg: String? = null

        val builder: NotificationCompat.Builder
        // A missing value gives false, and any value other than "true" in any case gives false, so
        // only an explicit "true" makes the message silent.
        val silent = java.lang.Boolean.valueOf(map["silent"])

        // The refresh is enqueued before the silent check, so silent messages still trigger it.
        GetMessagesWorker.enqueueNow()

        if (silent) {

            return
        }

        // The data "title" wins over the payload title; blank values fall through, and if both are
        // blank the title stays null.
        title = map["title"].nullIfBlank() ?: message.notification?.title?.nullIfBlank()

        // Body lookup order is mp_message, then val, then the payload body, ending at an empty
        // string; a blank mp_message with val "Hi" gives "Hi".
        msg = map["mp_message"].nullIfBlank() ?: map["val"].nullIfBlank()
                ?: message.notification?.body?.nullIfBlank()
                ?: ""

        val imageUrl = map["imageUrl"]
        val priorityValue = map["priority"]
        // A null or empty priority becomes "DEFAULT"; other values are matched without case below,
        // and unknown ones also map to PRIORITY_DEFAULT.
        val priority = if (priorityValue.isNullOrEmpty()) "DEFAULT" else priorityValue
        val importanceLevel: String? = map["importance"]
        var importance: Int
        // Matched without case, so "high" gives IMPORTANCE_HIGH; a missing or unknown value gives
        // IMPORTANCE_DEFAULT.
        when (importanceLevel?.toUpperCase()) {
            "NONE" -> importance = NotificationManager.IMPORTANCE_NONE

            "MIN" -> importance = NotificationManager.IMPORTANCE_MIN

            "LOW" -> importance = NotificationManager.IMPORTANCE_LOW

            "DEFAULT" -> importance = NotificationManager.IMPORTANCE_DEFAULT

            "HIGH" -> importance = NotificationManager.IMPORTANCE_HIGH

            else -> importance = NotificationManager.IMPORTANCE_DEFAULT
        }
        // The channel is set up before the builder uses its id; initChannel returns early below
        // Android O, where the priority set further down applies instead.
        context.initChannel(importance,
                NotificationChannel2.DEFAULT, true, true)

        builder = NotificationCompat.Builder(context, NotificationChannel2.DEFAULT.id)
        builder.setColor(ContextCompat.getColor(context, R.color.primary))


        builder.setTicker(msg)
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentTitle(title)
        builder.setContentText(msg)
        builder.setAutoCancel(true)
        builder.setContentIntent(buildContentIntent(context, map, title, msg))
        builder.setDefaults(Notification.DEFAULT_ALL)

        var bitmap: Bitmap? = null
        if (imageUrl?.length ?: 0 > 0) {
            try {
                // submit().get() blocks the calling thread until the bitmap loads or the load
                // fails; a null or empty URL skips this entirely.
                bitmap = GlideHelper.with(context)
                        .asBitmap()
                        .load(imageUrl.nullIfBlank())
                        .submit()
                        .get()
            } catch (e: IOException) {
                // IOException and ExecutionException are caught; the notification still posts with the text style.
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }

        }

        // With a bitmap the message becomes the summary under the picture; otherwise the full
        // message is shown as expanded text.
        if (bitmap != null) {
            val style = NotificationCompat.BigPictureStyle()
            style.setSummaryText(msg)
            style.bigPicture(bitmap)
            builder.setStyle(style)

        } else {
            val style = NotificationCompat.BigTextStyle()
            style.bigText(msg)
            builder.setStyle(style)
        }

        val priorityLevel: Int
        when (priority.toUpperCase()) {
            "MAX" -> priorityLevel = NotificationCompat.PRIORITY_MAX
            "HIGH" -> priorityLevel = NotificationCompat.PRIORITY_HIGH
            "DEFAULT" -> priorityLevel = NotificationCompat.PRIORITY_DEFAULT
            "LOW" -> priorityLevel = NotificationCompat.PRIORITY_LOW
            "MIN" -> priorityLevel = NotificationCompat.PRIORITY_MIN
            else -> priorityLevel = NotificationCompat.PRIORITY_DEFAULT
        }
        builder.setPriority(priorityLevel)
        NotificationManagerCompat.from(context)
                .notify(nextNotificationId(), builder.build())
    }

    private fun buildContentIntent(context: Context,
                                   map: Map<String, String>,
                                   title: String?,
                                   msg: String?): PendingIntent? {

        // A missing EntityId becomes "0" and a missing Service becomes "ONISVC", so every branch
        // gets a non-null id.
        val entityId = map["EntityId"] ?: "0"
        val service = map["Service"] ?: "ONISVC"

        // Lowercased before matching, so "Deal" and "deal" both open the deal screen; a missing or
        // unmatched type falls to the dashboard.
        val entityType = map["EntityType"]?.toLowerCase() ?: ""

        val intent: Intent
        when (entityType) {
            "rewarddetails" -> {
                // Only a Service of "api2", in any case, opens RewardDetailActivity; any other
                // service opens MyRewardsDetailsScreen with "4" as its second argument.
                if (service.equals("api2", ignoreCase = true)) {
                    intent = RewardDetailActivity.createIntent(entityId)
                } else {
                    intent = MyRewardsDetailsScreen.createIntent(entityId, "4")
                }
            }

            "deal" -> intent = DealDetailScreen.getIntent(entityId)

            "carddetails" -> intent = RewardCardDetailActivity.createIntentForCardType(entityId)

            "placedetails" -> intent = PlacesDetailScreen.createIntent(entityId)

            else -> {
                intent = DashboardActivity.newIntent()
                intent.putExtra("navigateToDashboard", true)
            }


        }
        // Set for every branch, so each destination can tell it came from a notification and read
        // its title and message.
        intent.putExtra("fromNotificationClick", true)
        intent.putExtra("notificationTitle", title)
        intent.putExtra("notificationMessage", msg)

        intent.putExtra("isStackCleared", true)
        // The target intent is passed to SplashActivity.createIntent, and only the resulting
        // intent goes on the task stack.
        val taskStackBuilder = TaskStackBuilder.create(context)
                .addNextIntent(SplashActivity.createIntent(intent))

        // Each notification gets its own request code, so each keeps its own target and extras.
        return taskStackBuilder.getPendingIntent(nextNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
