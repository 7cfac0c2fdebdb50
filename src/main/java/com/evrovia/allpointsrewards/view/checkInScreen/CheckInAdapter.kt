/*
 * Shows a check-in list in a RecyclerView, where each Row becomes either a header or a place
 * entry, and reports taps on places. getItemViewType picks view type 0 for Header and 1 for
 * PlaceItem by each row's runtime type. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts holder and row back by that same number. Place taps flow out through the
 * clicks subject, which callers subscribe to; the rows list is only read by index here.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.evrovia.allpointsrewards.core.glide.GlideHelper
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.ontherun.R
import io.reactivex.subjects.PublishSubject

internal class CheckInAdapter(
    private val activity: FragmentActivity,
    private val rows: List<Row>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object

    /**
     * Emits the exact PlaceItem bound to a row each time its place view is tapped; being a
     * PublishSubject, it gives a subscriber only taps made after it subscribes.
     */
    val clicks: PublishSubject<PlaceItem> = PublishSubject.create()

    /**
     * Types 0 and 1 match getItemViewType; a row of any other type yields -1 there and reaches the
     * throw below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.check_in_header, parent, false)
            )
            1 -> PlaceViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.check_in_place_item, parent, false)
            )
            else -> throw NullPointerException()
        }
    }

    private class HeaderViewHolder(v: View) : ViewHolder(v) {
        val headerView: TextView = v.findViewById(R.id.header)
    }

    private class PlaceViewHolder(v: View) : ViewHolder(v) {
        val nameView: TextView = v.findViewById(R.id.placeName)
        val addressView: TextView = v.findViewById(R.id.placeAddress)
        val distanceView: TextView = v.findViewById(R.id.placeDistance)
        val imageView: ImageView = v.findViewById(R.id.placeImage)
        val fuelIconView: ImageView = v.findViewById(R.id.fuelImage)
        val fuelTextView: TextView = v.findViewById(R.id.fuelText)
        val placeView: View = v.findViewById(R.id.place)
    }

    private fun bindHeader(holder: HeaderViewHolder, header: Header) {
        holder.headerView.text = header.title
    }

    private fun bindPlaceItem(holder: PlaceViewHolder, item: PlaceItem) {
        holder.nameView.text = item.name
        holder.addressView.text = item.address
        holder.distanceView.text = item.distance
        holder.fuelTextView.text = item.fuelText
        GlideHelper.with(activity).load(item.imageUrl.nullIfBlank()).into(holder.imageView)
        GlideHelper.with(activity).load(item.fuelIconUrl.nullIfBlank()).into(holder.fuelIconView)
        // Set anew on every bind, so a recycled holder reports the item of its latest position
        // rather than an earlier one.
        holder.placeView.setOnClickListener { clicks.onNext(item) }
    }

    /**
     * The holder's view type came from the same row in getItemViewType, so both casts line up; for
     * any other type nothing is bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        when (holder.itemViewType) {
            0 -> bindHeader(holder as HeaderViewHolder, row as Header)
            1 -> bindPlaceItem(holder as PlaceViewHolder, row as PlaceItem)
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is Header -> 0
            is PlaceItem -> 1
            else -> -1
        }
    }
}
