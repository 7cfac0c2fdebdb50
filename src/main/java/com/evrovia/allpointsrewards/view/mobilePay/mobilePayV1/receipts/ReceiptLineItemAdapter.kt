/*
 * Shows receipt line items as rows, each with a title-cased description and a price formatted for
 * its currency. RecyclerView calls onCreateViewHolder to inflate a row, then onBindViewHolder
 * fills it from lineItems by position. The last position is set in medium weight, and in
 * ReceiptsActivity that row is the appended total.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.font.google.setCustomFont
import app.font.google.GoogleFont
import com.evrovia.allpointsrewards.model.formatMoney
import com.evrovia.allpointsrewards.model.titleCaseEachWord
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.ontherun.R

class ReceiptLineItemAdapter(
    private val lineItems: List<ReceiptLineItem>
) : RecyclerView.Adapter<ReceiptLineItemAdapter.ReceiptViewHolder>() {
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
        context = parent.context
        return ReceiptViewHolder(LayoutInflater.from(context).inflate(R.layout.receipt_line_item, parent, false))
    }


    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        lineItems[position].let { item ->
            item.item.lowercase().replaceFirstChar { it.titlecase() }
            holder.itemText.text = titleCaseEachWord(item.item)
            holder.priceText.text = formatMoney(item.price, item.currencyType)
            // Only the final index gets ROBOTO_MEDIUM. With three items, only position 2 is
            // styled.
            if (position == lineItems.size - 1) {
                holder.itemText.setCustomFont(GoogleFont.ROBOTO_MEDIUM)
                holder.priceText.setCustomFont(GoogleFont.ROBOTO_MEDIUM)
            }
        }
    }

    override fun getItemCount(): Int {
        return lineItems.size
    }

    class ReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Both views are looked up once per holder, so binds reuse them instead of searching the
         * row each time.
         */
        val itemText: TextView = v.findViewById(R.id.item)
        val priceText: TextView = v.findViewById(R.id.price)
    }
}
