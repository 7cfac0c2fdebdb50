/*
 * Request body carrying latitude, longitude and GPS accuracy in feet, all as strings.
 */
package com.evrovia.allpointsrewards.model

data class PlacesNearByBody(
        val Latitude: String,
        val Longitude: String,
        val GPSAccuracyInFeet: String
) : StaticData()
