/*
 * Retrofit declaration of three claim POST endpoints. Each one sends the login id in the X-LoginId
 * header, sends the ClaimsPostBody as JSON, and puts the ids into the path. Retrofit leaves the
 * header out when loginId is null.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ClaimsService {
    /**
     * The catalog item sits under its reward, so rewardId "r1" and catalogId "c2" give
     * rewards/r1/items/c2/claims.
     */
    @POST("rewards/{rewardId}/items/{catalogId}/claims")
    @Headers("Content-Type: application/json")
    fun postCatalogRewardClaim(@Header("X-LoginId") loginId: String?, @Body body: ClaimsPostBody, @Path("rewardId") rewardId: String, @Path("catalogId") catalogId: String): Single<ClaimData>

    @POST("deals/{dealId}/claims")
    @Headers("Content-Type: application/json")
    fun postDealClaim(@Header("X-LoginId") loginId: String?, @Body body: ClaimsPostBody, @Path("dealId") dealId: String): Single<ClaimData>

    @POST("rewards/{rewardId}/claims")
    @Headers("Content-Type: application/json")
    fun postRewardClaim(@Header("X-LoginId") loginId: String?, @Body body: ClaimsPostBody, @Path("rewardId") rewardId: String): Single<ClaimData>
}
