package com.evrovia.allpointsrewards.view.claimScreen.barcode

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrovia.allpointsrewards.model.ClaimBarcodeItem
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeImageTask
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType.*
import com.evrovia.ontherun.R

class ClaimBarcodeAdapter(context: Context, private val items: Array<ClaimBarcodeItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Return the view type for the item at [position] for the purposes
     * of view recycling.
     */
    override fun getItemViewType(position: Int): Int {
        // An item with a missing or unrecognised type label maps to -1, which onCreateViewHolder
        // cannot turn into a BarcodeType, so every item is expected to carry a known label.
        return BarcodeType.fromLabel(items?.getOrNull(position)?.type)?.ordinal ?: -1
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent
     * an item.
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     * The new ViewHolder will be used to display items of the adapter using
     * onBindViewHolder(ViewHolder, int, List). Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary findViewById(int) calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is the BarcodeType ordinal from getItemViewType, so reordering the enum is
        // safe only while both sides use ordinal; an out-of-range type such as -1 throws here.
        return when (BarcodeType.values().getOrNull(viewType)!!) {
            UPC, EAN13, GS1, GTIN13, GS1128GSRN, CODE128, QR ->
                BarcodeViewHolder(LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.barcode_list_item, parent, false))
            PLU ->
                PluBarcodeViewHolder(LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.plu_list_item, parent, false))
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [RecyclerView.ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null item array gives a count of zero, so this early return only guards against
        // binding after the data was cleared.
        val barcodeItem = items?.get(position) ?: return
        val type = BarcodeType.fromLabel(barcodeItem.type) ?: return
        // Must cover the same type groups as onCreateViewHolder, because the casts below assume
        // the holder was built for this type.
        when (type) {
            UPC, EAN13, GS1, GTIN13, GS1128GSRN, CODE128, QR -> {
                holder as BarcodeViewHolder
                holder.itemView.tag = barcodeItem
                holder.noBarcodeMessage.visibility = View.GONE
                holder.barcodeNumber.visibility = View.VISIBLE
                // If the real value cannot be drawn, the fallback draws a faint placeholder code
                // of thirteen zeros in the same format and shows the no-barcode message instead of
                // the number; the fallback passes no handler, so a second failure stops there.
                BarcodeImageTask(holder.barcodeImage,
                        Color.BLACK,
                        type,
                        barcodeItem.value ?: "",
                        onFailure = {
                            if (holder.itemView.tag === barcodeItem) {
                                BarcodeImageTask(holder.barcodeImage,
                                        Color.parseColor("#0D000000"),
                                        type,
                                        "0000000000000",
                                        onFailure = null).execute()
                                holder.noBarcodeMessage.visibility = View.VISIBLE
                                holder.barcodeNumber.visibility = View.GONE
                            }
                        }).execute()
                // The human-readable text wins when present; otherwise the raw value is shown as
                // the number.
                holder.barcodeNumber.text = barcodeItem.humanReadableValue ?: barcodeItem.value
                holder.barcodeDescription.text = barcodeItem.description
            }
            PLU -> {
                holder as PluBarcodeViewHolder
                holder.description.text = barcodeItem.description
                // PLU items show no image, only the value formatted into the plu_string resource.
                holder.number.text = holder.itemView.context.getString(
                        R.string.plu_string,
                        barcodeItem.value)
            }
        }
    }

    /**
     * Reuses the barcodeNumber and barcodeDescription ids, so the PLU layout must define both.
     */
    class PluBarcodeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val number: TextView = v.findViewById(R.id.barcodeNumber)
        val description: TextView = v.findViewById(R.id.barcodeDescription)
    }

    class BarcodeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val barcodeImage: ImageView = v.findViewById(R.id.barcode)
        val noBarcodeMessage: TextView = v.findViewById(R.id.noBarcodeMessage)
        val barcodeNumber: TextView = v.findViewById(R.id.barcodeNumber)
        val barcodeDescription: TextView = v.findViewById(R.id.barcodeDescription)
    }

}
