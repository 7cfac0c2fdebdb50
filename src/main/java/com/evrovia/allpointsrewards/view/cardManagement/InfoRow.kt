/*
 * Describes one title-and-description row in a RecyclerView list. It names the layout to inflate,
 * creates a holder that looks up the two text views once, and fills them with this row's strings
 * on each bind.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R

internal data class InfoRow(val title: String, val description: String) : ListItem() {

    /**
     * The key is the data class hashCode, so two rows with equal title and description get the
     * same key.
     */
    override fun getKey() = hashCode()

    override fun getLayoutResId() = R.layout.info_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return InfoRowHolder(
            view
        )
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        with(holder as InfoRowHolder) {
            titleView.text = title
            descriptionView.text = description
        }
    }

    internal class InfoRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val descriptionView: TextView = view.findViewById(R.id.description)
    }
}
