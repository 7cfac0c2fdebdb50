/*
 * Retrofit interface for the code redemption endpoint.
 */
package com.evrovia.allpointsrewards.view.mobileCodes

import io.reactivex.Single
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RedeemService {

    /**
     * Posts with the retailer and user ids in the path and the code as the codeValue query
     * parameter; the Single<Unit> succeeds on a 2xx reply or fails with HttpException otherwise.
     */
    @Headers("Content-Type: application/json", "accessKey: ACCESS_KEY_PLACEHOLDER")
    @POST("codes/v1/redeem/{retailerId}/{userGuid}")
    fun redeemCode(@Path("retailerId") retailerId: String, @Path("userGuid") userGuid: String,
                   @Query("codeValue") codeValue: String): Single<Unit>

}
