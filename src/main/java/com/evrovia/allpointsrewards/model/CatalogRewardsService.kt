/*
 * Fetches one reward's details and the consumer's progress on it as a Single; the caller turns the
 * location into strings first.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Sends the current login id in the X-LoginId header, like the claim calls on the same rewards
 * resource, and the device location as query values.
 */
interface CatalogRewardsService {
    /**
     * Retrofit leaves out a null X-LoginId header, so a call with no login still goes out.
     */
    @GET("rewards/{rewardId}")
    @Headers("Content-Type: application/json")
    fun getRewards(@Header("X-LoginId") loginId: String?,
                   @Path("rewardId") rewardId: String,
                   @Query("latitude") latitude: String,
                   @Query("longitude") longitude: String,
                   @Query("accuracy") accuracy: String): Single<CatalogRewardsResponse>
}
