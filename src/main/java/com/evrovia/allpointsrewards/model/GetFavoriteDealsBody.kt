/*
 * Request body for favorite deals; both coordinates default to null when omitted.
 */
package com.evrovia.allpointsrewards.model

data class GetFavoriteDealsBody(
    val Latitude: String? = null,
    val Longitude: String? = null
) : StaticData()
