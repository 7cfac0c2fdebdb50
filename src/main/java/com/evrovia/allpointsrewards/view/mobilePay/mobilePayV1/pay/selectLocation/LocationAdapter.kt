/*
 * Shows store locations as cards, each with a static map preview and a marker, and tracks one
 * selected position. Tapping a card or its map goes through the private setter of
 * selectedPosition, which redraws the previous and the new row so only the selected row shows its
 * select icon. The hosting screen reads selectedPosition back when it closes.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.selectLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.StoreLocation
import com.evrovia.ontherun.R

class LocationAdapter(private val list: List<StoreLocation>, selectedPosition: Int) : RecyclerView.Adapter<LocationAdapter.LocationViewHolder>() {
    var selectedPosition = selectedPosition
        /**
         * Notifies the old row before the new one, so the old icon is hidden and the new one
         * shown; setting the same position notifies that row twice.
         */
        private set(position) {
            val old = field
            field = position
            notifyItemChanged(old)
            notifyItemChanged(field)
        }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val location = list[position]
        // Rows are reused, so visibility is set in both branches; INVISIBLE keeps the icon's
        // space, so the row layout does not shift.
        if (position == selectedPosition) {
            holder.selectButton.visibility = View.VISIBLE
        } else {
            holder.selectButton.visibility = View.INVISIBLE
        }
        holder.textView.text = holder.itemView.context.getString(R.string.string_end_line_string, location.id,location.name)
        // The map view needs onCreate before getMapAsync; a null Bundle means no saved map state
        // is restored.
        holder.mapView.onCreate(null as Bundle?)
        holder.mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                googleMap.uiSettings.isMapToolbarEnabled = false
                // With gestures off the map acts as a fixed preview, and a tap on it selects this
                // row just as a card tap does.
                googleMap.uiSettings.setAllGesturesEnabled(false)
                googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
                    override fun onMapClick(latLng: LatLng) {
                        selectedPosition = position
                    }
                })
                // The camera centres 0.001 degrees north of the store at zoom 15, so the marker
                // sits a little below the middle of the map.
                val CameraPositionBuilder = CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude + 0.001, location.longitude),15f)
                googleMap.moveCamera(CameraPositionBuilder)

                // Clearing first removes any marker left from an earlier bind when the holder is
                // reused for another row.
                googleMap.clear()
                val latLng = LatLng(location.latitude, location.longitude)
                val markerOptions = com.google.android.gms.maps.model.MarkerOptions()
                markerOptions.position(latLng)
                googleMap.addMarker(markerOptions)
            }
        })
        holder.cardView.setOnClickListener { selectedPosition = position }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.select_location_item, parent, false)
        return LocationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree each time.
     */
    class LocationViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val cardView: CardView
        val textView: TextView
        val mapView: MapView
        val selectButton: ImageView

        init {
            cardView = v.findViewById(R.id.locationCard)
            textView = v.findViewById(R.id.text)
            mapView = v.findViewById(R.id.map)
            selectButton = v.findViewById(R.id.select)
        }
    }
}
