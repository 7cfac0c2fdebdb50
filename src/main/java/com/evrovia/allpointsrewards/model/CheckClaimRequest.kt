/*
 * Holds the device and place positions for a claim check as a request body; each @SerializedName
 * maps a property to its capitalized JSON key, and the class also inherits whatever StaticData
 * declares.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and Gson leaves null fields out of the JSON by default. Device and
 * place positions are Doubles, while Latitude, Longitude and GPSAccuracyInFeet are sent as
 * strings.
 */
data class CheckClaimRequest(
        @SerializedName("DeviceLatitude")
        val deviceLatitude: Double?,
        @SerializedName("DeviceLongitude")
        val deviceLongitude: Double?,
        @SerializedName("GPSAccuracyInFeet")
        val gpsAccuracyInFeet: String?,
        @SerializedName("PlaceLatitude")
        val placeLatitude: Double?,
        @SerializedName("PlaceLongitude")
        val placeLongitude: Double?,
        @SerializedName("EntityType")
        val entityType: String?,
        @SerializedName("EntityID")
        val entityID: String?,
        @SerializedName("Latitude")
        val latitude: String?,
        @SerializedName("Longitude")
        val longitude: String?
) : StaticData()
