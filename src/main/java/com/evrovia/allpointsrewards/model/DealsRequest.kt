/*
 * Request body for deal lookups. Every field is optional and defaults to null. Each field is sent
 * under the capitalized JSON key in its @SerializedName, so the Kotlin names can change without
 * changing the wire format.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class DealsRequest(
    @SerializedName("CategoryId")
    val categoryId: String? = null,
    @SerializedName("PlaceId")
    val placeId: String? = null,
    @SerializedName("ProductId")
    val productId: String? = null,
    @SerializedName("DealId")
    val dealId: String? = null,
    @SerializedName("IsFavorite")
    val favorite: String? = null,
    @SerializedName("GPSAccuracyInFeet")
    val gpsAccuracyInFeet: String? = null,
    @SerializedName("DeviceLatitude")
    val deviceLatitude: String? = null,
    @SerializedName("DeviceLongitude")
    val deviceLongitude: String? = null,
    @SerializedName("Latitude")
    val latitude: String? = null,
    @SerializedName("Longitude")
    val longitude: String? = null): StaticData()
