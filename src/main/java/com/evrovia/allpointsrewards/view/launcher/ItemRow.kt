/*
 * Describes one fixed list row with an icon, a tint, a title, a detail line and a click action.
 * createViewHolder wraps a view inflated from the layout that getLayoutResId names, and looks up
 * the three child views once. bindViewHolder then fills that holder from the row's values.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R

data class ItemRow(
        @DrawableRes val icon: Int, @ColorRes val iconTint: Int,
        val title: String, val detail: String, val onClick: () -> Unit
) : ListItem() {

    /**
     * The key comes from the data-class hashCode over all five properties, the onClick lambda
     * included.
     */
    override fun getKey() = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ItemRowViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as ItemRowViewHolder
        // Resources are resolved through the application context, not through the holder's view.
        val context = AllPointRewardsApplication.getInstance().applicationContext
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, icon))
        // The color resource becomes a single-color tint list that applies to the icon in every
        // state.
        ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, iconTint)))
        holder.title.text = title
        holder.detail.text = detail

        // Each bind replaces the old listener, so a recycled view runs only this row's action.
        holder.view.setOnClickListener { onClick() }
    }

    override fun getLayoutResId() = R.layout.list_item

    class ItemRowViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val detail: TextView = view.findViewById(R.id.detail)
    }
}
