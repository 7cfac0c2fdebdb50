/*
 * A list row showing a non-interactive Google map centred on a point with markers, where a tap on
 * the map calls the row's onClick. The view holder creates its MapView once. Each bind hides the
 * view, waits for the map asynchronously, resets camera and markers from the row bound at that
 * time, then shows the view again.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R

data class MapRow(
    val latLng: LatLng, val zoomLevel: Float,
    val markerOptions: List<MarkerOptions>, val onClick: () -> Unit) : ListItem() {

    /**
     * Data-class hashCode covers every field, including the onClick lambda, so rows share a key
     * only when they are equal and hold the same lambda instance.
     */
    override fun getKey() = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = MapViewHolder(view)
    override fun bindViewHolder(holder: RecyclerView.ViewHolder) { (holder as MapViewHolder).let { it.row = this; it.bindMap() } }
    override fun getLayoutResId() = R.layout.map_list_item

    inner class MapViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout's root view must be a MapView or this cast throws.
         */
        private val mapView = view as MapView
        /**
         * Reassigned on every bind, so the async map callback reads the most recently bound row
         * rather than the row that created this holder.
         */
        var row: MapRow = this@MapRow
        /**
         * Passes no saved state.
         */
        init { mapView.onCreate(null as Bundle?) }
        fun bindMap() {
            // Kept hidden until the camera and markers are set up
            mapView.visibility = View.INVISIBLE
            mapView.getMapAsync(object : OnMapReadyCallback { override fun onMapReady(placesMap: GoogleMap) {
                placesMap.uiSettings.setMapToolbarEnabled(false)
                placesMap.uiSettings.setAllGesturesEnabled(false)
                placesMap.moveCamera(CameraUpdateFactory.newLatLngZoom(row.latLng, row.zoomLevel))
                // Removes markers left from an earlier binding, since holders are reused across
                // rows.
                placesMap.clear()
                row.markerOptions.forEach { placesMap.addMarker(it) }
                placesMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener { override fun onMapClick(latLng: LatLng) { row.onClick() } })
                mapView.visibility = View.VISIBLE
            }})
        }
    }
}
