package com.evrovia.allpointsrewards.model

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The call returns its DealDetailsResponse wrapped in Single, with the request body sent as JSON.
 */
interface GetChildDealDetailsService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.dealsapi.example/DealsService.svc/GetChildDealDetails")
    fun childDealDetailsRequest(@Body requestBody: DealsDetailsRequestBody): Single<DealDetailsResponse>
}
