/*
 * Retrofit call to the Places autocomplete endpoint, returning the parsed result once through an
 * RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/* Retrofit service for Google Places autocomplete */
interface AutocompleteService {
    /**
     * The absolute URL bypasses any base URL; key follows defaulted sensor, so pass it by name.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    fun getAutocomplete(@Query("input") input: String,
                        @Query("sensor") sensor: Boolean = true,
                        @Query("key") key: String): Single<PlaceAutocompleteData>
}
