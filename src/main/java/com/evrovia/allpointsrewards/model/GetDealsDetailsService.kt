package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

// Used for requesting the details of a specific deal
interface GetDealsDetailsService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.deals-api.example/DealsService.svc/GetDealsDetails")
    fun dealsDetailsRequest(
        @Body
        body: DealsDetailsRequestBody
    ): Single<DealDetailsResponse>
}
