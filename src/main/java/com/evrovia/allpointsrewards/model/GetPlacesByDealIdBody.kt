/*
 * Request body for places of a deal, with partner retailer name and nullable coordinates.
 */
package com.evrovia.allpointsrewards.model

data class GetPlacesByDealIdBody(
    val DealId: String?,
    val PartnerRetailerName: String?,
    val Latitude: String?,
    val Longitude: String?
) : StaticData()
