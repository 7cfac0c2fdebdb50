/*
 * Binds the dashboard's feature bar: a reward counter plus shortcut tiles for rewards, deals,
 * places, mobile ID and check-in. Each tile is wired to a shared stateless click listener. Which
 * of the last three tiles appear depends on two flags, and the counter text follows the reward
 * count's load state.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.dashboard.state.LoadState
import com.evrovia.ontherun.R

data class FeatureBarItem(
    private val featureBar: Dashboard.FeatureBar,
    private val showMobileId: Boolean,
    private val showCheckIn: Boolean,
    private val rewardCountState: LoadState<Int>
) : ListItem() {

    override fun getKey(): String = featureBar.id

    override fun getLayoutResId(): Int = R.layout.feature_bar_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return FeatureBarViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {

        holder as FeatureBarViewHolder
        // The counter stays blank while idle or loading and shows the number only once loaded. For
        // example, Loaded(12) shows "12".
        holder.rewardsCounter.setText(
            when (rewardCountState) {
                LoadState.Idle -> ""
                LoadState.Loading -> ""
                is LoadState.Loaded -> rewardCountState.value.toString()
            }
        )
        // Listeners are reassigned on every bind, so a recycled holder always ends up with these
        // same handlers.
        holder.rewardItem.setOnClickListener(NewRewardClickListener)
        holder.dealItem.setOnClickListener(DealsClickListener)
        // Places is hidden only when both other tiles show, so these three tiles always show one
        // or two. Both flags false leaves only places, and mobile ID alone gives places plus
        // mobile ID.
        holder.placeItem.run {
            visibility = if (showMobileId && showCheckIn) {
                View.GONE
            } else {
                View.VISIBLE
            }
            setOnClickListener(PlacesClickListener)
        }

        holder.mobileIdItem.run {
            visibility = if (showMobileId) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener(MobileIdClickListener)
        }

        holder.checkInItem.run {
            visibility = if (showCheckIn) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener(CheckInClickListener)
        }
    }

    class FeatureBarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rewardItem: LinearLayout = view.findViewById<LinearLayout>(R.id.reward_item)!!
        val rewardsCounter: TextView = view.findViewById<TextView>(R.id.rewards_counter)!!
        val dealItem: LinearLayout = view.findViewById<LinearLayout>(R.id.deal_item)!!
        val placeItem: LinearLayout = view.findViewById<LinearLayout>(R.id.place_item)!!
        val mobileIdItem: LinearLayout = view.findViewById<LinearLayout>(R.id.mobile_id_item)!!
        val checkInItem: LinearLayout = view.findViewById<LinearLayout>(R.id.check_in_item)!!
    }
}
