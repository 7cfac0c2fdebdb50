/*
 * Retrofit endpoints that post JSON bodies to fetch rewards and a place's reward list. Both use
 * absolute URLs, so Retrofit ignores the configured base URL for them.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RewardsService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty-api.example/RewardsService.svc/GetRewards")
    fun getRewards(@Body body: GetRewardsBody): Single<MyRewardResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty-api.example/RewardsService.svc/GetRewardListByPlaceId")
    fun getRewardListByPlaceId(@Body body: GetRewardListByPlaceIdBody): Single<RewardListResponse>
}
