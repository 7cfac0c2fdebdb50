/*
 * Displays one reward in a RecyclerView list and opens a detail screen when it is tapped. The list
 * calls createViewHolder once per view to look up the image and two text views, then
 * bindViewHolder to fill them from rewardDetails and attach a click listener. On a tap, the
 * reward's subtype picks which of two detail activities starts. A reward without a RewardId does
 * nothing when tapped.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.getActivity
import com.evrovia.allpointsrewards.view.getAppCompatActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R

data class AllRewardItemRow(
    private val appRetailerId: String?,
    private val rewardDetails: RewardDetails) : ListItem() {

    /**
     * The key is the data-class hash of appRetailerId and rewardDetails, so two rows built from
     * equal values share a key.
     */
    override fun getKey() = hashCode()

    override fun getLayoutResId() = R.layout.all_rewards_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = RewardViewHolder(view)

    class RewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rewardImage: ImageView = itemView.findViewById(R.id.reward_image)
        val rewardTitle: TextView = itemView.findViewById(R.id.reward_title)
        val rewardOffer: TextView = itemView.findViewById(R.id.reward_offer)
    }

    /**
     * The cast assumes the holder was made by this row's createViewHolder.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        with(holder as RewardViewHolder) {
            val context = holder.itemView.context
            // A blank image URL is passed on as null, not as an empty string.
            GlideHelper.with(context.getAppCompatActivity())
                .load(rewardDetails.RewardImageURL.nullIfBlank())
                .into(rewardImage)
            rewardOffer.text = rewardDetails.RewardOffer
            rewardTitle.text = rewardDetails.RewardTitle

            // A new listener is set on each bind and replaces the one a recycled view had. A null
            // RewardId leaves the tap without effect.
            holder.itemView.setOnClickListener { view ->
                rewardDetails.RewardId?.also { rewardId ->

                    val intent = if (rewardDetails.RewardSubType == "BTE Catalog Reward") {
                        // Only the exact subtype "BTE Catalog Reward" goes to RewardDetailActivity
                        // with just the id. Any other subtype, including null, goes to
                        // MyRewardsDetailsScreen with the id, the retailer id and the claim
                        // details.
                        RewardDetailActivity.createIntent(rewardId)
                     } else  MyRewardsDetailsScreen.createIntent(rewardId,
                            rewardDetails.InfoId,
                            appRetailerId,
                            rewardDetails.LoyaltyConsumerId,
                            rewardDetails.IsClaimable,
                            rewardDetails.RewardOffer,
                            rewardDetails.RewardEarnedId)

                    // The activity is found through the clicked view's context at tap time, not
                    // through the context read at bind time.
                    view.context.getActivity().startActivity(intent)
                }
            }
        }
    }

}
