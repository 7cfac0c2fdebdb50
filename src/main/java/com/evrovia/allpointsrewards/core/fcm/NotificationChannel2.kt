/*
 * Lists three notification channels whose ids and display names come from string resources.
 */
package com.evrovia.allpointsrewards.core.fcm

import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.ontherun.R

//-----------------
// Notification channels
//-----------------

enum class NotificationChannel2(val id: String, val channelName: String) {

  /**
   * Every entry's id and name are read when the enum class first loads, so resources must be
   * reachable at that point.
   */
  DEFAULT(
    id = getStringResource(R.string.notification_channel_default_id),
    channelName = getStringResource(R.string.notifications)
  ),

  VOLTAGE_CUP(
    id = getStringResource(R.string.notification_channel_voltage_cup_id),
    channelName = getStringResource(R.string.mountain_dew_voltage)
  ),

  NEARBY(
    id = getStringResource(R.string.notification_channel_nearby_id),
    channelName = getStringResource(R.string.nearby_channel_name)
  )

}
