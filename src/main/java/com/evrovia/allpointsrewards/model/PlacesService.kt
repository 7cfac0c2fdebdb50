/*
 * Declares the Retrofit calls to the places web service; each one POSTs a JSON body and emits one
 * parsed reply or an error through a Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PlacesService {
    /**
     * Each URL is absolute, so Retrofit ignores any base URL set on the client.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyaltyhub.example/PlacesService.svc/GetMasterCategories")
    fun getMasterCategories(@Body body : GetPlacesMasterCategoriesBody): Single<MasterCategoriesResponse>

    /**
     * Returns the details of a single place rather than a list.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyaltyhub.example/PlacesService.svc/GetPlaceDetails")
    fun getPlaceDetails(@Body body: GetPlaceDetailsBody): Single<PlaceDetailsResponse>

    /**
     * This call and the next both return PlacesResponse, so callers share one parsing path.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyaltyhub.example/PlacesService.svc/GetPlacesByDealId")
    fun getPlacesByDealId(@Body body: GetPlacesByDealIdBody): Single<PlacesResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.loyaltyhub.example/PlacesService.svc/GetPlacesByRewardId")
    fun getPlacesByRewardId(@Body body: GetPlacesByRewardIdBody): Single<PlacesResponse>
}
