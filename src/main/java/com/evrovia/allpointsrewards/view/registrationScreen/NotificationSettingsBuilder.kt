/*
 * Turns the email, notifications and text-message flags into a list of exactly three
 * NotificationSetting entries. They always come in that order and carry fixed English titles.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import com.evrovia.allpointsrewards.model.v1Service.NotificationSetting

object NotificationSettingsBuilder : (Boolean, Boolean, Boolean) -> List<NotificationSetting> {
  override operator fun invoke(
    emailEnabled: Boolean,
    notificationsEnabled: Boolean,
    textMessageEnabled: Boolean
  ): List<NotificationSetting> {
    return listOf(
      NotificationSetting(title = "Email", status = emailEnabled),
      NotificationSetting(title = "Notifications", status = notificationsEnabled),
      NotificationSetting(title = "Text Message", status = textMessageEnabled)
    )
  }
}
