/*
 * Shows a reward status as a row with a title and a points total, and opens the reward detail
 * screen when tapped. createViewHolder wraps the row view in a holder that looks up both text
 * views once. bindViewHolder casts the holder back and fills it, so it must get a holder built by
 * this item type.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalEntity
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.ontherun.R

data class RewardStatusTotalItem(
        private val rewardStatus: Dashboard.RewardStatus,
        private val rewardStatusTotalState: RewardStatusTotalEntity
) : ListItem() {
    private val statusId = rewardStatus.id
    override fun getKey(): String = statusId

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return RewardStatusTotalViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as RewardStatusTotalViewHolder
        viewHolder.titleView.text = rewardStatusTotalState.title
        // The total is shown through its plain toString, with no grouping or other formatting.
        viewHolder.pointsView.text = rewardStatusTotalState.total.toString()
        holder.itemView.setOnClickListener {
            // Setting the listener on each bind replaces the old one, so a reused row opens the
            // reward of the item bound last.
            val intent = RewardDetailActivity.createIntent(rewardStatus.rewardId)
            it.context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.reward_status_total_item

    class RewardStatusTotalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.title)!!
        val pointsView: TextView = view.findViewById<TextView>(R.id.points)!!
    }
}
