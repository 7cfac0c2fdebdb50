/*
 * A single Retrofit call whose result arrives as an RxJava Single carrying the AddressData reply,
 * or failing on transport or HTTP errors.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Looks up the address (city, state) of a postal code in a country. Relative path, so it resolves
 * against the Retrofit base URL.
 */
interface AddressService {
    @GET("common/Address")
    fun getAddress(@Query("postalCode") postalCode: String,
                   @Query("country") country: String): Single<AddressData>
}
