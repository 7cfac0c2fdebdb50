package com.evrovia.allpointsrewards.view.messages

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.ontherun.R

/**
 * Method Description: The notification view holder
 */
class NotificationViewHolder(private val activity: FragmentActivity, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Clears both listeners so a recycled view does not keep references to the old callbacks.
     */
    fun unbind() {
        itemView.setOnClickListener(null)
        itemView.findViewById<View>(R.id.delete).setOnClickListener(null)
    }
    fun bind(notification: InAppNotification, tapListener: (Int) -> Unit, deleteListener: (Int) -> Unit): RelativeLayout {
        val notificationLayout = itemView.findViewById<RelativeLayout>(R.id.notification)
        val tvTitle = itemView.findViewById<TextView>(R.id.notificationTitleTV)
        val tvDesc = itemView.findViewById<TextView>(R.id.notificationDescriptionTV)
        tvTitle.text = notification.HeaderText
        tvDesc.text = notification.InfoText

        val deleteButton = itemView.findViewById<View>(R.id.delete)
        // The type is matched without case; an unknown or null type gives no icon and leaves the
        // image view as it was, so a recycled row may keep a previous icon.
        val notificationIconId = when (notification.NotificationType?.toLowerCase()) {
            "NewConsumer".toLowerCase(),
            "BirthDay".toLowerCase(),
            "CustomAlert".toLowerCase(),
            "ReduceBatteryConsumption".toLowerCase(),
            "AgeRestriction".toLowerCase(),
            "CustomNotification".toLowerCase() -> R.drawable.icn_notification_profile
            "RewardEarned".toLowerCase(),
            "NewReward".toLowerCase() -> R.drawable.icn_notification_reward
            "NewDeal".toLowerCase(),
            "LocationBased".toLowerCase() -> R.drawable.icn_notification_deal
            "NewProduct".toLowerCase() -> R.drawable.icn_notification_product
            else -> null
        }
        if (notificationIconId != null) {
            GlideHelper.with(activity)
                    .load(notificationIconId)
                    .into(itemView.findViewById<ImageView>(R.id.notificationIV))
        }

        deleteButton.setOnClickListener {
            // The position is checked against -1 because a row being removed or not yet laid out
            // has no position, and using it would index the wrong item.
            if (adapterPosition != -1) {
                deleteListener(adapterPosition)
            }
        }

        // "No_Link" is compared with exact case, unlike the action matching in the activity; such
        // rows cannot be tapped.
        if(notification.Action == "No_Link"){
            // Only clickability is turned off here; a listener set on an earlier bind stays
            // attached to the recycled view.
            notificationLayout.isClickable = false
            notificationLayout.isFocusable = false
        }
        else{
            notificationLayout.isClickable = true
            notificationLayout.isFocusable = true
            // The tap passes the position only when it is not -1, as the delete button does.
            notificationLayout.setOnClickListener { if (adapterPosition != -1) tapListener(adapterPosition) }
        }

        return notificationLayout
    }
}
