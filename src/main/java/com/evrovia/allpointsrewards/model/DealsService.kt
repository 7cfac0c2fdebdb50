/*
 * Declares Retrofit calls that fetch deals for a place, deals for a category and the master
 * categories. The last two share the GetDealsByCategoryBody request type. Each call posts JSON to
 * an absolute URL and emits one reply or an error.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DealsService {

    @POST("https://ws.service-host.example/DealsService.svc/GetDealsByPlaceID")
    @Headers("Content-Type: application/json")
    fun getDealsByPlaceId(@Body body: GetDealsByPlaceIdBody): Single<DealsResponse>

    @POST("https://ws.service-host.example/DealsService.svc/GetDealsByCategory")
    @Headers("Content-Type: application/json")
    fun getDealsByCategory(@Body body: GetDealsByCategoryBody): Single<DealsByCategoryResponse>

    @POST("https://ws.service-host.example/DealsService.svc/GetMasterCategories")
    @Headers("Content-Type: application/json")
    fun getMasterCategories(@Body body: GetDealsByCategoryBody): Single<MasterCategoriesResponse>
}
