/*
 * Runs after a successful sign-up response. It logs the sign_up event and stores the login
 * credentials with the entered password. It then saves the first name, sets crash-report keys,
 * resets the drop-notification-until preference to 0, queues a push token sync and sends the
 * Mixpanel sign-up event.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import app.prefs.AppPreferences
import com.evrovia.allpointsrewards.core.fcm.PushNotificationTokenWorker
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginEmail
import com.evrovia.allpointsrewards.view.launcher.LoginGuid
import com.evrovia.allpointsrewards.view.launcher.LoginId
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.setCrashlyticsKeys
import com.evrovia.ontherun.R
import io.reactivex.functions.Consumer

class SignUpSuccessHandler(
  private val password: String,
  private val activity: ProfileActivity
) : Consumer<ConsumerResponse> {
  override fun accept(response: ConsumerResponse) {
    AllPointRewardsApplication.instance
      .firebaseAnalytics
      .logEvent("sign_up", null)
    // loginId, guid and email must be present. If any is null, a NullPointerException is thrown
    // before credentials are saved, after the analytics event is already logged.
    SecuredData.setSecuredData(
      SecuredData(
        LoginId(response.loginId!!.toString()),
        LoginGuid(response.guid!!),
        LoginEmail(response.email!!),
        LoginPassword(password)
      )
    )
    AppPreferences.putLoginScopedString(
      activity,
      response.firstName,
      "login_user_name"
    )
    // A null firstName or lastName shows up as the text null inside the name value.
    setCrashlyticsKeys(
      response.guid,
      "${response.firstName} ${response.lastName}",
      response.email
    )
    // Writing 0 resets the stored until-value. apply updates memory at once and writes to disk
    // asynchronously.
    AllPointRewardsApplication.instance
      .globalSharedPreferences
      .edit()
      .putLong(activity.getString(R.string.pref_drop_send_notification_until), 0L)
      .apply()
    PushNotificationTokenWorker.enqueueSync()
    MixpanelEvent.SignUp.send()
  }
}
