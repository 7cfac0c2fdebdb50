/*
 * Nearby CheckInPlace entries and a city center string, plus error fields checked by
 * oniErrorSingle.
 */
package com.evrovia.allpointsrewards.model

data class PlacesNearByResponse(
        val Places: List<CheckInPlace>?,
        val CityCenter: String?,
        override val ErrorMessage: String?,
        override val ErrorCode: String?
) : OniErrorInterface
