/*
 * Shows transaction types as a row of buttons where exactly one can be highlighted, and reports
 * the tapped type to the caller. Binding reads each item's selected flag. A tap rewrites every
 * flag in the shared list, redraws all rows, then calls onClick. The selection lives in the
 * TransactionItem objects themselves, so the caller's list shows the current choice.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.ontherun.R

/**
 * The items are mutated in place when a button is tapped, so the caller and this adapter share one
 * selection state.
 */
class TransactionTypeAdapter(private val list: List<TransactionItem>, private val onClick: (PayTransactionType) -> Unit) : RecyclerView.Adapter<TransactionTypeAdapter.TransactionTypeViewHolder>() {

    class TransactionTypeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val button: Button = v.findViewById(R.id.transactionType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionTypeViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.transaction_type_list_item, parent, false)
        return TransactionTypeViewHolder(v)
    }

    override fun onBindViewHolder(holder: TransactionTypeViewHolder, position: Int) {
        val item = list[position]
        holder.button.text = item.transactionType.text

        // Both branches set isSelected and the text colour, so a recycled holder never keeps the
        // previous row's highlight.
        if (item.selected) {
            holder.button.isSelected = true
            holder.button.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
        } else {
            holder.button.isSelected = false
            holder.button.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.primary))
        }

        // The listener is replaced on every bind, and it captures the position that was just
        // bound.
        holder.button.setOnClickListener {
            selectPosition(position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * For three items with a tap on position 1, the flags become false, true, false, and onClick
     * receives the type at index 1 only after the flags are updated.
     */
    private fun selectPosition(position: Int) {
        list.forEachIndexed { index, item ->
            item.selected = index == position
        }
        // Rebinding every row is needed here because the previously highlighted button must also
        // be redrawn as unselected.
        notifyDataSetChanged()
        onClick(list[position].transactionType)
    }
}
