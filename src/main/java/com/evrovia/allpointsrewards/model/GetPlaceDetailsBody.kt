/*
 * Request body naming a place by its own id or Google place and reference ids.
 */
package com.evrovia.allpointsrewards.model

data class GetPlaceDetailsBody(
    val PlaceId: String?,
    val GooglePlaceId: String?,
    val GooglePlaceReferenceId: String?
) : StaticData()
