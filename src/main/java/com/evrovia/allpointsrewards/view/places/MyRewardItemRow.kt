/*
 * Turns one RewardItem into a list row: the adapter inflates myreward_list_item, builds a
 * ViewHolder that looks up the row's views once, and then calls bindViewHolder to fill them.
 * Binding loads the image, sets offer, title and caption, marks earned rewards, and installs a
 * click listener that picks a detail screen from the reward's type and fields.
 */
package com.evrovia.allpointsrewards.view.places

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.model.RewardItem
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.getAppCompatActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.setTextOrGone
import com.evrovia.ontherun.R

internal data class MyRewardItemRow(
    private val programRetailerId: String,
    private val rewardItem: RewardItem
) : ListItem() {
    /**
     * The data-class hashCode covers both programRetailerId and rewardItem, so rows built from
     * equal values get the same key.
     */
    override fun getKey(): Int = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun getLayoutResId(): Int = R.layout.myreward_list_item

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        // Shadows the parameter; the cast only holds for holders made by createViewHolder, and any
        // other holder throws ClassCastException.
        val holder = holder as ViewHolder
        val context = holder.itemView.context

        GlideHelper.with(context.getAppCompatActivity())
            .load(rewardItem.RewardImage.nullIfBlank())
            .into(holder.rewardImage)

        holder.rewardOffer.setText(rewardItem.RewardOffer)
        holder.rewardTitle.setText(rewardItem.RewardTitle)

        // Either status string "1" or "2" counts as earned; any other value, including null, hides
        // the earned badge and uses the earning caption colour.
        val isEarned = rewardItem.EarnStatus == "2" || rewardItem.EarnStatus == "1"
        holder.rewardEarnedImage.setVisibility(if (isEarned) View.VISIBLE else View.GONE)
        holder.rewardCaption.setTextOrGone(rewardItem.EarnStatusMessage)
        holder.rewardCaption.setTextColor(
            ContextCompat.getColor(
                AllPointRewardsApplication.instance,
                if (isEarned) R.color.list_caption
                else R.color.reward_earning_text
            )
        )

        // Rewards whose type name is "BTE Catalog Reward" open RewardDetailActivity with only the
        // id; other rewards need both RewardId and EarnStatus, the latter passed as infoId. For
        // example, a reward of another type with EarnStatus null builds no intent, so the tap does
        // nothing.
        holder.itemView.setOnClickListener {
            val intent = if (rewardItem.RewardTypeName == "BTE Catalog Reward") {
                rewardItem.RewardId?.let { RewardDetailActivity.createIntent(it) }
            } else {
                if (rewardItem.RewardId != null && rewardItem.EarnStatus != null) {
                    MyRewardsDetailsScreen.createIntent(
                        rewardId = rewardItem.RewardId,
                        infoId = rewardItem.EarnStatus,
                        appRetailerId = programRetailerId,
                        loyaltyConsumerId = rewardItem.LoyaltyConsumerId,
                        rewardOffer = rewardItem.RewardOffer,
                        rewardEarnedId = rewardItem.EarnedRewardId
                    )
                } else null
            }
            if (intent != null) it.context.startActivity(intent)
        }
    }

    class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val rewardEarnedImage: TextView = view.findViewById(R.id.reward_earned_image)
        val rewardImage: ImageView = view.findViewById(R.id.reward_image)
        val rewardOffer: TextView = view.findViewById(R.id.reward_offer)
        val rewardTitle: TextView = view.findViewById(R.id.reward_title)
        val rewardCaption: TextView = view.findViewById(R.id.reward_caption)
    }
}
