/*
 * Shows receipts as expandable cards in a RecyclerView and plays a one-time staggered entry
 * animation. onBindViewHolder fills each card from its ReceiptItem, sets detail visibility from
 * the item's isExpanded flag, and hands the card to animateEntry. animateEntry measures time from
 * the first card it animated and shrinks each later card's offset and duration as that window runs
 * out. Expansion state is kept on the ReceiptItem objects, not on the holders, so it survives view
 * recycling. getItemCount also fades in an empty-state view on its first call when the list is
 * empty.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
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
import kotlin.math.max

class ReceiptAdapter(
    private val activity: Activity,
    recyclerView: RecyclerView,
    private val receipts: List<ReceiptItem>
) : RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {

    /**
     * Stays true only until getItemCount first runs, so the empty-state fade can start at most
     * once.
     */
    private var firstBind: Boolean = true

    private val animationDuration = 750.0
    private val offsetY: Float = activity.resources.getDimensionPixelSize(R.dimen.offset_y).toFloat()
    private val interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear_out_slow_in)
    /**
     * Set by the first animateEntry call and never reset, so every later card is timed against
     * that same start.
     */
    private var animationStart: Long? = null

    class ReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val card: CardView = v.findViewById(R.id.receiptCard)
        val placeName: TextView = v.findViewById(R.id.placeName)
        val address: TextView = v.findViewById(R.id.placeAddress)
        val dateTime: TextView = v.findViewById(R.id.receiptDateTime)
        val total: TextView = v.findViewById(R.id.receiptTotal)
        val expansionToggle: ImageView = v.findViewById(R.id.expansionToggle)
        val details: View = v.findViewById(R.id.details)
        val receiptText: TextView = v.findViewById(R.id.receiptText)
        val lineItems: RecyclerView = v.findViewById(R.id.receiptLineItems)
    }

    // Staggered slide-in that fades out over the first animationDuration ms after the first bind
    private fun animateEntry(v: ViewGroup, position: Int){
        val currentTime = System.currentTimeMillis().toDouble()
        val start = animationStart ?: currentTime.toLong()
        animationStart = start
        val elapsedTime = currentTime - start
        // Fraction of the entry window still left, for example 1.0 at 0 ms, 0.5 at 375 ms, and
        // negative after 750 ms before the clamp below.
        var percentComplete = (animationDuration - elapsedTime) / animationDuration
        percentComplete = max(percentComplete, 0.0)

        // Once the window has passed, cards are bound with no offset or animation.
        if(percentComplete != 0.0){
            // The offset grows with the square of the position. At the start, position 0 begins
            // offsetY below its place and position 2 begins 2.8 × offsetY below (0.45·4+1), which
            // staggers the cards.
            v.translationY = ((offsetY * (.45 * position * position) + offsetY) * percentComplete).toFloat()
            v.alpha = 0.85f + 0.15f * percentComplete.toFloat()
            v.animate()
                .translationY(0f)
                .alpha(1f)
                .setInterpolator(interpolator)
                .setDuration((animationDuration * percentComplete).toLong())
                .start()
        }
    }

    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        val receiptItem = receipts[position]
        holder.placeName.text = receiptItem.placeName
        holder.address.text = receiptItem.placeAddress
        holder.dateTime.text = parseZiplineDateTimeFormat(receiptItem.dateTime)?.let { activity.localeDateTimeFormat("MMM d, yyyy h:mm a", it) }
        // If total is null the text view is cleared, so a recycled holder does not keep the
        // previous receipt's total.
        holder.total.text = receiptItem.total?.let { formatMoney(it.toDouble(), receiptItem.currencyType) }
        holder.receiptText.text = receiptItem.receiptText
        // A receipt with no line items sets a null adapter, which drops the adapter a recycled
        // holder had before.
        holder.lineItems.adapter = receiptItem.receiptLineItems?.let { ReceiptLineItemAdapter(it) }
        val expanded = receiptItem.isExpanded
        holder.details.visibility = if(expanded) View.VISIBLE else View.GONE
        holder.expansionToggle.setImageResource(when {
            expanded -> R.drawable.ic_caret_up
            else -> R.drawable.ic_caret_down
        })
        // Marks the row as activated while it is expanded, so any state-list resources can show
        // it.
        holder.itemView.isActivated = expanded
        holder.itemView.setOnClickListener {
            // The flag is flipped on the shared item. notifyItemChanged then rebinds this row, so
            // the visibility and caret above pick up the new state. The delayed transition is
            // started first so the layout change animates.
            receiptItem.isExpanded = receiptItem.isExpanded.not()
            TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup)
            notifyItemChanged(position)
        }
        animateEntry(holder.card, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.receipt_list_item, parent, false)
        return ReceiptViewHolder(view)
    }

    override fun getItemCount(): Int {
        // RecyclerView may call this many times, so firstBind limits the fade to the first call.
        if(firstBind && receipts.isEmpty()) {
            activity.findViewById<View>(R.id.noReceipts)?.animate()?.setDuration(activity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())?.alpha(1f)?.start()
        }
        firstBind = false
        return receipts.size
    }

}
