/*
 * List row for one card that opens MobileIdActivity, with an intent built from that card, when the
 * row is tapped.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R

internal data class MobileIdRow(val cardData: CardData) : ListItem() {

    /**
     * The key is the data class hashCode, taken from cardData, so rows for equal cards share a
     * key.
     */
    override fun getKey() = hashCode()

    override fun getLayoutResId() = R.layout.mobile_id_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return MobileIdRowHolder(
            view
        )
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        with(holder as MobileIdRowHolder) {
            // This is set on each bind and replaces any earlier listener, so a recycled holder
            // opens the card bound last.
            container.setOnClickListener { view ->
                val intent = MobileIdActivity.createIntent(cardData)
                view.context.startActivity(intent)
            }
        }
    }

    internal class MobileIdRowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container = itemView
    }
}
