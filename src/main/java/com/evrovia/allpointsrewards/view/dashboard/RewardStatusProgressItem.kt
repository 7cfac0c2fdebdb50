/*
 * Shows a reward status as a row with a title, a progress bar and a formatted count, and opens the
 * reward details screen when tapped. createViewHolder wraps the row view in a holder that looks up
 * the three child views once. bindViewHolder casts the holder back to that type and fills it, so
 * it must only be given holders made here.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressEntity
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.ontherun.R

data class RewardStatusProgressItem(
    private val rewardStatus: Dashboard.RewardStatus,
    private val rewardStatusProgressState: RewardStatusProgressEntity
) : ListItem() {
    private val statusId = rewardStatus.id

    /**
     * The key is the status id, so two items built from the same status share a key even when
     * their progress differs.
     */
    override fun getKey(): String = statusId

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return RewardStatusProgressViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as RewardStatusProgressViewHolder
        viewHolder.titleView.text = rewardStatusProgressState.title
        // The max is set before progress because ProgressBar clamps progress to its current max;
        // progress 7 against an old max of 5 would be stored as 5.
        viewHolder.progressBar.max = rewardStatusProgressState.max
        viewHolder.progressBar.progress = rewardStatusProgressState.progress

        // The progress_format resource goes to applyAnnotations with progress and max as strings,
        // for example "3" and "10", and with the callback that does nothing.
        AllPointRewardsApplication.instance.getText(R.string.progress_format).let {
            viewHolder.progressText.text = it.applyAnnotations(
                ignoringViewTextCallback,
                rewardStatusProgressState.progress.toString(),
                rewardStatusProgressState.max.toString()
            )
        }

        holder.itemView.setOnClickListener {
            // Each bind replaces the row's click listener, so a reused row opens the reward of the
            // item bound to it last.
            val intent = MyRewardsDetailsScreen.createIntent(rewardStatus.rewardId, "3", AllPointRewardsApplication.instance.retailerValue())
            it.context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.reward_status_progress_item

    class RewardStatusProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * With the !!, a layout that lacks any of these ids fails when the holder is built, not
         * later at bind time.
         */
        val titleView: TextView = view.findViewById<TextView>(R.id.title)!!
        val progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progress_bar)!!
        val progressText: TextView = view.findViewById<TextView>(R.id.progress_text)!!
    }
}
