/*
 * Holds a mutable notification record. Its companion DiffUtil callback lets a list adapter tell
 * added, removed and changed items apart.
 */
package com.evrovia.allpointsrewards.model

import androidx.recyclerview.widget.DiffUtil

data class InAppNotification(
    var Action: String?,
    var ColorCode: String?,
    var Count: String?,
    var EntityId: String?,
    var HeaderText: String?,
    var ImageIconUrl: String?,
    var InAppNotificationId: String,
    var InfoText: String?,
    var RewardInfoId: String?,
    var NotificationType: String?,
    var Service: String?

) {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<InAppNotification>() {
            // item ID should be unique
            override fun areItemsTheSame(oldItem: InAppNotification, newItem: InAppNotification): Boolean {
                // Identity rests only on InAppNotificationId, so two entries sharing an id count
                // as the same item.
                return oldItem.InAppNotificationId == newItem.InAppNotificationId
            }

            // contents check
            override fun areContentsTheSame(oldItem: InAppNotification, newItem: InAppNotification): Boolean {
                // Data-class equality compares all eleven constructor properties, so a change in
                // any field marks the item as changed.
                return oldItem == newItem
            }
        }
    }
}
