/*
 * Request body for one deal: its id plus device and target coordinates, all as nullable strings.
 */
package com.evrovia.allpointsrewards.model

data class DealsDetailsRequestBody(
    val DealId: String?,
    val GPSAccuracyInFeet: String?,
    val DeviceLatitude: String?,
    val DeviceLongitude: String?,
    val Latitude: String?,
    val Longitude: String?): StaticData()
