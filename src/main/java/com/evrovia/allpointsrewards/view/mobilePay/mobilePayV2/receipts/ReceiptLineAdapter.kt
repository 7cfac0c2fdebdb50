/*
 * Renders receipt lines as name and price rows in a list. Each name is title-cased word by word,
 * and each price is formatted with that line's own currency. The final row's text is switched to
 * Montserrat Medium so that it stands apart from the rows above it.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.font.google.GoogleFont
import app.font.google.setCustomFont
import com.evrovia.allpointsrewards.model.formatMoney
import com.evrovia.allpointsrewards.model.titleCaseEachWord
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.ontherun.R

class ReceiptLineAdapter(private val list: List<ReceiptLineItem>) : RecyclerView.Adapter<ReceiptLineAdapter.ReceiptLineViewHolder>() {

    /**
     * Assigned from the parent in onCreateViewHolder. Because it is lateinit, reading it before
     * the first view is created throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptLineViewHolder {
        context = parent.context
        val layoutInflater = LayoutInflater.from(context).inflate(R.layout.receipt_line_item, parent, false)
        return ReceiptLineViewHolder(layoutInflater)
    }

    override fun onBindViewHolder(holder: ReceiptLineViewHolder, position: Int) {
        list[position].let { item ->
            val isLast = position == list.size - 1

            item.item.lowercase().replaceFirstChar { it.titlecase() }
            holder.nameText.text = titleCaseEachWord(item.item)
            // The amount and currency type come from the same item, so rows in different
            // currencies each format independently.
            holder.priceText.text = formatMoney(item.price, item.currencyType)

            if (isLast)
            {
                // Only the last row is given a font here. The other rows keep whatever font the
                // layout defines.
                holder.nameText.setCustomFont(GoogleFont.MONTSERRAT_MEDIUM)
                holder.priceText.setCustomFont(GoogleFont.MONTSERRAT_MEDIUM)
            }

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ReceiptLineViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameText: TextView = v.findViewById(R.id.item)
        val priceText: TextView = v.findViewById(R.id.price)
    }
}
