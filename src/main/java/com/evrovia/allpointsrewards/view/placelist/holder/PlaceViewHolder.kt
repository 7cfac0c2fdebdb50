/*
 * Holds a place row's child views, each looked up once by ID when the holder is built so binding
 * needs no further lookups. Every field is nullable because findViewById returns null when the
 * inflated layout lacks that ID, and the adapter checks each one before use. Property initializers
 * and init blocks run in declaration order.
 */
package com.evrovia.allpointsrewards.view.placelist.holder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.ontherun.R

class PlaceViewHolder(row: View) : RecyclerView.ViewHolder(row) {
    val nameView: TextView? = row.findViewById(R.id.txtPlaceName)
    val addressView: TextView? = row.findViewById(R.id.txtPlaceAddress)

    init {
        // Looked up but not used by this holder
        row.findViewById<TextView>(R.id.ptrTvNoDataText)
        row.findViewById<Button>(R.id.try_again_button)
    }

    val distanceView: TextView? = row.findViewById(R.id.txtDistanceFormPlace)
    val logoView: ImageView? = row.findViewById(R.id.imgvPlacesLogo)
    val favoriteView: ImageView? = row.findViewById(R.id.imgFavoriteStar)
    val fuelIconView: ImageView? = row.findViewById(R.id.imgFuelIcon)
    /**
     * The adapter shows and hides this flipper together with the fuel icon.
     */
    val fuelIconFlipper: ViewFlipper? = row.findViewById(R.id.fuelIconViewFlipper)
    val fuelPriceView: TextView? = row.findViewById(R.id.fuelPriceText)
    val dollarView: TextView? = row.findViewById(R.id.dollarText)

    init {
        // Looked up but not used by this holder
        row.findViewById<RelativeLayout>(R.id.bottomLayout)
    }

    val fuelPriceLayout: RelativeLayout? = row.findViewById(R.id.fuelPriceLayout)
}
