/*
 * Shows the same places on a Google map and shares the activity intent extras "placeDetailsList"
 * and "location" with the list fragment as a cache. Each onStart requests the map asynchronously.
 * Once the map is ready, it configures the map and wires info-window clicks to PlacesDetailScreen.
 * It then hands either the cached places or freshly fetched ones, with the shared disposables, to
 * the CallbackHost activity's showPlaces. onStop clears those disposables, which cancels a pending
 * fetch and anything added to them. The list menu item restarts the intent with "show_map" set to
 * false.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import app.common.generalErrorHandler
import app.callbacks.CallbackHost
import app.share.AppException
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import app.option.Option
import app.option.toNullable
import com.evrovia.allpointsrewards.view.dialogs.maybeSideEffects
import com.evrovia.ontherun.R
import io.reactivex.disposables.CompositeDisposable

class PlacesMapFragment : Fragment() {

    private lateinit var supportMapFragment: SupportMapFragment
    private lateinit var progressBar: View
    private lateinit var errorTextView: TextView
    /**
     * Cleared rather than disposed in onStop, so the same container accepts new subscriptions on
     * the next onStart.
     */
    private val disposables = CompositeDisposable()

    override fun onStart() {
        super.onStart()
        // A new callback is requested on every start, so the map settings, click listener and
        // places are applied again each time.
        supportMapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {

                googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap.isBuildingsEnabled = true
                googleMap.isIndoorEnabled = true
                googleMap.isTrafficEnabled = true
                val uiSettings = googleMap.uiSettings
                uiSettings.isMyLocationButtonEnabled = true
                uiSettings.isRotateGesturesEnabled = false
                uiSettings.isCompassEnabled = true
                uiSettings.isMapToolbarEnabled = false
                uiSettings.isIndoorLevelPickerEnabled = true

                googleMap.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
                    override fun onInfoWindowClick(marker: Marker) {
                        // Markers must carry their PlaceDetailsResponse as the tag. Any other tag,
                        // another vendor's place or a null PlaceId makes the click do nothing.
                        val placeDetails = (marker.getTag() as? PlaceDetailsResponse)
                        if (placeDetails != null && placeDetails.IsOtherVendor == false && placeDetails.PlaceId != null) {
                            // The location comes from the cached "location" extra, which stays
                            // null until a fetch with a CityCenter has stored it.
                            startActivity(
                                PlacesDetailScreen.createIntent(
                                    placeDetails.PlaceId,
                                    googlePlaceReferenceId = placeDetails.GooglePlaceReferenceId,
                                    location = requireActivity().intent?.getParcelableExtra("location")
                                )
                            )
                        }
                    }

                })

                val cachedPlaces: ArrayList<PlaceDetailsResponse>? = requireActivity().intent
                    .getParcelableArrayListExtra("placeDetailsList")
                // Any present list, even an empty one, is drawn from the cache without showing the
                // progress bar.
                if (cachedPlaces != null) {
                    (requireActivity() as CallbackHost).showPlaces(disposables, googleMap,
                        cachedPlaces, requireActivity().intent?.getParcelableExtra("location"))
                } else {
                    // The load is added to disposables so onStop cancels it; the progress bar is
                    // visible from subscribe until a result, an error or disposal.
                    disposables.add((requireActivity() as CallbackHost).getPlacesSingle()
                        .compose(maybeSideEffects(
                            onSubscribed = { progressBar.setVisibility(View.VISIBLE) },
                            onFinish = { progressBar.setVisibility(View.GONE) }))
                        .subscribe({ (placesResponse, dialogError) ->
                            errorTextView.setVisibility(View.GONE)
                            // Unlike the list fragment, places are drawn even when a dialog error
                            // comes back, and the error text is always hidden.
                            val places = placesResponse.Places ?: arrayListOf()
                            val cityCenter = placesResponse.CityCenter
                            val location : Location? = cityCenter?.let {
                                Location("Places Search").apply {
                                    latitude = it.Latitude
                                    longitude = it.Longitude
                                }
                            }
                            (requireActivity() as CallbackHost).showPlaces(disposables, googleMap,
                                ArrayList<PlaceDetailsResponse>(places.filterIsInstance<PlaceDetailsResponse>()),
                                location
                            )
                            // Only a result with no dialog error at all is cached, whereas the
                            // list fragment caches any result that is not a DialogException.
                            if (dialogError == null) {
                                requireActivity().intent.putParcelableArrayListExtra(
                                    "placeDetailsList",
                                    ArrayList(places)
                                )
                                requireActivity().intent.putExtra("location", location)
                            }
                        }, { error ->
                            val option = Option.of(error ?: AppException())
                            // Errors reach the activity's generalErrorHandler; a null error
                            // becomes a new AppException.
                            val handler = requireActivity().generalErrorHandler()
                            option.toNullable()?.let(handler) ?: Option.none()
                        }))
                }
            }

        })

    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.places_map_fragment, parent, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val hostActivity = activity
        val baseActivity = hostActivity as? AppCompatActivity
        // Stays false for hosts that are not an AppCompatActivity, so super is skipped for them.
        var handled = false
        if (baseActivity != null) {
            handled = when {
                item.itemId == R.id.action_list -> {
                    // Restarts with the same intent, so the list view keeps any places cached
                    // here.
                    baseActivity.startActivity(
                        baseActivity.intent.putExtra(
                            "show_map",
                            false
                        )
                    )
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
        return handled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout must declare map_view as a SupportMapFragment, or this cast throws before
        // onStart uses it.
        supportMapFragment =
            childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        progressBar = view.findViewById(R.id.progress_bar)
        errorTextView = view.findViewById(R.id.error_text_view)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.list_menu, menu)
    }


}
