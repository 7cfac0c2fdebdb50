/*
 * Carries a places result: the error fields required by OniErrorInterface, an optional city centre
 * and the list of places.
 */
package com.evrovia.allpointsrewards.model

data class PlacesResponse (
        override val ErrorCode: String? = null,
        override val ErrorMessage: String? = null,
        val response: ModelResponse? = null,
        val CityCenter: CityCenter? = null,
        val Places: List<PlaceDetailsResponse>? = null
) : OniErrorInterface
