/*
 * Request body for featured deals; latitude and longitude default to null when omitted.
 */
package com.evrovia.allpointsrewards.model

data class GetFeaturedDealsBody(
    val Latitude: String? = null,
    val Longitude: String? = null
) : StaticData()
