/*
 * Draws place search results on a Google map. showPlaces adds one marker per place and, when the
 * launching intent asks for it, turns on the my-location layer through showGpsLocationOnMap. It
 * then centres the camera. The GPS subscription goes into the caller's CompositeDisposable, so
 * disposing that container also ends it.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import app.callbacks.CallbackHost
import app.callbacks.activityHostContext
import app.callbacks.hasLocationRequirementsMaybe
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Returns the subscription so the caller can dispose it. If the Maybe completes empty or fails,
 * the map is left unchanged, because ErrorIgnorer swallows the error.
 */
fun CallbackHost.showGpsLocationOnMap(googleMap: GoogleMap): Disposable {
    return hasLocationRequirementsMaybe()
        .subscribe({
            // Permission is checked again here because enabling the my-location layer without
            // ACCESS_FINE_LOCATION throws a SecurityException. When the permission is missing,
            // nothing happens.
            if (ContextCompat.checkSelfPermission(activityHostContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.isMyLocationEnabled = true
            }
        }, ErrorIgnorer)
}

fun CallbackHost.showPlaces(
    compositeDisposable: CompositeDisposable,
    googleMap: GoogleMap,
    placeDetailsList: List<PlaceDetailsResponse>,
    location: Location?
) {
    placeDetailsList.forEach { placeDetails ->
        val markerOptions = MarkerOptions()
        // Coordinates arrive as strings. A missing or unparsable value becomes 0.0, so a Latitude
        // of "abc" puts the marker on the equator.
        markerOptions.position(
            LatLng(
                placeDetails.Latitude?.toDoubleOrNull() ?: 0.0,
                placeDetails.Longitude?.toDoubleOrNull() ?: 0.0
            )
        )
        markerOptions.title(placeDetails.PlaceName)
        markerOptions.snippet(placeDetails.Address1)
        val marker = googleMap.addMarker(markerOptions)
        // The tag attaches the whole response object to the marker, so it can be read back from
        // the Marker later.
        marker.tag = placeDetails
    }
    // The extra defaults to false, so the GPS dot appears only when the intent sets
    // show_gps_location to true.
    if (activityHostContext.intent.getBooleanExtra("show_gps_location", false)) {
        compositeDisposable.add(showGpsLocationOnMap(googleMap))
    }
    // Center on the first place, or else on the given location
    val cameraPosition = placeDetailsList.firstOrNull()?.let { placeDetails ->
        LatLng(
            placeDetails.Latitude?.toDoubleOrNull() ?: 0.0,
            placeDetails.Longitude?.toDoubleOrNull() ?: 0.0
        )
    } ?: location?.let {
        LatLng(it.latitude, it.longitude)
    }
    cameraPosition?.let {
        // Both cases use zoom level 10. With an empty list and a null location, the camera stays
        // where it was.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 10.0f))
    }
}
