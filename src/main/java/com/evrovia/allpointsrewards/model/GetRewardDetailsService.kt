/*
 * Declares two Retrofit POST calls to the same absolute GetRewardDetails URL. Both send a
 * RewardDetailsRequestBody as JSON and return RxJava Singles.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface GetRewardDetailsService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty.example/RewardsService.svc/GetRewardDetails")
    fun rewardDetailsRequest(
        @Body body: RewardDetailsRequestBody
    ) : Single<RewardDetails>



    /**
     * Unlike rewardDetailsRequest, a non-2xx reply arrives as a Response carrying its status, not
     * as a Single error.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty.example/RewardsService.svc/GetRewardDetails")
    fun rewardDetailsResponse(
        @Body body: RewardDetailsRequestBody
    ) : Single<Response<RewardDetails>>


}
