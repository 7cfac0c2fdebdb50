/*
 * Request body for a social-media share acknowledgement, whose values Gson names by the
 * SerializedName keys and to which StaticData adds its device and app fields.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Latitude, longitude and GPS accuracy are kept as strings, and every field defaults to null.
 */
data class SmoAcknowledgementRequest(
    @SerializedName("GPSAccuracyInFeet")
    val accuracy:String?=null,
    @SerializedName("SocialMediaType")
    val socialMediaType:String?=null,
    @SerializedName("ShareFeatureType")
    val shareFeatureType:String?=null,
    @SerializedName("DealRewardPlaceId")
    val dealRewardPlaceId:String?=null,
    @SerializedName("PlaceId")
    val placeId:String?=null,
    @SerializedName("Latitude")
    val latitude:String?=null,
    @SerializedName("Longitude")
    val longitude:String?=null,
):StaticData()
