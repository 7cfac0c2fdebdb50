/*
 * Request body for deals in one category, with optional coordinates; extends StaticData.
 */
package com.evrovia.allpointsrewards.model

data class GetDealsByCategoryBody(
    val CategoryId: String?,
    val Latitude: String?,
    val Longitude: String?
) : StaticData()
