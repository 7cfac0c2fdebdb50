/*
 * Shows one retailer's reward summary as a list row with a tag image loaded through GlideHelper,
 * the count of earned rewards, the retailer name and the loyalty RFID. Tapping the row opens the
 * reward list for that retailer's id. The row holds the activity that scopes image loading.
 * Because the activity is a data-class property, it takes part in equality and hashing along with
 * the summary.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.RewardSummary
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.setTextOrGone
import com.evrovia.ontherun.R

data class RewardProgramRow(val activity: FragmentActivity, val rewardSummary: RewardSummary) : ListItem() {

    /**
     * The key hashes both the activity and the summary, so the same summary shown in another
     * activity instance can get a different key.
     */
    override fun getKey() = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = RewardProgramViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as RewardProgramViewHolder
        GlideHelper.with(activity).load(rewardSummary.tagImageURL.nullIfBlank()).into(holder.tagImage)
        val earnedRewardCount = rewardSummary.earnedRewardCount
        // A count of zero or less passes an empty string instead of a number: 3 shows "3", while 0
        // passes "".
        holder.rewardCount.setTextOrGone(if (earnedRewardCount > 0) earnedRewardCount.toString() else "")
        holder.retailerName.text = rewardSummary.retailerName
        holder.loyaltyRfid.text = rewardSummary.loyaltyRFID

        // The new activity starts from the clicked view's context, not from the stored activity.
        holder.itemView.setOnClickListener {
            val launchContext = it.context
            val _intent = RewardListActivity.createIntent(rewardSummary.retailerId)
            launchContext.startActivity(_intent)
        }
    }

    override fun getLayoutResId() = R.layout.reward_program_item

    class RewardProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagImage: ImageView = itemView.findViewById(R.id.tag_image)
        val rewardCount: TextView = itemView.findViewById(R.id.reward_count)
        val retailerName: TextView = itemView.findViewById(R.id.retailer_name)
        val loyaltyRfid: TextView = itemView.findViewById(R.id.loyalty_rfid)
    }
}
