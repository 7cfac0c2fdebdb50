/*
 * A list row that shows one title as a group header. createViewHolder wraps the inflated
 * listitem_reward_seeallreward view, and bindViewHolder writes the title into its category name
 * text.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R

data class GroupHeaderRow(private val title: String) : ListItem() {

    class GroupHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val categoryNameText: TextView = itemView.findViewById(R.id.txtDealCategoryName_rewardgroup)
    }

    override fun getLayoutResId() = R.layout.listitem_reward_seeallreward
    /**
     * The data-class hash depends only on title, so two headers with the same title get the same
     * key.
     */
    override fun getKey() = this.hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return GroupHeaderViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as GroupHeaderViewHolder
        holder.categoryNameText.text = title
    }
}
