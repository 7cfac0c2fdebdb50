/*
 * Pairs coordinates; toString gives "latitude,longitude", e.g. "1.5,-2.0".
 */
package com.evrovia.allpointsrewards.model.v2Service

data class LatLng constructor(
    val latitude: Double,
    val longitude: Double,
) {

    override fun toString(): String {
        return latitude.toString() + "," + longitude.toString()
    }

}
