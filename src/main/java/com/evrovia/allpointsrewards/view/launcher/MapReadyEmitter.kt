/*
 * Adapts the Maps ready callback to RxJava by handing the ready GoogleMap to a SingleEmitter as
 * its success value.
 */
package com.evrovia.allpointsrewards.view.launcher

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import io.reactivex.SingleEmitter

internal class MapReadyEmitter(private val emitter: SingleEmitter<GoogleMap>) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        emitter.onSuccess(googleMap)
    }
}
