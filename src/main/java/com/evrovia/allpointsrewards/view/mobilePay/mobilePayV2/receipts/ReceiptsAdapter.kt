/*
 * Shows a list of receipts as expandable cards in a RecyclerView, each with a header, the receipt
 * text and an optional nested list of line items. onBindViewHolder fills a recycled holder from
 * the ReceiptItem at that position. Tapping a card flips that item's isExpanded flag and rebinds
 * the row under a delayed transition. The first binds also slide cards up from below the screen,
 * and the shared animate flag turns this off once any entry animation finishes, so later binds
 * show cards in place.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

import android.animation.Animator
import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.evrovia.allpointsrewards.model.formatMoney
import com.evrovia.allpointsrewards.model.parseZiplineDateTimeFormat
import com.evrovia.allpointsrewards.view.localeDateTimeFormat
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.ontherun.R

/**
 * Taps write isExpanded back onto these ReceiptItem objects, so expansion state lives in the list
 * rather than in the views.
 */
class ReceiptsAdapter(private val activity: Activity, recyclerView: RecyclerView, private val items: List<ReceiptItem>)
    : RecyclerView.Adapter<ReceiptsAdapter.ReceiptViewHolder>() {

    /**
     * Caches the view lookups for one inflated receipt_list_item_v2 row, so binding does not
     * repeat findViewById.
     */
    class ReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val receiptCard: CardView = v.findViewById(R.id.receiptCard)

        // receipt header
        val placeName: TextView = v.findViewById(R.id.placeName)
        val placeAddress: TextView = v.findViewById(R.id.placeAddress)
        val receiptDateTime: TextView = v.findViewById(R.id.receiptDateTime)
        val receiptTotal: TextView = v.findViewById(R.id.receiptTotal)
        val expansionToggle: ImageView = v.findViewById(R.id.expansionToggle)

        // details
        val details: View = v.findViewById(R.id.details)
        val receiptText: TextView = v.findViewById(R.id.receiptText)
        val bar: View = v.findViewById(R.id.bar)
        val lineItems: RecyclerView = v.findViewById(R.id.receiptLineItems)
    }

    /**
     * True until the first entry animation ends; after that, onBindViewHolder no longer calls
     * animateEntry.
     */
    private var animate: Boolean = true

    /**
     * Screen height in pixels from the system resources, used as the base starting offset for
     * entry animations.
     */
    private var screenHeight: Float = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    private var interpolator: Interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear_out_slow_in)
    private val animationDuration: Double = 750.0

    /**
     * Places the card below the screen and animates it to translationY 0 over animationDuration
     * milliseconds. The offset grows with position squared: with screenHeight 2000, position 0
     * starts at 2000 and position 2 starts at 2000 + 900 × 4 = 5600. Lower cards therefore travel
     * farther in the same 750 ms and come into view later.
     */
    private fun animateEntry(group: ViewGroup, position: Int) {
        val offsetEntry = screenHeight * 0.45
        group.translationY = (screenHeight + offsetEntry * position * position).toFloat()
        group.alpha = 1.0000000238418578.toFloat()
        group.animate().translationY(0f).alpha(1f).setInterpolator(interpolator)
                .setDuration(animationDuration.toLong())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    // Whichever card finishes first clears animate, so cards bound afterwards, for
                    // example on scroll or after a tap, appear without the slide.
                    override fun onAnimationEnd(animation: Animator) {
                        animate = false
                    }
                }).start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder =
            ReceiptViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.receipt_list_item_v2, parent, false))

    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        val item = items[position]

        // receipt header
        holder.placeName.text = item.placeName
        holder.placeAddress.text = item.placeAddress
        // When the date cannot be parsed, let yields null and the field shows no text.
        holder.receiptDateTime.text = parseZiplineDateTimeFormat(item.dateTime)?.let {
            activity.localeDateTimeFormat("MMM d, yyyy h:mm a", it)
        }
        item.total?.let {
            holder.receiptTotal.text = formatMoney(it.toDouble(), item.currencyType)
        }

        // receipt body
        holder.receiptText.text = item.receiptText
        // A receipt with line items gets a nested ReceiptLineAdapter and the separating bar.
        // Without line items, both are hidden and the adapter is cleared, so a recycled holder
        // does not show another receipt's lines.
        item.receiptLineItems?.let { lineItems ->
            holder.bar.visibility = View.VISIBLE
            holder.lineItems.visibility = View.VISIBLE
            holder.lineItems.adapter = ReceiptLineAdapter(lineItems)
        } ?: run {
            holder.bar.visibility = View.GONE
            holder.lineItems.visibility = View.GONE
            holder.lineItems.adapter = null
        }

        // info panel expansion
        val expanded = item.isExpanded
        // Visibility, the caret icon and the activated state are all recomputed from isExpanded on
        // each bind, so a recycled holder matches its current item.
        holder.details.visibility = if (expanded) View.VISIBLE else View.GONE
        holder.expansionToggle.setImageResource(if (expanded) R.drawable.ic_caret_up else R.drawable.ic_caret_down)
        holder.itemView.isActivated = expanded
        // The click flips the item's flag, and notifyItemChanged then rebinds this row. Calling
        // beginDelayedTransition on the row first animates the resulting change in details
        // visibility.
        holder.itemView.setOnClickListener {
            item.isExpanded = !item.isExpanded
            TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup)
            notifyItemChanged(position)
        }
        if (animate) {
            animateEntry(holder.receiptCard, position)
        }
    }

    override fun getItemCount(): Int = items.size
}
