/*
 * Shows a list of ListItem rows in a RecyclerView: each holder inflates list_item and looks up its
 * views once, and each bind copies one item's icon, title, detail and click action into them.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.ontherun.R

/**
 * The list is kept by reference and getItemCount reads its size, so changes to it must be followed
 * by a RecyclerView notify call.
 */
internal class ListItemAdapter(context: Context, private val list: ArrayList<ListItem>) :
    RecyclerView.Adapter<ListItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list[position].apply {
            holder.icon.setImageDrawable(getTintedDrawableOrNull(imageResource, R.color.dark_icon))
            holder.title.text = title
            holder.detail.text = detail
            // The listener is set on every bind so a recycled row takes the current item's action;
            // a null clickListener makes the tap do nothing.
            holder.container.setOnClickListener { clickListener?.invoke() }
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        internal val container: LinearLayout = v.findViewById(R.id.listItem)
        internal val icon: ImageView = v.findViewById(R.id.icon)
        internal val title: TextView = v.findViewById(R.id.title)
        internal val detail: TextView = v.findViewById(R.id.detail)
    }
}
