package com.evrovia.allpointsrewards.model

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Returns a Single that emits one parsed reply per call.
 */
interface DashboardInformationService {
    /**
     * The body is sent as JSON and the full URL overrides any base URL.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.service.example/ComponentsService.svc/GetDashBoardInformation")
    fun postDashboardInformation(@Body body: DashboardInformationBody): Single<DashboardInformation>
}
