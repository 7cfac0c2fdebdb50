package com.evrovia.allpointsrewards.view.messages

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.paging.PagedListAdapter
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.view.inflate
import com.evrovia.ontherun.R

/**
 * Adapts a paged list of in-app notifications to rows, binding each row's tap and delete gestures
 * to the notification now at that row. Placeholder positions (null items) get an unbound holder.
 */
class NotificationListAdapter(
    private val activity: FragmentActivity,
    private val tapListener: (InAppNotification) -> Unit,
    private val deleteListener: (InAppNotification) -> Unit
) : PagedListAdapter<InAppNotification, NotificationViewHolder>(InAppNotification.DIFF_CALLBACK) {

    private fun getNotificationAt(position: Int): InAppNotification? = getItem(position)

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        // The callbacks take a position and look the item up again when fired, so a row that has
        // moved after inserts or deletions still reports its current notification. Positions that
        // hold no item are ignored.
        val tapListener: (Int) -> Unit = { pos -> getNotificationAt(pos)?.let { tapListener(it) } }
        val deleteListener: (Int) -> Unit = { pos -> getNotificationAt(pos)?.let { deleteListener(it) } }
        getItem(position)?.let {
            holder.bind(it, tapListener, deleteListener)
        } ?: holder.unbind()
    }

    /**
     * Every row uses the same layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(activity, parent.inflate(R.layout.home_notification_item_new))
}
