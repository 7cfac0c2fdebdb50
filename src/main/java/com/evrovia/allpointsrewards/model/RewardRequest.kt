package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import com.evrovia.allpointsrewards.view.retailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

/**
 * The retailerValue default is evaluated on every construction, so building a request reads the
 * application's retailer value at that moment. Values passed explicitly skip that lookup. Coordinates
 * and accuracy are strings, so any formatting must be done by the caller before building the
 * request.
 */
class RewardRequest(

    @SerializedName("RewardId")
    val rewardId: String? = null,

    @SerializedName("InfoId")
    val infoId: String? = null,

    @SerializedName("LoyaltyConsumerId")
    val loyaltyConsumerId: String? = null,

    @SerializedName("BrandedApp_Id")
    val brandedApp_Id: String? = null,

    @SerializedName(value = "PlaceId")
    val placeId: String? = null,

    @SerializedName("ProductId")
    val productId: String? = null,

    @SerializedName("DeviceLatitude")
    val deviceLatitude: String? = null,

    @SerializedName("DeviceLongitude")
    val deviceLongitude: String? = null,

    @SerializedName("GPSAccuracyInFeet")
    val gpsAccuracyInFeet: String? = null,

    @SerializedName("ProgramRetailerId")
    val programRetailerId: String? = null,

    @SerializedName("RewardEarnedId")
    val rewardEarnedId: String? = null,

    @SerializedName("Latitude")
    val latitude: String? = null,

    @SerializedName("Longitude")
    val longitude: String? = null,

    @SerializedName("LanguageId")
    val languageId: String? = null,

    @SerializedName("AxysCatId")
    val axysCatId: String? = null,

    retailerValue: String? = AllPointRewardsApplication
        .getInstance()
        .retailerValue()

) : StaticData(
    appRetailerId = retailerValue
)
