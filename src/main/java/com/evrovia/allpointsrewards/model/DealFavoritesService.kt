/*
 * Declares three Retrofit calls that read favorite and featured deals and mark a deal as a
 * favorite. Each call posts a JSON body to an absolute URL, which overrides any base URL, and
 * emits one response or an error through a Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DealFavoritesService {

    @POST("https://ws.service-host.example/DealsService.svc/GetFavoriteDeals")
    @Headers("Content-Type: application/json")
    fun getFavoriteDeals(@Body body: GetFavoriteDealsBody): Single<FavoriteDealsResponse>

    @POST("https://ws.service-host.example/DealsService.svc/GetFeaturedDeals")
    @Headers("Content-Type: application/json")
    fun getFeaturedDeals(@Body body: GetFeaturedDealsBody): Single<FeaturedDealsResponse>

    @POST("https://ws.service-host.example/DealsService.svc/SetDealFavorite")
    @Headers("Content-Type: application/json")
    fun setDealFavorite(@Body body: SetFavoriteBody): Single<SetFavorite>
}
