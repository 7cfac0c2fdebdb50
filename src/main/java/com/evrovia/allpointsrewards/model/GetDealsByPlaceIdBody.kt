/*
 * Request body for deals at one place id, with optional coordinates; extends StaticData.
 */
package com.evrovia.allpointsrewards.model

data class GetDealsByPlaceIdBody(
    val PlaceId: String?,
    val Latitude: String?,
    val Longitude: String?
) : StaticData()
