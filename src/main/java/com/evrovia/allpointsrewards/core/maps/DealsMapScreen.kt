/*
 * Shows places passed in the intent as markers on a Google map, and opens a place's detail screen
 * when its info window is tapped. onCreate reads the list and requests the map asynchronously.
 * MapReadyCallback then sets up the map, centres the camera on the first place, adds one marker
 * per place and wires the click listener. Each marker title encodes "index|name".
 * BalloonInfoAdapter splits it to show the name, and openPlaceDetails splits it to find the place
 * again. Permission and activity results are forwarded to the shared location callbacks.
 */
package com.evrovia.allpointsrewards.core.maps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.callbacks.CallbackHost
import app.callbacks.CallbackRegistry
import app.callbacks.hasLocationRequirementsMaybe
import app.callbacks.onActivityResultLocation
import app.callbacks.onRequestPermissionsResultLocation
import app.share.AppException
import app.common.generalErrorHandler
import app.option.Option
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.SessionProvider
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.ontherun.R

class DealsMapScreen : AppCompatActivity(), SessionProvider, CallbackHost {
    /**
     * Set in onCreate before the map is requested. Marker titles refer to entries by index, so the
     * order must stay fixed once markers exist.
     */
    private lateinit var sitesArrayList: ArrayList<PlaceDetailsResponse>
    /**
     * Assigned only in onMapReady; moveCamera reads it, so it must not run earlier.
     */
    private lateinit var mapView: GoogleMap

    @Override
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onActivityResultLocation(requestCode, resultCode, data)
    }

    @Override
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deal_map_screen)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = intent.getStringExtra(EXTRA_HEADER_VALUE) }
        // A missing extra gives an empty list, which leaves the map with no markers and the camera
        // at its default position.
        sitesArrayList = getIntent().getParcelableArrayListExtra<PlaceDetailsResponse>(EXTRA_DEAL_ARRAY) ?: ArrayList<PlaceDetailsResponse>()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment
        mapFragment.getMapAsync(MapReadyCallback())
        locationMixin = CallbackRegistry(this)
    }

    @Override
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResultLocation(requestCode, permissions, grantResults)
    }

    inner class MapReadyCallback : OnMapReadyCallback {
        @Override
        override fun onMapReady(googleMap: GoogleMap) {
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            val uiSettings = googleMap.uiSettings
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isCompassEnabled = false
            uiSettings.isMapToolbarEnabled = false
            googleMap.setInfoWindowAdapter(BalloonInfoAdapter(this@DealsMapScreen))
            // On success, the my-location layer is enabled only when fine location is granted,
            // because enabling it without that permission throws a SecurityException. A null error
            // is replaced by a new AppException before it reaches the general handler.
            this@DealsMapScreen.hasLocationRequirementsMaybe().subscribe(
                {
                    if (ContextCompat.checkSelfPermission(this@DealsMapScreen,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.isMyLocationEnabled = true
                    }
                }) { error ->
                        Option.of(if (error != null) error else AppException())
                            .flatMap(this@DealsMapScreen.generalErrorHandler())
                    }
            // Stored before moveCamera, which reads mapView.
            mapView = googleMap
            if (sitesArrayList.isNotEmpty()) {
                val site = sitesArrayList[0]
                // A missing or non-numeric coordinate becomes 0.0, so such a place is placed at
                // latitude 0, longitude 0.
                val latitude = site.Latitude?.toDoubleOrNull() ?: 0.0
                val longitude = site.Longitude?.toDoubleOrNull() ?: 0.0
                moveCamera(latitude, longitude)
            }
            for (i in sitesArrayList.indices) {
                val site = sitesArrayList[i]
                val latitude = site.Latitude?.toDoubleOrNull() ?: 0.0
                val longitude = site.Longitude?.toDoubleOrNull() ?: 0.0
                val options = MarkerOptions()
                options.position(LatLng(latitude, longitude))
                // For example, index 3 named Cafe gives "3|Cafe". A null PlaceName becomes
                // "3|null", so the later name check in openPlaceDetails fails and the tap opens
                // nothing.
                options.title(i.toString() + "|" + site.PlaceName)
                options.snippet(site.Address1)
                mapView.addMarker(options)
            }
            googleMap.setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener { marker ->
                    val options = marker?.title?.split("[|]".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                    val index = options?.getOrNull(0)?.toIntOrNull()
                    // Titles without a numeric first part are ignored.
                    if (index == null || options == null) Unit
                    else {
                        // Here the index is only checked for range. openPlaceDetails reads it
                        // again and also checks that the name matches; it receives a copy of the
                        // list.
                        val site = sitesArrayList.getOrNull(index)
                        if (site != null) openPlaceDetails(options, ArrayList<PlaceDetailsResponse>(sitesArrayList), this@DealsMapScreen)
                    }
                })
        }
    }

    private fun moveCamera(latitude: Double, longitude: Double) {
        val builder = CameraPosition.Builder()
        builder.target(LatLng(latitude, longitude))
        // Zoom 10 is fixed, whatever the spread of the markers.
        builder.zoom(10.0f)
        val position = builder.build()
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(position)
        mapView.moveCamera(cameraUpdate)
    }

    /**
     * One inflated view is shared by every marker, and getInfoContents refills its two text fields
     * on each call.
     */
    inner class BalloonInfoAdapter(context: Context) : GoogleMap.InfoWindowAdapter {
        private val inflater: LayoutInflater
        private val balloonView: View

        @Override
        override fun getInfoWindow(marker: Marker): View? {
            // Returning null keeps the map's default window frame, so the map then asks
            // getInfoContents for the inner content.
            return null
        }

        @Override
        override fun getInfoContents(marker: Marker): View {
            val title = balloonView.findViewById<TextView>(R.id.balloon_item_title)
            val snippet = balloonView.findViewById<TextView>(R.id.balloon_item_snippet)
            // The styles are reapplied on each call because the same view is reused.
            snippet.setTextAppearance(this@DealsMapScreen, R.style.TextAppearance_style_G)
            title.setTextAppearance(this@DealsMapScreen, R.style.TextAppearance_style_F)
            val data = marker.title
            if (data != null) {
                // The index part is not shown. When the title is null, the fields keep whatever
                // text the previous marker left.
                val array = data!!.split("[|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Reads the name after the pipe; a title without one shows an empty name.
                title.text = array.getOrElse(1) { "" }
                snippet.text = marker.snippet
            }
            return balloonView
        }

        init { // Load the view to use for balloon creation.
            inflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent, since the map only draws the returned view.
            balloonView = inflater.inflate(R.layout.balloon_overlay, null)
        }
    }

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: CallbackRegistry

    companion object {
        private val EXTRA_DEAL_ARRAY = "dealArrayList"
        private val EXTRA_HEADER_VALUE = "headerValue"
        private val EXTRA_LOCATION = "location"

        /**
         * The caller's list order sets the marker indexes. Only the first entry decides where the
         * camera starts.
         */
        fun newIntent(dealArrayList: ArrayList<PlaceDetailsResponse>, headerValue: String?, location: Location?): Intent {
            return Intent(AllPointRewardsApplication.instance, DealsMapScreen::class.java)
                .putParcelableArrayListExtra(EXTRA_DEAL_ARRAY, dealArrayList)
                .putExtra(EXTRA_HEADER_VALUE, headerValue)
                .putExtra(EXTRA_LOCATION, location)
        }

        /**
         * Returns silently if the list is empty, the name at the given index differs from ar[1],
         * the place is IsOtherVendor, or it has no PlaceId. Otherwise it starts the detail screen.
         */
        fun openPlaceDetails(ar: Array<String>?, placeDetailsList: ArrayList<PlaceDetailsResponse>?, activity: Activity) {
            if (placeDetailsList == null || placeDetailsList.isEmpty()) return
            // ar must be non-null and its first part must be a valid index into the list, or this
            // line throws.
            if (ar!!.getOrElse(1) { "" } != placeDetailsList[Integer.parseInt(ar[0])].PlaceName) return
            if (placeDetailsList[Integer.parseInt(ar[0])].IsOtherVendor == true) return
            val site = placeDetailsList[Integer.parseInt(ar[0])]
            val placeId = site.PlaceId
            if (placeId == null) Unit
            else {
                val intent = PlacesDetailScreen.createIntent(
                    placeId, site.GooglePlaceId, site.GooglePlaceReferenceId)
                activity.startActivity(intent)
            }
        }
    }
}
