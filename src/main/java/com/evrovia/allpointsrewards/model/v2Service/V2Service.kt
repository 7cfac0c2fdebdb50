package com.evrovia.allpointsrewards.model.v2Service

import app.listing.Listing
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Places and deals from the v2 API. Absolute URLs override any Retrofit base URL; LatLng and
 * Listing are sent through their toString forms ("lat,lng" and comma-joined values).
 */
interface V2Service {
    /**
     * Places of the retailer within accuracy metres of location, nearest first, at most limit of
     * them.
     */
    @GET("https://api2.loyalty-hub.example/v2/places")
    @Headers("Content-Type: application/json")
    fun getPlaces(@Query("retailerId") retailerId: Int,
                  @Query("location") location: LatLng,
                  @Query("accuracy") accuracy: Double,
                  @Query("limit") limit: Int): Single<List<Place>>

    /**
     * Deals of the retailer offered at the place, in the given categories.
     */
    @GET("https://api2.loyalty-hub.example/v2/deals")
    @Headers("Content-Type: application/json")
    fun getDeals(@Query("retailerId") retailerId: Int,
                 @Query("placeId") placeId: String,
                 @Query("dealCategories") dealCategories: Listing<DealCategory>): Single<List<Deal>>
}
