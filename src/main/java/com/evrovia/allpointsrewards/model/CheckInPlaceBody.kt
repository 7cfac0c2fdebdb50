/*
 * Check-in request body for one place; every field is required and typed as String.
 */
package com.evrovia.allpointsrewards.model

data class CheckInPlaceBody(
        val placeId: String,
        val latitude: String,
        val longitude: String,
        val gpsAccuracyInFeet: String
) : StaticData()
